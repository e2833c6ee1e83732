package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: the sign-in service is not
 * available here; reported when the user cancels a feed dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
