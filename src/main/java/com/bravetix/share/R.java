package com.bravetix.share;

/**
 * Holder for the library's resource IDs.
 */
public final class R {

    private R() {
    }
}
