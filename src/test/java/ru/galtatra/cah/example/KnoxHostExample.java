/*
 * Runs the module end to end from the command line: a synchronous request, then an asynchronous
 * one whose result is polled from KnoxCertificateService and then confirmed, all inside one Spring
 * context that is closed at the end.
 */
package ru.galtatra.cah.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

import ru.galtatra.cah.softpos.CahKnoxConfig;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;
import ru.galtatra.cah.softpos.manager.IntegrationManager;
import ru.galtatra.cah.softpos.services.KnoxCertificateService;

/**
 * The host's part, as an example: a Spring Boot application (embedded H2 and ActiveMQ broker) that
 * imports the module, reads an RklAttestationInfo from the JSON file given as its argument, asks for
 * the certificates synchronously, then asynchronously, and prints the answers. The tests boot it too.
 */
@SpringBootApplication
@Import(CahKnoxConfig.class)
public class KnoxHostExample {

    public static void main(String[] args) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectWriter printer = mapper.writerWithDefaultPrettyPrinter();
        // args[0] must name the JSON file; with no argument the array access throws before Spring
        // starts.
        File requestFile = new File(args[0]);
        // Closing the context on exit shuts down its beans, the queue listener and embedded broker
        // among them.
        try (ConfigurableApplicationContext context = SpringApplication.run(KnoxHostExample.class)) {
            IntegrationManager integrationManager = context.getBean(IntegrationManager.class);
            KnoxCertificateService knoxCertificateService = context.getBean(KnoxCertificateService.class);

            System.out.println("Synchronous answer:");
            // Each call gets its own object read from the file, so nothing set on the first
            // request carries into the second.
            System.out.println(printer.writeValueAsString(
                    integrationManager.getCertificatesSync(mapper.readValue(requestFile, RklAttestationInfo.class))));

            // The call returns the uuid as soon as the request is queued, so the row may not be
            // answered yet and the first fetch can be empty.
            String uuid = integrationManager.requestCertificatesAsync(mapper.readValue(requestFile, RklAttestationInfo.class))
                    .getUuid_request();
            System.out.println("Asynchronous request queued with uuid " + uuid);
            // Fetching marks the returned rows transferred, which confirmCertificatesByUUIDs
            // requires.
            List<CahCertificates> fetched = knoxCertificateService.getCertificatesByUUIDs(List.of(uuid));
            // Polls every 100 ms up to 300 times, about 30 s; if no answer comes, an empty list is
            // printed and confirming then changes nothing, since the row was never transferred.
            for (int wait = 0; fetched.isEmpty() && wait < 300; wait++) {
                Thread.sleep(100);
                fetched = knoxCertificateService.getCertificatesByUUIDs(List.of(uuid));
            }
            System.out.println("Fetched:");
            System.out.println(printer.writeValueAsString(fetched));
            // After this, getCertificatesByUUIDs no longer returns this uuid.
            knoxCertificateService.confirmCertificatesByUUIDs(List.of(uuid));
            System.out.println("Confirmed uuid " + uuid);
        }
    }
}
