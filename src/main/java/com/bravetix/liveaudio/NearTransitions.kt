package com.bravetix.liveaudio

internal class NearTransitions {
    private var last: Boolean? = null

    /** Returns true once when entering near range and false once when leaving it. */
    fun update(distance: Float, range: Float): Boolean? {
        // The sensor range is capped at 5, and a non-positive range falls back to 1. A range of 8
        // counts as near below 5.
        val effectiveMaximum = if (range > 0f) minOf(range, 5f) else 1f
        val near = distance < effectiveMaximum
        // Repeated readings on the same side return null, so only transitions are reported.
        if (near == last) return null
        last = near
        return near
    }
}
