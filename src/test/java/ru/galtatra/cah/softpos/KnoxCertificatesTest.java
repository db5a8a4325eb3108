/*
 * Exercises certificate issuing through the Spring context of KnoxHostExample: synchronous and
 * asynchronous requests, refusal of a bad attestation, an unreachable CAH stored as a failed row,
 * and the transferred and confirmed flags. Requests carry a random nonce and CSRs for real EC
 * keys, and issued certificates are matched back to those keys. The tests share one context and
 * database, so they compare row counts or use fresh uuids rather than expect an empty table.
 */
package ru.galtatra.cah.softpos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.galtatra.cah.example.KnoxHostExample;
import ru.galtatra.cah.softpos.entity.KnoxCertificateRepository;
import ru.galtatra.cah.softpos.exception.CahKnoxRuntimeException;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;
import ru.galtatra.cah.softpos.intergration.response.RklCertificateResponseSync;
import ru.galtatra.cah.softpos.manager.IntegrationManager;
import ru.galtatra.cah.softpos.services.KnoxCertificateService;
import ru.galtatra.softpos.attestation.AttestationSamsungManager;
import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import stubs.StandIns;

/**
 * The module as the host joins it (embedded H2 and broker), with the stand-ins on loopback. All
 * Spring tests stay in this one class, so one context, and one queue listener, serves them.
 */
@SpringBootTest(classes = KnoxHostExample.class)
class KnoxCertificatesTest {

    private static StandIns standIns;

    @DynamicPropertySource
    static void standInPorts(DynamicPropertyRegistry registry) throws Exception {
        // Each port is given as 0, which for a server socket lets the system pick a free one; the
        // suppliers below are read when the context resolves the properties.
        standIns = new StandIns(0, 0, URI.create("http://localhost:0/attestation"));
        registry.add("pos-sam.port", () -> standIns.posSamPort);
        registry.add("knox-to-cah.port", () -> standIns.cahPort);
        registry.add("samsung-attestation.url", () -> standIns.attestationUrl);
    }

    @Autowired
    private IntegrationManager integrationManager;
    @Autowired
    private KnoxCertificateService knoxCertificateService;
    @Autowired
    private KnoxCertificateRepository knoxCertificateRepository;
    @Autowired
    @Qualifier("fakeAttestationManager")
    private AttestationSamsungManager fakeAttestationManager;

    /**
     * JUnit 5 creates a new instance for each test method by default, so each test signs its CSRs
     * with new keys.
     */
    private final KeyPair sslKey = newKey();
    private final KeyPair rklKey = newKey();

    @Test
    void syncRequestReturnsCertificatesForTheCsrKeys() throws Exception {
        RklCertificateResponseSync response = integrationManager.getCertificatesSync(request(true));

        assertEquals("OK", response.getStatus());
        // Two certificates per chain: index 0 holds the CSR's public key and is signed by the key
        // of index 1.
        assertEquals(2, response.getCert_ssl().length);
        assertEquals(2, response.getCert_rkl().length);
        assertArrayEquals(sslKey.getPublic().getEncoded(), certificate(response.getCert_ssl()[0]).getPublicKey().getEncoded());
        assertArrayEquals(rklKey.getPublic().getEncoded(), certificate(response.getCert_rkl()[0]).getPublicKey().getEncoded());
        certificate(response.getCert_rkl()[0]).verify(certificate(response.getCert_rkl()[1]).getPublicKey());
    }

    @Test
    void refusedAttestationGivesNoCertificatesAndNoRow() {
        // Rows left by other tests are counted first, so only the change is checked.
        long rows = knoxCertificateRepository.count();

        CahKnoxRuntimeException sync = assertThrows(CahKnoxRuntimeException.class,
                () -> integrationManager.getCertificatesSync(request(false)));
        assertInstanceOf(AttestationValidException.class, sync.getCause());
        // The async call throws at once too, not later on the queue, and neither call adds a row.
        assertThrows(CahKnoxRuntimeException.class, () -> integrationManager.requestCertificatesAsync(request(false)));
        assertEquals(rows, knoxCertificateRepository.count());
    }

    @Test
    void fakeManagerReturnsItsFixedOkVerdict() throws Exception {
        // The fixed status comes back whatever nonce and blob are given.
        assertEquals("OK", fakeAttestationManager.requestBlobFromSamsungAttestationServer("nonce", "blob").getStatus());
    }

    @Test
    void asyncRequestIsProcessedFetchedAndConfirmed() throws Exception {
        String uuid = integrationManager.requestCertificatesAsync(request(true)).getUuid_request();

        List<CahCertificates> fetched = fetchWhenAnswered(uuid);
        assertEquals(1, fetched.size());
        assertFalse(fetched.get(0).isException_exist());
        assertEquals(2, fetched.get(0).getCert_ssl().length);
        assertArrayEquals(rklKey.getPublic().getEncoded(), certificate(fetched.get(0).getCert_rkl()[0]).getPublicKey().getEncoded());
        // Fetching marked the row transferred, which confirmation needs.
        assertTrue(knoxCertificateRepository.findKnoxCertificateByUuid(uuid).isTransfered());

        knoxCertificateService.confirmCertificatesByUUIDs(List.of(uuid));
        assertTrue(knoxCertificateRepository.findKnoxCertificateByUuid(uuid).isConfirmed());
        assertTrue(knoxCertificateService.getCertificatesByUUIDs(List.of(uuid)).isEmpty());
    }

    @Test
    void asyncFailureIsStoredWhenCahIsUnreachable() throws Exception {
        // With CAH stopped the queued request fails; the restart sits in finally so later tests in
        // the shared context still reach it.
        standIns.cah.stop();
        List<CahCertificates> fetched;
        try {
            fetched = fetchWhenAnswered(integrationManager.requestCertificatesAsync(request(true)).getUuid_request());
        } finally {
            standIns.cah.restart();
        }
        assertEquals(1, fetched.size());
        assertTrue(fetched.get(0).isException_exist());
        assertTrue(fetched.get(0).getException_message().contains("CAH"), fetched.get(0).getException_message());
        // A failed row gives an empty array, not null.
        assertEquals(0, fetched.get(0).getCert_rkl().length);
    }

    @Test
    void onlyAnsweredRowsAreFetchedAndOnlyTransferredOnesConfirmed() {
        // A row with no answer is stored but never returned, so it is never marked transferred.
        RklAttestationInfo unanswered = request(true);
        unanswered.setUuid(UUID.randomUUID().toString());
        knoxCertificateService.addRequestCertificate(unanswered);
        assertTrue(knoxCertificateService.getCertificatesByUUIDs(List.of(unanswered.getUuid())).isEmpty());
        assertFalse(knoxCertificateRepository.findKnoxCertificateByUuid(unanswered.getUuid()).isTransfered());

        // A failure is saved but never fetched, so confirming leaves it unconfirmed and it is
        // still returned.
        RklAttestationInfo answered = request(true);
        answered.setUuid(UUID.randomUUID().toString());
        knoxCertificateService.addRequestCertificate(answered);
        knoxCertificateService.saveFailKnoxCertificate(answered, "failed");
        knoxCertificateService.confirmCertificatesByUUIDs(List.of(answered.getUuid()));
        assertFalse(knoxCertificateRepository.findKnoxCertificateByUuid(answered.getUuid()).isConfirmed());
        assertEquals(1, knoxCertificateService.getCertificatesByUUIDs(List.of(answered.getUuid())).size());
    }

    /**
     * Polls every 100 ms up to 200 times, about 20 s, and returns what it has, possibly empty, so
     * the caller's size assertion reports a timeout.
     */
    private List<CahCertificates> fetchWhenAnswered(String uuid) throws InterruptedException {
        List<CahCertificates> fetched = knoxCertificateService.getCertificatesByUUIDs(List.of(uuid));
        for (int wait = 0; fetched.isEmpty() && wait < 200; wait++) {
            Thread.sleep(100);
            fetched = knoxCertificateService.getCertificatesByUUIDs(List.of(uuid));
        }
        return fetched;
    }

    /**
     * The blob is Base64 of "attestation of <nonce>" when blobHasNonce is true and of text without
     * the nonce otherwise; refusedAttestationGivesNoCertificatesAndNoRow relies on the second form
     * being refused.
     */
    private RklAttestationInfo request(boolean blobHasNonce) {
        RklAttestationInfo request = new RklAttestationInfo();
        request.setNonce(UUID.randomUUID().toString());
        String attested = blobHasNonce ? "attestation of " + request.getNonce() : "attestation of another nonce";
        request.setBlob(Base64.getEncoder().encodeToString(attested.getBytes(StandardCharsets.UTF_8)));
        request.setSerialNumber("R58M1234567");
        request.setModel("SM-A515F");
        request.setVendor("samsung");
        request.setHashCA("00112233445566778899aabbccddeeff");
        request.setCsr_ssl(csr("device-ssl", sslKey));
        request.setCsr_rkl(csr("device-rkl", rklKey));
        return request;
    }

    /**
     * Builds a PKCS#10 request for CN=name signed with SHA256withECDSA by the private key, then
     * wraps the DER in PEM markers; the MIME encoder breaks the Base64 into 76-character lines.
     */
    private static String csr(String name, KeyPair key) {
        try {
            byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=" + name), key.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(key.getPrivate())).getEncoded();
            return "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder().encodeToString(der)
                    + "\n-----END CERTIFICATE REQUEST-----\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair newKey() {
        try {
            return KeyPairGenerator.getInstance("EC").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * CertificateFactory reads PEM text with its markers; PEM is ASCII, hence US_ASCII.
     */
    private static X509Certificate certificate(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }
}
