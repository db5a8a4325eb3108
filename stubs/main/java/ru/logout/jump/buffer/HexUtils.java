// Stand-in (stubs/) for the outside library's hex conversion.
package ru.logout.jump.buffer;

import java.util.HexFormat;

public class HexUtils {

    public static byte[] fromHex(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
