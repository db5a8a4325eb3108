// POS-SAM stand-in (stubs/): a device, not rebuilt. It answers a 1800/997900 request by handing on
// its fields 61 (the CSRs), 48 and 42, so CAH receives the CSRs.
package stubs;

import com.alterel.tm.common.net.iso8583.ClientRequestData;

public class PosSamStandIn extends IsoStandIn {

    public PosSamStandIn() {
        super(997900);
    }

    @Override
    protected ClientRequestData answer(ClientRequestData request) {
        ClientRequestData answer = new ClientRequestData(1810, 997900, 61, request.getField(61));
        answer.setField(48, request.getField(48));
        answer.setField(42, request.getField(42));
        return answer;
    }
}
