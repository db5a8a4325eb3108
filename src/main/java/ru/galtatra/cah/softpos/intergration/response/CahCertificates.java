/*
 * Result of a certificate request as KnoxCertificateService returns it: the RKL and SSL
 * certificates or, with exception_exist set, an error message, tagged with uuid_request of the
 * request it answers. The tests expect a failed result to hold empty certificate arrays rather
 * than null, and index 0 of cert_rkl to hold the certificate issued for the CSR key.
 */
package ru.galtatra.cah.softpos.intergration.response;

/**
 * Сертификаты RKL и SSL от CAH, или сообщение об ошибке запроса с uuid_request.
 */
public class CahCertificates {

    private String[] cert_rkl;
    private String[] cert_ssl;
    private String uuid_request;
    private String exception_message;
    private boolean exception_exist;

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

    public String getUuid_request() {
        return uuid_request;
    }

    public void setUuid_request(String uuid_request) {
        this.uuid_request = uuid_request;
    }

    public String getException_message() {
        return exception_message;
    }

    public void setException_message(String exception_message) {
        this.exception_message = exception_message;
    }

    public boolean isException_exist() {
        return exception_exist;
    }

    public void setException_exist(boolean exception_exist) {
        this.exception_exist = exception_exist;
    }
}
