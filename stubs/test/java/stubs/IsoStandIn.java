// Stand-in server base (stubs/, tests and the README's stand-in command only): a MINA TCP server on
// loopback that answers each framed ISO 8583 request of its one MTI and processing code.
package stubs;

import com.alterel.tm.common.net.iso8583.ClientRequestData;
import com.alterel.tm.common.net.iso8583.FrameCodecFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import ru.galtatra.cah.softpos.intergration.services.RequestBuilderHelper;

public abstract class IsoStandIn {

    private final int processingCode;
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    private InetSocketAddress address;

    protected IsoStandIn(int processingCode) {
        this.processingCode = processingCode;
        acceptor.setReuseAddress(true);
        acceptor.getFilterChain().addLast("frames", new ProtocolCodecFilter(new FrameCodecFactory()));
        acceptor.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                session.write(answerOrError((byte[]) message).getData());
            }
        });
    }

    /** Binds to the loopback port (0: any free one) and returns it. */
    public int start(int port) throws IOException {
        address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        acceptor.bind(address);
        address = (InetSocketAddress) acceptor.getLocalAddress();
        return address.getPort();
    }

    public void stop() {
        acceptor.unbind();
    }

    /** Binds again to the port of the last start. */
    public void restart() throws IOException {
        acceptor.bind(address);
    }

    private ClientRequestData answerOrError(byte[] data) {
        ClientRequestData answer;
        try {
            ClientRequestData request = ClientRequestData.parse(data);
            if (request.getMsgType() != RequestBuilderHelper.MSG_TYPE
                    || !String.valueOf(processingCode).equals(request.getFieldText(ClientRequestData.PROCESSING_CODE)))
                throw new IllegalArgumentException("not a " + RequestBuilderHelper.MSG_TYPE + "/" + processingCode + " request");
            answer = answer(request);
            answer.setField(ClientRequestData.RESPONSE_CODE, "00");
        } catch (Exception e) {
            answer = new ClientRequestData(RequestBuilderHelper.MSG_TYPE + 10, processingCode, ClientRequestData.ERROR_TEXT,
                    String.valueOf(e.getMessage()).getBytes());
            answer.setField(ClientRequestData.RESPONSE_CODE, "96");
        }
        return answer;
    }

    /** The answer's fields but the response code, which the base sets. */
    protected abstract ClientRequestData answer(ClientRequestData request) throws Exception;
}
