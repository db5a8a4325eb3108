package ru.galtatra.cah.softpos.intergration.response;

import java.util.UUID;

import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;

/**
 * Ответ на асинхронный запрос: статус аттестации и новый uuid, по которому позже забирают сертификаты.
 */
public class RklAttestationResponseAsync {

    private final String status;
    private final String uuid_request = UUID.randomUUID().toString();

    public RklAttestationResponseAsync(AttestationResultResponce attestationResultResponce) {
        this.status = attestationResultResponce.getStatus();
    }

    public String getStatus() {
        return status;
    }

    public String getUuid_request() {
        return uuid_request;
    }
}
