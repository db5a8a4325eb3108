/*
 * Coordinates certificate issuance for an attested device in two modes. getCertificatesSync sends
 * the nonce and blob to the attestation manager, then sends the request to the POS-SAM service,
 * passes its ISO 8583 reply to the CAH service and returns the attestation result and certificates
 * in one response. requestCertificatesAsync performs only attestation, gives the request a UUID,
 * records a pending row and puts the request on a queue. processingRequestFromQueue later runs the
 * same two integration calls for a queued request and stores either the certificates or the error
 * message under that UUID. The SN and UUID MDC keys tag the log lines of one request.
 */
package ru.galtatra.cah.softpos.manager;

import com.alterel.tm.common.iso.Iso8583Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

import ru.galtatra.cah.activemq.RklAttestationInfoProducer;
import ru.galtatra.cah.softpos.exception.CahKnoxRuntimeException;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;
import ru.galtatra.cah.softpos.intergration.response.RklAttestationResponseAsync;
import ru.galtatra.cah.softpos.intergration.response.RklCertificateResponseSync;
import ru.galtatra.cah.softpos.intergration.services.CahIntegrationService;
import ru.galtatra.cah.softpos.intergration.services.PosSAMIntegrationService;
import ru.galtatra.cah.softpos.services.KnoxCertificateService;
import ru.galtatra.softpos.attestation.AttestationSamsungManager;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;

@Service
public class IntegrationManagerImpl implements IntegrationManager{

    private final static Logger logger = LoggerFactory.getLogger(IntegrationManagerImpl.class);

    private final CahIntegrationService cahIntegrationService;
    private final PosSAMIntegrationService posSAMIntegrationService;
    private final AttestationSamsungManager attestationSamsungManager;
    private final RklAttestationInfoProducer attestationInfoProducer;
    private final KnoxCertificateService knoxCertificateService;

    @Autowired
    public IntegrationManagerImpl(@NonNull AttestationSamsungManager attestationSamsungManager,
                                  @NonNull CahIntegrationService cahIntegrationService,
                                  @NonNull PosSAMIntegrationService posSAMIntegrationService,
                                  @NonNull RklAttestationInfoProducer attestationInfoProducer,
                                  @NonNull KnoxCertificateService knoxCertificateService) {
        this.attestationSamsungManager = attestationSamsungManager;
        this.cahIntegrationService = cahIntegrationService;
        this.posSAMIntegrationService = posSAMIntegrationService;
        this.attestationInfoProducer = attestationInfoProducer;
        this.knoxCertificateService = knoxCertificateService;
    }

    /**
     * Everything, including the null check, runs inside the try, so any failure reaches the caller
     * as the module's runtime exception with the original as cause.
     */
    public RklCertificateResponseSync getCertificatesSync(@NonNull RklAttestationInfo request) {
        try {
            Assert.notNull(request, "request from queue is empty");
            //Отправка атестационных данных на Аттестационный сервер
            AttestationResultResponce attestationResultResponce = attestationSamsungManager.
                    requestBlobFromSamsungAttestationServer(request.getNonce(), request.getBlob());
            // The attestation status is only logged here; the result object itself is passed into
            // the response by buildResponseSync.
            logger.info("Attestation status {}", attestationResultResponce.getStatus());

            // The order is fixed: the CAH call takes the message returned by the POS-SAM call as
            // its input.
            Iso8583Message responceISO8583MessagePOSSAM = posSAMIntegrationService.requestPosSam(request);
            logger.info("Request to CAH created");
            CahCertificates cahCertificates = cahIntegrationService.requestCAHCertificates(responceISO8583MessagePOSSAM);
            logger.info("Certificates received from CAH");

            return buildResponseSync(attestationResultResponce, cahCertificates);

        }catch (Exception e){
            throw new CahKnoxRuntimeException(e.getMessage(), e);
        }
    }

    public RklAttestationResponseAsync requestCertificatesAsync(@NonNull RklAttestationInfo request) {
        try {
            MDC.put("SN", request.getSerialNumber());
            AttestationResultResponce attestationResultResponce = attestationSamsungManager.
                    requestBlobFromSamsungAttestationServer(request.getNonce(), request.getBlob());
            logger.info("Attestation status {}", attestationResultResponce.getStatus());

            // The UUID comes from the response object; it is copied into the request so the stored
            // row, the queued message and the reply to the caller all share one key.
            RklAttestationResponseAsync rklAttestationResponseAsync = new RklAttestationResponseAsync(attestationResultResponce);
            MDC.put("UUID", rklAttestationResponseAsync.getUuid_request());
            logger.info("Assigned uuid [{}] to request", rklAttestationResponseAsync.getUuid_request());

            request.setUuid(rklAttestationResponseAsync.getUuid_request());
            // The pending row is saved before the request is queued because
            // processingRequestFromQueue, through the save methods, looks that row up by UUID.
            knoxCertificateService.addRequestCertificate(request);
            attestationInfoProducer.send(request);

            logger.info("Async request with uuid {} ended", rklAttestationResponseAsync.getUuid_request());
            return rklAttestationResponseAsync;

        }catch (Exception e){
            throw new CahKnoxRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The null check sits outside the try, so a null request throws, while any later failure is
     * caught and recorded instead of rethrown.
     */
    public void processingRequestFromQueue(@NonNull RklAttestationInfo attestationInfo) {
        Assert.notNull(attestationInfo, "request from queue is empty");
        try {
            MDC.put("SN", attestationInfo.getSerialNumber());
            MDC.put("UUID", attestationInfo.getUuid());
            logger.info("Processing request with uuid {}", attestationInfo.getUuid());

            Iso8583Message responceISO8583MessagePOSSAM = posSAMIntegrationService.requestPosSam(attestationInfo);
            logger.info("Request to CAH created");
            CahCertificates cahCertificates = cahIntegrationService.requestCAHCertificates(responceISO8583MessagePOSSAM);
            logger.info("Certificates received from CAH");

            // The UUID links these certificates to the pending row written by
            // requestCertificatesAsync.
            cahCertificates.setUuid_request(attestationInfo.getUuid());
            knoxCertificateService.saveSuccessKnoxCertificate(cahCertificates);

        }catch (Exception e){
            // A failure is stored against the same UUID together with the exception message, so
            // the row gets an outcome either way.
            logger.error("Certificates doesn't save with uuid {}", attestationInfo.getUuid());
            knoxCertificateService.saveFailKnoxCertificate(attestationInfo, e.getMessage());
        }finally {
            // MDC values are bound to the thread, so the keys are removed to keep them off later
            // log lines from the same thread.
            MDC.remove("SN");
            MDC.remove("UUID");
        }
    }


    private RklCertificateResponseSync buildResponseSync(@NonNull AttestationResultResponce attestationResultResponse,
                                                         @NonNull CahCertificates cahCertificates) {

        // The response takes the attestation result through its constructor and both certificate
        // arrays from the CAH result.
        RklCertificateResponseSync rklCertificateResponseSync = new RklCertificateResponseSync(attestationResultResponse);
        rklCertificateResponseSync.setCert_rkl(cahCertificates.getCert_rkl());
        rklCertificateResponseSync.setCert_ssl(cahCertificates.getCert_ssl());

        return rklCertificateResponseSync;
    }

}
