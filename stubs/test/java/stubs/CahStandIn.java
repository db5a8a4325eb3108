// CAH stand-in (stubs/): a small working certificate authority. For a 1800/997700 request it issues,
// for each SslCSR and DeviceCSR of the KDH data field, an X.509 certificate for the CSR's subject
// and public key, signed by its own CA key made at start, and answers the issued certificate and
// the CA certificate for each. A CSR that does not parse, or whose signature fails, gets an error answer.
package stubs;

import com.alterel.tm.common.iso.Field61;
import com.alterel.tm.common.kdh.KDHDataField;
import com.alterel.tm.common.net.iso8583.ClientRequestData;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import ru.galtatra.cah.softpos.intergration.services.RequestBuilderHelper;
import ru.logout.jump.binding.Marshaller;
import ru.logout.jump.buffer.FifoBuffer;

public class CahStandIn extends IsoStandIn {

    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    private final X500Name caName = new X500Name("CN=CAH stand-in CA");
    private final ContentSigner caSigner;
    private final byte[] caCertificate;
    private final SecureRandom random = new SecureRandom();

    public CahStandIn() throws Exception {
        super(RequestBuilderHelper.PROCESSING_CODE_REQUEST_CAH);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair caKey = generator.generateKeyPair();
        caSigner = new JcaContentSignerBuilder("SHA256withECDSA").build(caKey.getPrivate());
        caCertificate = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + VALIDITY_MILLIS), caName, caKey.getPublic()).build(caSigner).getEncoded();
    }

    @Override
    protected ClientRequestData answer(ClientRequestData request) throws Exception {
        Marshaller field61Marshaller = Marshaller.createSingleClassMarshaller(Field61.class);
        KDHDataField csrs = (KDHDataField) ((Field61) field61Marshaller.unmarshall(request.getField(RequestBuilderHelper.KDH_DATAFIELD_CODE))).tags.get(0);
        KDHDataField certificates = new KDHDataField();
        for (Object tag : csrs.tags) {
            if (tag instanceof KDHDataField.SslCSR) {
                certificates.tags.add(new KDHDataField.SslCertificate(issue(((KDHDataField.SslCSR) tag).csr)));
                certificates.tags.add(new KDHDataField.SslCertificate(caCertificate));
            } else if (tag instanceof KDHDataField.DeviceCSR) {
                certificates.tags.add(new KDHDataField.DeviceCertificate(issue(((KDHDataField.DeviceCSR) tag).csr)));
                certificates.tags.add(new KDHDataField.DeviceCertificate(caCertificate));
            }
        }
        FifoBuffer field61 = new FifoBuffer();
        field61Marshaller.marshall(new Field61(new Object[]{certificates}), field61);
        return new ClientRequestData(1810, RequestBuilderHelper.PROCESSING_CODE_REQUEST_CAH,
                RequestBuilderHelper.KDH_DATAFIELD_CODE, field61.toByteArray());
    }

    private synchronized byte[] issue(byte[] der) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(der);
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())))
            throw new IllegalArgumentException("CSR signature is not valid for " + csr.getSubject());
        return new X509v3CertificateBuilder(caName, new BigInteger(64, random), new Date(),
                new Date(System.currentTimeMillis() + VALIDITY_MILLIS), csr.getSubject(), csr.getSubjectPublicKeyInfo())
                .build(caSigner).getEncoded();
    }
}
