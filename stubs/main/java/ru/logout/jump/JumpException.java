// Stand-in (stubs/) for the outside library's binding error.
package ru.logout.jump;

public class JumpException extends Exception {

    public JumpException(String message, Throwable cause) {
        super(message, cause);
    }
}
