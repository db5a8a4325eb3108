/*
 * Parses the attestation server's JSON reply once, in the constructor, and keeps its status and
 * verdict texts.
 */
package ru.galtatra.softpos.attestation.responce;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;

/**
 * Вердикт аттестационного сервера, разобранный из его JSON.
 */
public class AttestationResultResponce {

    /**
     * ObjectMapper is thread-safe once configured, so one instance serves every parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String status;
    private final String verdict;

    public AttestationResultResponce(String json) throws AttestationValidException {
        try {
            JsonNode verdictJson = MAPPER.readTree(json);
            // path never returns null: a missing key or a JSON null gives the default null, so
            // {"status":"OK"} yields status "OK" and verdict null.
            this.status = verdictJson.path("status").asText(null);
            this.verdict = verdictJson.path("verdict").asText(null);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new AttestationValidException("Attestation verdict is not readable: " + e.getMessage(), e);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getVerdict() {
        return verdict;
    }
}
