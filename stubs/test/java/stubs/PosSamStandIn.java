// POS-SAM stand-in (stubs/): a device, not rebuilt. It answers a 1800/997900 request by handing on
// its fields 61 (the CSRs), 48 and 42, so CAH receives the CSRs.
package stubs;

import com.alterel.tm.common.net.iso8583.ClientRequestData;

import ru.galtatra.cah.softpos.intergration.services.RequestBuilderHelper;

public class PosSamStandIn extends IsoStandIn {

    public PosSamStandIn() {
        super(RequestBuilderHelper.PROCESSING_CODE_REQUEST_EMULATOR_SAM);
    }

    @Override
    protected ClientRequestData answer(ClientRequestData request) {
        ClientRequestData answer = new ClientRequestData(1810, RequestBuilderHelper.PROCESSING_CODE_REQUEST_EMULATOR_SAM,
                RequestBuilderHelper.KDH_DATAFIELD_CODE, request.getField(RequestBuilderHelper.KDH_DATAFIELD_CODE));
        answer.setField(RequestBuilderHelper.DEVICE_INFO_CODE, request.getField(RequestBuilderHelper.DEVICE_INFO_CODE));
        answer.setField(RequestBuilderHelper.SHORT_SERIAL_NUMBER_CODE, request.getField(RequestBuilderHelper.SHORT_SERIAL_NUMBER_CODE));
        return answer;
    }
}
