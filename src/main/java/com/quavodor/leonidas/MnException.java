package com.quavodor.leonidas;

/**
 * This checked exception is raised for blank keys or too many tokens. Quavodor catches it and
 * returns null, so it never reaches library callers.
 */
public class MnException extends Exception {

    public MnException() {
        super();
    }

    public MnException(String message) {
        super(message);
    }

    public MnException(String message, Throwable cause) {
        super(message, cause);
    }

    public MnException(Throwable cause) {
        super(cause);
    }

    protected MnException(String message, Throwable cause, boolean enableSuppression,
                          boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
