/*
 * Three ways into certificate issuing: getCertificatesSync answers at once,
 * requestCertificatesAsync returns a uuid whose result is fetched later through
 * KnoxCertificateService, and processingRequestFromQueue handles what RklAttestationInfoListener
 * takes from the queue.
 */
package ru.galtatra.cah.softpos.manager;

import org.springframework.lang.NonNull;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.RklAttestationResponseAsync;
import ru.galtatra.cah.softpos.intergration.response.RklCertificateResponseSync;

/**
 * Выпуск сертификатов Knox: синхронно или через очередь ActiveMQ.
 */
public interface IntegrationManager {

    RklCertificateResponseSync getCertificatesSync(@NonNull RklAttestationInfo request);

    RklAttestationResponseAsync requestCertificatesAsync(@NonNull RklAttestationInfo request);

    void processingRequestFromQueue(@NonNull RklAttestationInfo attestationInfo);
}
