package com.bravetix.updater;

/**
 * Holder for the library's resource IDs.
 */
public final class R {

    private R() {
    }

    public static final class xml {
        public static int lar_update_paths = 0x7f160005;

        private xml() {
        }
    }
}
