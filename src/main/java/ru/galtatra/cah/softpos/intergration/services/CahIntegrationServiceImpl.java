/*
 * Sends an ISO 8583 message to the CAH server and turns the KDH data field it answers with into
 * CahCertificates. Host, port and both timeouts come from the knox-to-cah properties, and
 * RequestBuilderHelper both builds the outgoing request and parses the reply. Each call creates,
 * initializes and connects its own PhysicalDevice, then shuts it down in finally, so calls share
 * no connection state.
 */
package ru.galtatra.cah.softpos.intergration.services;

import com.alterel.tm.cah.core.cad.integration.device.PhysicalDevice;
import com.alterel.tm.cah.core.exceptions.DeviceConnectRuntimeException;
import com.alterel.tm.common.iso.Iso8583Message;
import com.alterel.tm.common.kdh.KDHDataField;
import com.alterel.tm.common.net.iso8583.ClientRequestData;

import java.util.Arrays;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

import ru.galtatra.cah.softpos.intergration.response.CahCertificates;

@Service
public class CahIntegrationServiceImpl implements CahIntegrationService {

    private static final Logger logger = LoggerFactory.getLogger(CahIntegrationServiceImpl.class);

   @Value("${knox-to-cah.host}")
    private String cahHost;

    @Value("${knox-to-cah.port}")
    private int cahPort;

    @Value("${knox-to-cah.request.timeout}")
    private int cahRequestTimeout;

    @Value("${knox-to-cah.response.timeout}")
    private int cahResponseTimeout;

    final RequestBuilderHelper requestBuilderHelper;

    @Autowired
    public CahIntegrationServiceImpl(@NonNull RequestBuilderHelper requestBuilderHelper) {
        this.requestBuilderHelper = requestBuilderHelper;
    }

    @Override
    public CahCertificates requestCAHCertificates(@NonNull Iso8583Message iso8583Message) {
        // A null message fails here with IllegalArgumentException before any connection is made.
        // Because this is outside the try, it is not wrapped.
        Assert.notNull(iso8583Message, "iso8583Message is empty");
        logger.info("Start request to cah with host [{}] and port [{}]", cahHost, cahPort);
        PhysicalDevice cahServerDevice = null;
        try {
            cahServerDevice = new PhysicalDevice(cahHost, cahPort);
            cahServerDevice.setDeviceRequestTimeout(cahRequestTimeout);
            cahServerDevice.setDeviceResponseTimeout(cahResponseTimeout);
            cahServerDevice.initPhysicalDevice();
            IoSession session = cahServerDevice.connectAndGetSession();
            logger.info("Connected to CAH {}", session.getRemoteAddress());
            ClientRequestData minaRequestToCAH = requestBuilderHelper.createMinaRequestToCAH(iso8583Message);
            logger.info("Request to CAH created");
            // The raw request bytes appear only at debug level.
            logger.debug("Request to CAH data: {}", Arrays.toString(minaRequestToCAH.getData()));

            KDHDataField responseFromCAH = cahServerDevice.sendKDHDataFieldRequest(minaRequestToCAH, session);
            logger.info("Successful response from cah with host [{}] and port [{}].", cahHost, cahPort);
            return requestBuilderHelper.createResponseCertificates(responseFromCAH);
        } catch (Exception e) {
            logger.error("Fail request/response to cah with host [{}] and port [{}].", cahHost, cahPort);
            throw new DeviceConnectRuntimeException(String.format("Error request/response from CAH %s", e.getMessage()), e);
        } finally {
            // The null check covers a PhysicalDevice constructor that threw. Shutdown runs after
            // both success and failure.
            if (cahServerDevice != null)
                cahServerDevice.shutdownPhysicaCad();
        }
    }
}
