// Stand-in for the old MoPub SDK's MoPubErrorCode: why an ad failed to load.
package com.mopub.mobileads;

/**
 * Lacks the SDK's other codes, such as NO_FILL.
 */
public enum MoPubErrorCode {
    SERVER_ERROR,
    CANCELLED
}
