/*
 * Gates capture slots per session. start bumps the epoch and resets the counter, and stop closes
 * the window. reserve hands out increasing ids only for the current epoch, with at most 16
 * unacknowledged, and ack frees one.
 */
package com.bravetix.liveaudio

internal class CaptureWindow {
    private var active = false
    var epoch = 0
        private set
    private var seq = 0
    private val pending = linkedSetOf<Int>()

    @Synchronized
    fun start(): Int {
        pending.clear()
        seq = 0
        active = true
        return ++epoch
    }

    @Synchronized
    fun stop() {
        active = false
        pending.clear()
    }

    /** Reserves an ordered capture slot. The id is assigned only after admission. */
    @Synchronized
    fun reserve(token: Int): Int? {
        if (!active || token != epoch || pending.size >= 16) return null
        return (++seq).also { pending.add(it) }
    }

    @Synchronized
    fun ack(token: Int, id: Int) {
        if (token == epoch) pending.remove(id)
    }
}
