// Stand-in (stubs/) for the outside library's ISO 8583 message: the fields of a device's answer.
package com.alterel.tm.common.iso;

public class Iso8583Message {

    public byte[] field61;
    public byte[] field48;
    public String cardAcqId; // field 42
}
