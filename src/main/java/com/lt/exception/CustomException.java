package com.lt.exception;

/**
 * A failure the app reports to the user with its message.
 */
public class CustomException extends Exception {
    public CustomException(String message) {
        super(message);
    }
}
