/*
 * Turns a device attestation request into ISO 8583 requests and turns a certificate reply back
 * into PEM text. createMinaRequestToPosSam packs two CSRs and a root-certificate hash as KDH tags
 * into field 61, and puts device model, vendor and serial data into fields 48 and 42.
 * createMinaRequestToCAH copies fields 61 and 48 and the card acceptor id of a received message
 * into a new 1800 request with a different processing code. createResponseCertificates reads the
 * KDH certificate tags into two arrays of PEM strings. The two marshallers are built once in the
 * constructor and reused by every call.
 */
package ru.galtatra.cah.softpos.intergration.services;

import com.alterel.tm.common.iso.Field48;
import com.alterel.tm.common.iso.Field61;
import com.alterel.tm.common.iso.Iso8583Message;
import com.alterel.tm.common.kdh.KDHDataField;
import com.alterel.tm.common.net.iso8583.ClientRequestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

import ru.galtatra.cah.softpos.exception.CahKnoxRuntimeException;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;
import ru.logout.jump.JumpException;
import ru.logout.jump.binding.Marshaller;
import ru.logout.jump.buffer.FifoBuffer;
import ru.logout.jump.buffer.HexUtils;

/**
 * Вспомогательный класс для получения сертификатов из КАПС
 *
 */
@Component
public class RequestBuilderHelper {

    private static final Logger logger = LoggerFactory.getLogger(RequestBuilderHelper.class);

    /**
     * Processing code for the request built from the attestation data; the next constant is the
     * one used when a received message is forwarded.
     */
    public static final int PROCESSING_CODE_REQUEST_EMULATOR_SAM = 997900;
    public static final int PROCESSING_CODE_REQUEST_CAH = 997700;
    /**
     * Message type shared by both outgoing requests.
     */
    public static final int MSG_TYPE = 1800;
    /**
     * ISO field numbers passed to the request constructor and to setField: 61 carries the KDH
     * tags, 48 the device information and 42 the serial number when it fits.
     */
    public static final int KDH_DATAFIELD_CODE = 61;
    public static final int DEVICE_INFO_CODE = 48;
    public static final int SHORT_SERIAL_NUMBER_CODE = 42;

    private Marshaller field61Marshaller;
    private Marshaller field48Marshaller;


    public RequestBuilderHelper() {
        this.field61Marshaller = Marshaller.createSingleClassMarshaller(Field61.class);
        this.field48Marshaller = Marshaller.createSingleClassMarshaller(Field48.class);
    }

    /**
     * Метод конвертации CSR запроса из FLEX в ISO8583 запрос при взаимодействии с КАПС
     */
    public ClientRequestData createMinaRequestToPosSam(@NonNull RklAttestationInfo request) {
        // A null request fails here with IllegalArgumentException before any field is read; each
        // CSR is checked for null again inside removeWordsFromPEM.
        Assert.notNull(request, "request is empty!");

        KDHDataField requestToSamPos = new KDHDataField();

        // Each CSR arrives as PEM text; the armour lines and line breaks are removed so only the
        // Base64 body remains, which is decoded into the binary CSR bytes the tag carries.
        requestToSamPos.tags.add(new KDHDataField.SslCSR(Base64.decodeBase64(removeWordsFromPEM(request.getCsr_ssl()).getBytes())));
        requestToSamPos.tags.add(new KDHDataField.DeviceCSR(Base64.decodeBase64(removeWordsFromPEM(request.getCsr_rkl()).getBytes())));
        // The root certificate hash arrives as hex text and is converted to bytes.
        requestToSamPos.tags.add(new KDHDataField.X509RootCertHash(HexUtils.fromHex(request.getHashCA())));

        Field61 field61 = new Field61(new Object[]{requestToSamPos});
        FifoBuffer field61Buf = new FifoBuffer();

        ClientRequestData finishRequest;

        try {
            // A marshalling failure is rethrown unchecked, wrapped in the module's runtime
            // exception with the original as its cause.
            this.field61Marshaller.marshall(field61, field61Buf);

            finishRequest = new ClientRequestData(MSG_TYPE, PROCESSING_CODE_REQUEST_EMULATOR_SAM, KDH_DATAFIELD_CODE, field61Buf.toByteArray());
            finishRequest.setIncludeDateTime(true);

        } catch (JumpException e) {
            throw new CahKnoxRuntimeException(e.getMessage(), e);
        }

        // Field 48 is built in steps because the additional serial tag is added only in the
        // long-serial branch below.
        Field48 field48 = new Field48(new Object[]{new Field48.DeviceModel(request.getModel())});
        field48.tags.add(new Field48.DeviceVendor(request.getVendor()));

        //проверка на количество символов требуемое для формирования поля 42
        if (request.getSerialNumber().length() > 15){
            finishRequest.setField(SHORT_SERIAL_NUMBER_CODE, "               ");
            field48.tags.add(new Field48.DeviceAdditionalSerialNumber(request.getSerialNumber()));
        }else {
            finishRequest.setField(SHORT_SERIAL_NUMBER_CODE, request.getSerialNumber());
        }

        FifoBuffer field48Buf = new FifoBuffer();

        try {
            // Field 48 is marshalled only after the serial branch so the additional serial tag is
            // included when present.
            this.field48Marshaller.marshall(field48, field48Buf);
            finishRequest.setField(DEVICE_INFO_CODE, field48Buf.toByteArray());

        } catch (JumpException e) {
            throw new CahKnoxRuntimeException(e.getMessage(), e);
        }
        logger.info("Request to POS-SAM created for SN {}", request.getSerialNumber());
        logger.debug("Request to POS-SAM data: {}", Arrays.toString(finishRequest.getData()));
        return finishRequest;
    }

    /**
     * Метод конвертации Iso8583Message ответа от КАПС в ISO8583 запрос при взаимодействии с КАД
     */
    public ClientRequestData createMinaRequestToCAH(@NonNull Iso8583Message iso8583Message) {

        // Field 61 of the received message is passed through as is, so the KDH payload is
        // forwarded without decoding; the message type stays 1800 and only the processing code
        // changes.
        ClientRequestData finishRequest = new ClientRequestData(MSG_TYPE,
                PROCESSING_CODE_REQUEST_CAH,
                KDH_DATAFIELD_CODE,
                iso8583Message.field61);
        finishRequest.setIncludeDateTime(true);

        finishRequest.setField(DEVICE_INFO_CODE, iso8583Message.field48);
        // The received card acceptor id is reused as field 42 of the new request.
        finishRequest.setField(SHORT_SERIAL_NUMBER_CODE, iso8583Message.cardAcqId);

        return finishRequest;
    }

    /**
     * Метод конвертации Kdh ответа от КАПС в CahCertificates ответ пользователю FLEX
     */
    public CahCertificates createResponseCertificates(@NonNull KDHDataField kdhDataField) {
        List<String> sslCertificates = new ArrayList<>();
        List<String> rklCertificates = new ArrayList<>();

        // Tags other than SSL and device certificates are skipped; each list keeps the order in
        // which its tags appear, and a tag list with neither kind yields two empty arrays.
        for (Object tag : kdhDataField.tags) {
            if (tag instanceof KDHDataField.SslCertificate) {
                sslCertificates.add(x509CertBytesToPEM(((KDHDataField.SslCertificate) tag).certificate));
            } else if (tag instanceof KDHDataField.DeviceCertificate) {
                rklCertificates.add(x509CertBytesToPEM(((KDHDataField.DeviceCertificate) tag).certificate));
            }
        }

        CahCertificates cahCertificates = new CahCertificates();
        cahCertificates.setCert_rkl(rklCertificates.toArray(new String[0]));
        cahCertificates.setCert_ssl(sslCertificates.toArray(new String[0]));

        logger.info("Responce certificates from CAD created");
        return cahCertificates;
    }

    /**
     * Вспомогательный метод преобразования x509 сертификата в PEM сертификат.
     *
     *  @param x509CertBytes байтовый массив распакованного x509 сертификата
     */
    private String x509CertBytesToPEM(byte[] x509CertBytes) {
        // Wraps the Base64 text in certificate armour lines with CRLF endings; the true argument
        // requests chunked, line-wrapped Base64.
        StringBuilder res = new StringBuilder();
        res.append("-----BEGIN CERTIFICATE-----\r\n");
        res.append(new String(Base64.encodeBase64(x509CertBytes, true)));
        res.append("-----END CERTIFICATE-----\r\n");

        return res.toString();
    }

    /**
     * Вспомогательный метод для очистки PEM ключа от лишних строк.
     *
     * @param csrRequest PEM ключ
     */
    private String removeWordsFromPEM(String csrRequest) {
        // Only the certificate request header and footer and CRLF or LF breaks are removed, so
        // spaces or lone carriage returns stay and reach the Base64 decoder; for example
        // "-----BEGIN CERTIFICATE REQUEST-----\nAB\nCD\n-----END CERTIFICATE REQUEST-----" becomes
        // "ABCD".
        Assert.notNull(csrRequest, "csrRequest is empty!!!");
        return csrRequest.replaceAll("-----BEGIN CERTIFICATE REQUEST-----", "")
                .replaceAll("-----END CERTIFICATE REQUEST-----", "")
                .replaceAll("(\r\n|\n)", "");
    }
}
