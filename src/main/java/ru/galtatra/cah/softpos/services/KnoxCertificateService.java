/*
 * Keeps asynchronous results by uuid: addRequestCertificate creates a row, the save methods answer
 * it, getCertificatesByUUIDs returns only answered rows and marks them transferred, and
 * confirmCertificatesByUUIDs confirms only transferred rows, which are then no longer returned, as
 * the tests check.
 */
package ru.galtatra.cah.softpos.services;

import java.util.List;

import org.springframework.lang.NonNull;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;

/**
 * Хранение сертификатов асинхронных запросов в таблице knox_certificates.
 */
public interface KnoxCertificateService {

    List<CahCertificates> getCertificatesByUUIDs(@NonNull List<String> uuids);

    void confirmCertificatesByUUIDs(@NonNull List<String> uuids);

    void addRequestCertificate(@NonNull RklAttestationInfo request);

    void saveSuccessKnoxCertificate(@NonNull CahCertificates cahCertificates);

    void saveFailKnoxCertificate(@NonNull RklAttestationInfo request, @NonNull String exceptionMessage);
}
