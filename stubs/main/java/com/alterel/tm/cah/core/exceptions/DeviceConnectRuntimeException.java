// Stand-in (stubs/) for the outside library's exception: the exchange with a device failed.
package com.alterel.tm.cah.core.exceptions;

public class DeviceConnectRuntimeException extends RuntimeException {

    public DeviceConnectRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
