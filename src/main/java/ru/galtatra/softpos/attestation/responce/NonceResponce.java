package ru.galtatra.softpos.attestation.responce;

/**
 * Ответ аттестационного сервера на запрос nonce.
 */
public class NonceResponce {
}
