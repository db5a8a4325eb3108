/*
 * Sends an RklAttestationInfo to the POS-SAM service and returns its ISO 8583 reply as received.
 * Host, port and timeouts come from the pos-sam properties. RequestBuilderHelper only builds the
 * outgoing request here. Each call opens its own PhysicalDevice, connects, sends and shuts the
 * device down in finally, so calls share no connection. The returned Iso8583Message is the same
 * type that CahIntegrationServiceImpl sends on to the CAH.
 */
package ru.galtatra.cah.softpos.intergration.services;

import com.alterel.tm.cah.core.cad.integration.device.PhysicalDevice;
import com.alterel.tm.cah.core.exceptions.DeviceConnectRuntimeException;
import com.alterel.tm.common.iso.Iso8583Message;
import com.alterel.tm.common.net.iso8583.ClientRequestData;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;

@Service
public class PosSAMIntegrationServiceImpl implements PosSAMIntegrationService {

    private static final Logger logger = LoggerFactory.getLogger(PosSAMIntegrationServiceImpl.class);

    @Value("${pos-sam.host}")
    private String emulatorSamHost;
    @Value("${pos-sam.port}")
    private int emulatorSamPort;
    @Value("${pos-sam.request.timeout}")
    private int emulatorSamRequestTimeout;
    @Value("${pos-sam.response.timeout}")
    private int emulatorSamResponseTimeout;

    final RequestBuilderHelper requestBuilderHelper;

    @Autowired
    public PosSAMIntegrationServiceImpl(RequestBuilderHelper requestBuilderHelper) {
        this.requestBuilderHelper = requestBuilderHelper;
    }

    @Override
    public Iso8583Message requestPosSam(@NonNull RklAttestationInfo request) {
        // A null request fails here with IllegalArgumentException before any connection. Because
        // this is outside the try, it is not wrapped.
        Assert.notNull(request, "RklAttestationInfoRequest is empty");
        logger.info("Start request to POS-SAM with host [{}] and port [{}]", emulatorSamHost, emulatorSamPort);

        PhysicalDevice posSamPhysicalDevice = null;
        try {
            posSamPhysicalDevice = new PhysicalDevice(emulatorSamHost, emulatorSamPort);
            posSamPhysicalDevice.setDeviceRequestTimeout(emulatorSamRequestTimeout);
            posSamPhysicalDevice.setDeviceResponseTimeout(emulatorSamResponseTimeout);
            posSamPhysicalDevice.initPhysicalDevice();
            IoSession session = posSamPhysicalDevice.connectAndGetSession();
            logger.info("Connected to POS-SAM {}", session.getRemoteAddress());

            ClientRequestData isoRequestPosSAM = requestBuilderHelper.createMinaRequestToPosSam(request);
            logger.info("Created request for POS-SAM");
            // The reply is returned as the device parsed it. This method does not inspect its
            // fields or response code.
            Iso8583Message posSamResponce = posSamPhysicalDevice.sendISO8583Request(isoRequestPosSAM, session);
            logger.info("Successful response from POS-SAM with host [{}] and port [{}]", emulatorSamHost, emulatorSamPort);
            return posSamResponce;
        } catch (Exception e) {
            logger.error("Fail request/response to POS-SAM with host [{}] and port [{}]", emulatorSamHost, emulatorSamPort);
            // Every failure inside the try, including from the request builder, becomes a
            // DeviceConnectRuntimeException carrying the original message and cause.
            throw new DeviceConnectRuntimeException(String.format("Error request from POS-SAM %s", e.getMessage()), e);
        } finally {
            // Skips shutdown when the PhysicalDevice constructor itself threw. Otherwise the
            // device is released whether the call succeeded or not.
            if (posSamPhysicalDevice != null)
                posSamPhysicalDevice.shutdownPhysicaCad();
        }
    }
}
