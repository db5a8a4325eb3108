// Stand-in (stubs/) for the outside library's ISO 8583 request. Its own plain binary form:
// the MTI (2 bytes), then each field as number (2 bytes), length (4 bytes) and bytes.
package com.alterel.tm.common.net.iso8583;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ClientRequestData {

    public static final int PROCESSING_CODE = 3;
    public static final int DATE_TIME = 7;
    public static final int RESPONSE_CODE = 39;
    public static final int ERROR_TEXT = 44;

    private final int msgType;
    private final Map<Integer, byte[]> fields = new TreeMap<>();
    private boolean includeDateTime;

    private ClientRequestData(int msgType) {
        this.msgType = msgType;
    }

    public ClientRequestData(int msgType, int processingCode, int dataFieldCode, byte[] data) {
        this(msgType);
        setField(PROCESSING_CODE, String.valueOf(processingCode));
        setField(dataFieldCode, data);
    }

    public void setIncludeDateTime(boolean includeDateTime) {
        this.includeDateTime = includeDateTime;
    }

    public void setField(int number, String value) {
        setField(number, value.getBytes(StandardCharsets.UTF_8));
    }

    public void setField(int number, byte[] value) {
        fields.put(number, value.clone());
    }

    public byte[] getField(int number) {
        return fields.get(number);
    }

    public String getFieldText(int number) {
        byte[] value = fields.get(number);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public int getMsgType() {
        return msgType;
    }

    public byte[] getData() {
        Map<Integer, byte[]> sent = new TreeMap<>(fields);
        if (includeDateTime)
            sent.putIfAbsent(DATE_TIME, new SimpleDateFormat("MMddHHmmss").format(new Date()).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeShort(msgType);
            for (Map.Entry<Integer, byte[]> field : sent.entrySet()) {
                out.writeShort(field.getKey());
                out.writeInt(field.getValue().length);
                out.write(field.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ClientRequestData parse(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ClientRequestData message = new ClientRequestData(in.readUnsignedShort());
        while (in.available() > 0) {
            int number = in.readUnsignedShort();
            message.fields.put(number, in.readNBytes(in.readInt()));
        }
        return message;
    }
}
