package com.facebook;

/**
 * Stand-in for the Facebook SDK's LoggingBehavior: the sign-in service is not available here; the
 * kinds of SDK logging the app can switch on.
 */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
