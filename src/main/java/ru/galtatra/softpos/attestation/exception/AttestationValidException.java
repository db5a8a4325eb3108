package ru.galtatra.softpos.attestation.exception;

/**
 * Аттестация не пройдена: сервер недоступен, ответ не разобран или вердикт не "Yes".
 */
public class AttestationValidException extends Exception {

    public AttestationValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
