package com.facebook;

/**
 * Stand-in for the Facebook SDK (sign-in and share service): the error a screen replied with.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
