/*
 * Carries a device's request for certificates: nonce and attestation blob, the two CSRs, the root
 * hash and device data. As a plain bean with setters, Jackson can read it from JSON, as
 * KnoxHostExample does, and it is Serializable for the queue.
 */
package ru.galtatra.cah.softpos.intergration.request;

import java.io.Serializable;

/**
 * Запрос устройства на сертификаты: CSR, nonce и blob аттестации. Передаётся через очередь ActiveMQ.
 */
public class RklAttestationInfo implements Serializable {

    /**
     * Java deserialization rejects a stream whose value differs from this one, so changing it
     * makes instances written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String nonce;
    private String blob;
    private String serialNumber;
    /**
     * The tests set it before KnoxCertificateService.addRequestCertificate and then find the
     * stored row by it.
     */
    private String uuid; // назначается при асинхронном запросе
    /**
     * Jackson's default naming takes property names from the getters, so the JSON keys are
     * csr_ssl, csr_rkl and hashCA.
     */
    private String csr_ssl; // CSR SSL (PEM)
    private String csr_rkl; // CSR RKL (PEM)
    private String hashCA; // хэш корневого сертификата (hex)
    private String model;
    private String vendor;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getBlob() {
        return blob;
    }

    public void setBlob(String blob) {
        this.blob = blob;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCsr_ssl() {
        return csr_ssl;
    }

    public void setCsr_ssl(String csr_ssl) {
        this.csr_ssl = csr_ssl;
    }

    public String getCsr_rkl() {
        return csr_rkl;
    }

    public void setCsr_rkl(String csr_rkl) {
        this.csr_rkl = csr_rkl;
    }

    public String getHashCA() {
        return hashCA;
    }

    public void setHashCA(String hashCA) {
        this.hashCA = hashCA;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
