// Samsung attestation server stand-in (stubs/): a plain JDK HTTP server on loopback, not the real
// service. For a posted {"nonce", "blob"} it answers the verdict JSON with status "OK", the nonce
// echoed, and verdict "Yes" when the Base64-decoded blob contains the nonce, else "No".
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AttestationStandIn {

    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;

    /** Serves path on the loopback port (0: any free one) and returns the port. */
    public int start(int port, String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, this::verdict);
        server.start();
        return server.getAddress().getPort();
    }

    private void verdict(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            JsonNode request = mapper.readTree(exchange.getRequestBody());
            String nonce = request.path("nonce").asText();
            String blob = new String(Base64.getDecoder().decode(request.path("blob").asText()), StandardCharsets.UTF_8);
            ObjectNode verdict = mapper.createObjectNode()
                    .put("status", "OK")
                    .put("nonce", nonce)
                    .put("verdict", !nonce.isEmpty() && blob.contains(nonce) ? "Yes" : "No");
            answer = mapper.writeValueAsBytes(verdict);
        } catch (IOException | IllegalArgumentException e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(answer);
        }
    }
}
