// Stand-in (stubs/) for the outside library's marshaller. Its own binary form: Java serialization
// of the field with its tags, read back by unmarshall on the other end.
package ru.logout.jump.binding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ru.logout.jump.JumpException;
import ru.logout.jump.buffer.FifoBuffer;

public class Marshaller {

    private final Class<?> type;

    private Marshaller(Class<?> type) {
        this.type = type;
    }

    public static Marshaller createSingleClassMarshaller(Class<?> type) {
        return new Marshaller(type);
    }

    public void marshall(Object value, FifoBuffer buffer) throws JumpException {
        if (!type.isInstance(value))
            throw new JumpException("Not a " + type.getName() + ": " + value, null);
        try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new JumpException(e.getMessage(), e);
        }
    }

    public Object unmarshall(byte[] data) throws JumpException {
        Object value;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            value = in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new JumpException("Unreadable " + type.getName() + ": " + e.getMessage(), e);
        }
        if (!type.isInstance(value))
            throw new JumpException("Not a " + type.getName() + ": " + value, null);
        return value;
    }
}
