// Stand-in (stubs/) for the outside library's KDH data field: CSRs on the way in, certificates on the way out.
package com.alterel.tm.common.kdh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KDHDataField implements Serializable {

    public final List<Object> tags = new ArrayList<>();

    public static class SslCSR implements Serializable {
        public final byte[] csr; // DER

        public SslCSR(byte[] csr) {
            this.csr = csr;
        }
    }

    public static class DeviceCSR implements Serializable {
        public final byte[] csr; // DER

        public DeviceCSR(byte[] csr) {
            this.csr = csr;
        }
    }

    public static class X509RootCertHash implements Serializable {
        public final byte[] hash;

        public X509RootCertHash(byte[] hash) {
            this.hash = hash;
        }
    }

    public static class SslCertificate implements Serializable {
        public final byte[] certificate; // DER

        public SslCertificate(byte[] certificate) {
            this.certificate = certificate;
        }
    }

    public static class DeviceCertificate implements Serializable {
        public final byte[] certificate; // DER

        public DeviceCertificate(byte[] certificate) {
            this.certificate = certificate;
        }
    }
}
