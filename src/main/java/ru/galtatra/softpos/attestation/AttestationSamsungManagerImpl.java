/*
 * Posts the nonce and blob to the URL in samsung-attestation.url, parses the reply into
 * AttestationResultResponce and returns it only when the verdict is exactly "Yes". A failed
 * request, an unreadable reply and any other verdict all end as AttestationValidException, so
 * callers handle one checked type.
 */
package ru.galtatra.softpos.attestation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;

/**
 * Отправляет nonce и blob на аттестационный сервер из samsung-attestation.url и принимает только
 * вердикт "Yes".
 */
public class AttestationSamsungManagerImpl implements AttestationSamsungManager {

    @Value("${samsung-attestation.url}")
    private String attestationUrl;

    private final RestTemplate restTemplate;

    public AttestationSamsungManagerImpl(RestTemplateBuilder restTemplateBuilder) {
        this.restTemplate = restTemplateBuilder.build();
    }

    @Override
    public AttestationResultResponce requestBlobFromSamsungAttestationServer(String nonce, String blob) throws AttestationValidException {
        // RestTemplate writes this map as the request body through its message converters, as a
        // JSON object with the two keys when Jackson is present.
        Map<String, String> request = new HashMap<>();
        request.put("nonce", nonce);
        request.put("blob", blob);
        String verdictJson;
        try {
            verdictJson = restTemplate.postForObject(attestationUrl, request, String.class);
        } catch (RestClientException e) {
            throw new AttestationValidException("Attestation server request failed: " + e.getMessage(), e);
        }
        AttestationResultResponce attestationResultResponce = new AttestationResultResponce(verdictJson);
        // The match is exact: "yes" or an absent verdict (null) is refused, and calling equals on
        // the literal keeps null from throwing.
        if (!"Yes".equals(attestationResultResponce.getVerdict()))
            throw new AttestationValidException("Attestation verdict is " + attestationResultResponce.getVerdict(), null);
        return attestationResultResponce;
    }
}
