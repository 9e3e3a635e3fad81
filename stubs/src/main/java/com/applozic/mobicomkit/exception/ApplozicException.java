// Stand-in for the Applozic chat SDK: the error the SDK reports to its handlers.
package com.applozic.mobicomkit.exception;

public class ApplozicException extends Exception {

    public ApplozicException(String message) {
        super(message);
    }

    public ApplozicException(String message, Throwable cause) {
        super(message, cause);
    }
}
