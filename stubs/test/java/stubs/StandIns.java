// Starts the three stand-ins (stubs/) on loopback: POS-SAM, CAH and the Samsung attestation server,
// on the ports and the URL that knox.properties names, or on free ports for the tests.
package stubs;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

public class StandIns {

    public final PosSamStandIn posSam = new PosSamStandIn();
    public final CahStandIn cah = new CahStandIn();
    public final AttestationStandIn attestation = new AttestationStandIn();
    public final int posSamPort;
    public final int cahPort;
    public final String attestationUrl;

    public StandIns(int posSamPort, int cahPort, URI attestationUrl) throws Exception {
        this.posSamPort = posSam.start(posSamPort);
        this.cahPort = cah.start(cahPort);
        int attestationPort = attestation.start(attestationUrl.getPort(), attestationUrl.getPath());
        this.attestationUrl = "http://localhost:" + attestationPort + attestationUrl.getPath();
    }

    public static void main(String[] args) throws Exception {
        Properties knox = new Properties();
        try (InputStream in = StandIns.class.getResourceAsStream("/knox.properties")) {
            knox.load(in);
        }
        StandIns standIns = new StandIns(Integer.parseInt(knox.getProperty("pos-sam.port")),
                Integer.parseInt(knox.getProperty("knox-to-cah.port")), URI.create(knox.getProperty("samsung-attestation.url")));
        System.out.printf("POS-SAM on %d, CAH on %d, attestation server at %s%n",
                standIns.posSamPort, standIns.cahPort, standIns.attestationUrl);
        Thread.currentThread().join();
    }
}
