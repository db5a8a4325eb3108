/*
 * Checks a device's nonce and attestation blob and returns the server's result; a failed check is
 * reported by throwing AttestationValidException.
 */
package ru.galtatra.softpos.attestation;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;

/**
 * Проверка blob аттестации устройства на аттестационном сервере Samsung.
 */
public interface AttestationSamsungManager {

    AttestationResultResponce requestBlobFromSamsungAttestationServer(String nonce, String blob) throws AttestationValidException;
}
