// Stand-in for Facebook SDK 3's SessionState.
package com.facebook;

/**
 * Lacks the SDK's OPENING and CLOSED states.
 */
public enum SessionState {
    CREATED,
    OPENED
}
