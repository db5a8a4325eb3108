/*
 * Synchronous answer: the attestation status, copied once in the constructor, plus the RKL and SSL
 * certificate arrays, which stay null until their setters are called. Only the status is taken
 * from AttestationResultResponce; its verdict is not kept.
 */
package ru.galtatra.cah.softpos.intergration.response;

import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;

/**
 * Ответ на синхронный запрос: статус аттестации и сертификаты RKL и SSL.
 */
public class RklCertificateResponseSync {

    private final String status;
    private String[] cert_rkl;
    private String[] cert_ssl;

    public RklCertificateResponseSync(AttestationResultResponce attestationResultResponce) {
        this.status = attestationResultResponce.getStatus();
    }

    public String getStatus() {
        return status;
    }

    public String[] getCert_rkl() {
        return cert_rkl;
    }

    public void setCert_rkl(String[] cert_rkl) {
        this.cert_rkl = cert_rkl;
    }

    public String[] getCert_ssl() {
        return cert_ssl;
    }

    public void setCert_ssl(String[] cert_ssl) {
        this.cert_ssl = cert_ssl;
    }
}
