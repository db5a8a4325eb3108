/*
 * Checks where RequestBuilderHelper.createMinaRequestToPosSam puts the serial number: a
 * 15-character serial goes into field SHORT_SERIAL_NUMBER_CODE with no extra tag, while a longer
 * one leaves that field as 15 spaces and travels whole as a DeviceAdditionalSerialNumber tag in
 * the Field48 under DEVICE_INFO_CODE. The built request is parsed back with
 * ClientRequestData.parse, so the checks run on the encoded bytes.
 */
package ru.galtatra.cah.softpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alterel.tm.common.iso.Field48;
import com.alterel.tm.common.net.iso8583.ClientRequestData;

import org.junit.jupiter.api.Test;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.intergration.services.RequestBuilderHelper;
import ru.logout.jump.binding.Marshaller;

class RequestBuilderHelperTest {

    /**
     * Built directly, without a Spring context.
     */
    private final RequestBuilderHelper helper = new RequestBuilderHelper();

    @Test
    void serialNumberOver15CharactersGoesToField48AndLeavesField42Blank() throws Exception {
        // "R58M12345678901234" is 18 characters, 3 more than the field's 15.
        ClientRequestData longSerial = ClientRequestData.parse(helper.createMinaRequestToPosSam(request("R58M12345678901234")).getData());
        assertEquals("               ", longSerial.getFieldText(RequestBuilderHelper.SHORT_SERIAL_NUMBER_CODE));
        assertTrue(field48(longSerial).tags.stream().anyMatch(tag -> tag instanceof Field48.DeviceAdditionalSerialNumber
                && ((Field48.DeviceAdditionalSerialNumber) tag).serialNumber.equals("R58M12345678901234")));

        // "R58M12345678901" is exactly 15 characters, which still fits.
        ClientRequestData shortSerial = ClientRequestData.parse(helper.createMinaRequestToPosSam(request("R58M12345678901")).getData());
        assertEquals("R58M12345678901", shortSerial.getFieldText(RequestBuilderHelper.SHORT_SERIAL_NUMBER_CODE));
        assertFalse(field48(shortSerial).tags.stream().anyMatch(tag -> tag instanceof Field48.DeviceAdditionalSerialNumber));
    }

    private static Field48 field48(ClientRequestData request) throws Exception {
        // The field's raw bytes are decoded with the binding Marshaller into Field48, whose tags
        // list the assertions search.
        return (Field48) Marshaller.createSingleClassMarshaller(Field48.class).unmarshall(request.getField(RequestBuilderHelper.DEVICE_INFO_CODE));
    }

    /**
     * One CSR is PEM-wrapped and the other bare Base64; the builder throws on neither.
     */
    private static RklAttestationInfo request(String serialNumber) {
        RklAttestationInfo request = new RklAttestationInfo();
        request.setSerialNumber(serialNumber);
        request.setModel("SM-A515F");
        request.setVendor("samsung");
        request.setHashCA("00ff");
        request.setCsr_ssl("-----BEGIN CERTIFICATE REQUEST-----\nAAEC\n-----END CERTIFICATE REQUEST-----\n");
        request.setCsr_rkl("AwQF");
        return request;
    }
}
