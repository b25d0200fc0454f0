// Stand-in for Facebook SDK 3's HttpMethod.
package com.facebook;

/**
 * Lacks the SDK's DELETE.
 */
public enum HttpMethod {
    GET,
    POST
}
