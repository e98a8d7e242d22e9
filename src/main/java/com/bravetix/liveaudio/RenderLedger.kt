package com.bravetix.liveaudio

/** Tracks the highest render id accepted so far. */
internal class RenderLedger {
    private var highest = 0

    /**
     * Lower or repeated ids leave the value unchanged; flush() reads it without resetting.
     */
    fun accept(id: Int) {
        highest = maxOf(highest, id)
    }

    fun flush(): Int = highest
}
