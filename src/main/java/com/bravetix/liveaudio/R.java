package com.bravetix.liveaudio;

/**
 * Holder for the library's resource IDs.
 */
public final class R {

    private R() {
    }
}
