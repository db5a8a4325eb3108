// Stand-in (stubs/) for the outside library's byte buffer: what is written is read back in order.
package ru.logout.jump.buffer;

import java.io.ByteArrayOutputStream;

public class FifoBuffer extends ByteArrayOutputStream {
}
