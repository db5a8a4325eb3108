/*
 * Turns an attestation request into an ISO 8583 message, the type
 * CahIntegrationService.requestCAHCertificates takes.
 */
package ru.galtatra.cah.softpos.intergration.services;

import com.alterel.tm.common.iso.Iso8583Message;

import org.springframework.lang.NonNull;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;

public interface PosSAMIntegrationService {

    Iso8583Message requestPosSam(@NonNull RklAttestationInfo request);
}
