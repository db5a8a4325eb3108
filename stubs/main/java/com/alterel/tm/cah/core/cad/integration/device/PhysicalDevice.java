// Stand-in (stubs/) for the outside library's device connection: one MINA TCP connection to a device
// (POS-SAM, CAH), a request written as a frame and its answer read back.
package com.alterel.tm.cah.core.cad.integration.device;

import com.alterel.tm.cah.core.exceptions.DeviceConnectRuntimeException;
import com.alterel.tm.common.iso.Field61;
import com.alterel.tm.common.iso.Iso8583Message;
import com.alterel.tm.common.kdh.KDHDataField;
import com.alterel.tm.common.net.iso8583.ClientRequestData;
import com.alterel.tm.common.net.iso8583.FrameCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import ru.logout.jump.JumpException;
import ru.logout.jump.binding.Marshaller;

public class PhysicalDevice {

    private final String host;
    private final int port;
    private int deviceRequestTimeout;
    private int deviceResponseTimeout;
    private NioSocketConnector connector;

    public PhysicalDevice(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setDeviceRequestTimeout(int deviceRequestTimeout) {
        this.deviceRequestTimeout = deviceRequestTimeout;
    }

    public void setDeviceResponseTimeout(int deviceResponseTimeout) {
        this.deviceResponseTimeout = deviceResponseTimeout;
    }

    public void initPhysicalDevice() {
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(deviceRequestTimeout);
        connector.getFilterChain().addLast("frames", new ProtocolCodecFilter(new FrameCodecFactory()));
        connector.getSessionConfig().setUseReadOperation(true);
        connector.setHandler(new IoHandlerAdapter());
    }

    /**
     * Throws RuntimeIoException when the device cannot be reached.
     */
    public IoSession connectAndGetSession() {
        ConnectFuture connect = connector.connect(new InetSocketAddress(host, port));
        connect.awaitUninterruptibly();
        return connect.getSession();
    }

    public Iso8583Message sendISO8583Request(ClientRequestData request, IoSession session) throws IOException {
        ClientRequestData answer = exchange(request, session);
        Iso8583Message message = new Iso8583Message();
        message.field61 = answer.getField(61);
        message.field48 = answer.getField(48);
        message.cardAcqId = answer.getFieldText(42);
        return message;
    }

    public KDHDataField sendKDHDataFieldRequest(ClientRequestData request, IoSession session) throws IOException, JumpException {
        byte[] field61 = exchange(request, session).getField(61);
        Field61 kdh = (Field61) Marshaller.createSingleClassMarshaller(Field61.class).unmarshall(field61);
        return (KDHDataField) kdh.tags.get(0);
    }

    private ClientRequestData exchange(ClientRequestData request, IoSession session) throws IOException {
        if (!session.write(request.getData()).awaitUninterruptibly(deviceRequestTimeout))
            throw new DeviceConnectRuntimeException("Request not sent in " + deviceRequestTimeout + " ms", null);
        ReadFuture read = session.read();
        if (!read.awaitUninterruptibly(deviceResponseTimeout))
            throw new DeviceConnectRuntimeException("No answer in " + deviceResponseTimeout + " ms", null);
        if (!(read.getMessage() instanceof byte[]))
            throw new DeviceConnectRuntimeException("Connection closed without an answer", null);
        ClientRequestData answer = ClientRequestData.parse((byte[]) read.getMessage());
        String responseCode = answer.getFieldText(ClientRequestData.RESPONSE_CODE);
        if (!"00".equals(responseCode))
            throw new DeviceConnectRuntimeException("Device answered " + responseCode + ": "
                    + answer.getFieldText(ClientRequestData.ERROR_TEXT), null);
        return answer;
    }

    public void shutdownPhysicaCad() {
        if (connector != null)
            connector.dispose();
    }
}
