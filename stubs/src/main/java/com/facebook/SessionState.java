package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: the sign-in service is not available here; the
 * states a stand-in Session goes through.
 */
public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
