package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: the sign-in service is not available here;
 * the error a feed dialog or session reports.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
