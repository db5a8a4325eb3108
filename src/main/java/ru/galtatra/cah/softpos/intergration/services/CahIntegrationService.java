/*
 * Turns an ISO 8583 message into a CahCertificates result, the same type KnoxCertificateService
 * returns.
 */
package ru.galtatra.cah.softpos.intergration.services;

import com.alterel.tm.common.iso.Iso8583Message;

import org.springframework.lang.NonNull;

import ru.galtatra.cah.softpos.intergration.response.CahCertificates;

public interface CahIntegrationService {

    CahCertificates requestCAHCertificates(@NonNull Iso8583Message iso8583Message);
}
