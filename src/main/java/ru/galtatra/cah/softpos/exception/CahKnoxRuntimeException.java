/*
 * Unchecked exception that keeps the underlying cause.
 */
package ru.galtatra.cah.softpos.exception;

public class CahKnoxRuntimeException extends RuntimeException {

    public CahKnoxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
