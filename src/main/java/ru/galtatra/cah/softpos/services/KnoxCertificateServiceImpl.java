/*
 * Keeps one database row per asynchronous certificate request and moves it through its states.
 * addRequestCertificate writes a pending row under the request UUID; saveSuccessKnoxCertificate or
 * saveFailKnoxCertificate later finds that row by UUID and adds the response time plus either the
 * certificates or an error message. getCertificatesByUUIDs reads rows for transfer, converts them
 * to response objects and marks them transferred in the same transaction, and
 * confirmCertificatesByUUIDs sets a confirmation date. Certificate lists are stored as one
 * comma-joined string per kind and split back on read.
 */
package ru.galtatra.cah.softpos.services;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

import ru.galtatra.cah.softpos.entity.KnoxCertificate;
import ru.galtatra.cah.softpos.entity.KnoxCertificateRepository;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;

@Service("knoxCertificate")
public class KnoxCertificateServiceImpl implements KnoxCertificateService {

    private final static Logger logger = LoggerFactory.getLogger(KnoxCertificateServiceImpl.class);

    private final KnoxCertificateRepository knoxCertificateRepository;

    @Autowired
    public KnoxCertificateServiceImpl(@NonNull KnoxCertificateRepository knoxCertificateRepository) {
        this.knoxCertificateRepository = knoxCertificateRepository;
    }

    @Transactional
    public List<CahCertificates> getCertificatesByUUIDs(@NonNull List<String> uuids) {
        Assert.notNull(uuids, "uuids is empty!");
        // Rows are converted before the transfer update so the caller receives them as read; both
        // repository calls share one transaction, so a runtime failure rolls the update back.
        List<KnoxCertificate> knoxCertificates = knoxCertificateRepository.findKnoxCertificatesForTransferByUUIDs(uuids);

        List<CahCertificates> convertedCertificates = convertCertificates(knoxCertificates);

        // One current timestamp is written as the transfer time for every listed UUID.
        knoxCertificateRepository.updateTransferCertificatesByUUIDs(new Date(), uuids);

        logger.info("Certificates with uuids {} transfered", uuids);
        return convertedCertificates;
    }

    @Transactional
    public void confirmCertificatesByUUIDs(@NonNull List<String> uuids) {
        Assert.notNull(uuids, "uuids is empty!");
        // Sets the confirmation date for every listed UUID in one update; an empty list passes the
        // assert.
        knoxCertificateRepository.updateConfirmCertificatesByUUIDs(new Date(), uuids);
        logger.info("Certificates with uuids {} confirmed", uuids);
    }

    private List<CahCertificates> convertCertificates(List<KnoxCertificate> knoxCertificates) {
        List<CahCertificates> certificates = new ArrayList<>();

        for (KnoxCertificate knoxCertificate : knoxCertificates) {
            CahCertificates cahCertificates = new CahCertificates();
            // Square brackets are removed and the rest split on commas: "x,y" or "[x,y]" gives
            // {"x","y"}, "[x, y]" keeps the space and gives {"x"," y"}, and a null column gives an
            // empty array.
            cahCertificates.setCert_rkl(knoxCertificate.getCert_rkl() != null ?
                    knoxCertificate.getCert_rkl().replaceAll("\\[", "")
                            .replaceAll("\\]", "").split(","): new String[0]);
            cahCertificates.setCert_ssl(knoxCertificate.getCert_ssl() != null ?
                    knoxCertificate.getCert_ssl().replaceAll("\\[", "")
                            .replaceAll("\\]", "").split(","): new String[0]);

            // A null message becomes "" and the flag below becomes false, so callers read the flag
            // rather than test the message for null.
            cahCertificates.setException_message(knoxCertificate.getExceptionMessage() == null ?
                    "" : knoxCertificate.getExceptionMessage());

            cahCertificates.setUuid_request(knoxCertificate.getUuid());
            cahCertificates.setException_exist(knoxCertificate.getExceptionMessage() != null);

            certificates.add(cahCertificates);
            logger.info("Knox certificate with uuid {} converted to CAH certificate", knoxCertificate.getUuid());
        }
        logger.info("Converted {} knox certificates", certificates.size());
        return certificates;
    }

    @Override
    public void addRequestCertificate(@NonNull RklAttestationInfo request) {
        Assert.notNull(request, "request is empty!");

        // A new row starts unconfirmed and not transferred, holding only the request time and
        // UUID; certificates or an error and the response time are filled in later by one of the
        // save methods.
        KnoxCertificate knoxCertificate = new KnoxCertificate();
        knoxCertificate.setRequestTime(new Date());
        knoxCertificate.setUuid(request.getUuid());
        knoxCertificate.setConfirmed(false);
        knoxCertificate.setTransfered(false);
        knoxCertificateRepository.save(knoxCertificate);
        logger.info("Request for certificate with uuid {} added to KnoxCertificateRepository", request.getUuid());

    }

    @Override
    public void saveSuccessKnoxCertificate(@NonNull CahCertificates cahCertificates) {
        Assert.notNull(cahCertificates, "cahCertificates is empty!");
        MDC.put("UUID", cahCertificates.getUuid_request());
        logger.info("Start saving to KnoxCertificateRepository successful response from queue with uuid[{}]", cahCertificates.getUuid_request());
        // The row must already exist from addRequestCertificate; the lookup result is used without
        // a null check.
        KnoxCertificate knoxCertificateByUuid = knoxCertificateRepository.findKnoxCertificateByUuid(cahCertificates.getUuid_request());
        knoxCertificateByUuid.setResponseTime(new Date());
        String[] certRKL = cahCertificates.getCert_rkl();
        String[] certSSL = cahCertificates.getCert_ssl();
        // Only the first two entries of each array are stored, joined by one comma, so each array
        // needs at least two entries; for example {"A","B"} is stored as "A,B", which
        // convertCertificates splits back into {"A","B"}.
        knoxCertificateByUuid.setCert_rkl(String.format("%s,%s", certRKL[0], certRKL[1]));
        knoxCertificateByUuid.setCert_ssl(String.format("%s,%s", certSSL[0], certSSL[1]));
        knoxCertificateRepository.save(knoxCertificateByUuid);
        logger.info("Successfully save successful response from queue with uuid[{}] to KnoxCertificateRepository", cahCertificates.getUuid_request());

    }

    @Override
    public void saveFailKnoxCertificate(@NonNull RklAttestationInfo request, @NonNull String exceptionMessage) {
        Assert.notNull(request, "request is empty!");
        Assert.notNull(exceptionMessage, "exceptionMessage is empty!");

        logger.info("Start saving fail response from queue with uuid[{}] to KnoxCertificateRepository", request.getUuid());
        KnoxCertificate knoxCertificateByUuid = knoxCertificateRepository.findKnoxCertificateByUuid(request.getUuid());
        knoxCertificateByUuid.setResponseTime(new Date());
        logger.info("Exception message {} for uuid {}", exceptionMessage, request.getUuid());
        // The message is stored as given; because it is non-null, convertCertificates later
        // reports exception_exist as true for this row.
        knoxCertificateByUuid.setExceptionMessage(exceptionMessage);
        knoxCertificateRepository.save(knoxCertificateByUuid);
        logger.info("Successfully save fail response from queue with uuid[{}] to KnoxCertificateRepository", request.getUuid());
    }
}
