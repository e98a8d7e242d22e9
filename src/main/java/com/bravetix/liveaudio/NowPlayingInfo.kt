/*
 * Turns a loosely typed map into now-playing metadata, converting seconds to milliseconds and
 * letting a live-call flag choose the default title.
 */
package com.bravetix.liveaudio

/** Now-playing metadata parsed from a loosely typed map. */
internal data class NowPlayingInfo(
    val title: String,
    val artist: String,
    val durationMs: Long,
    val elapsedMs: Long,
    val rate: Float,
    val isLiveCall: Boolean
) {
    companion object {
        /**
         * Non-strings and blank text count as missing.
         */
        private fun parseText(map: Map<String, Any?>, key: String): String? =
            (map[key] as? String)?.trim()?.takeIf { it.isNotEmpty() }

        /**
         * Non-numbers, NaN and infinities fall back to the default; negatives become 0.
         */
        private fun parseNumber(map: Map<String, Any?>, key: String, default: Double = 0.0): Double =
            (map[key] as? Number)?.toDouble()
                ?.takeIf { it.isFinite() }
                ?.coerceAtLeast(0.0)
                ?: default

        fun parse(info: Map<String, Any?>): NowPlayingInfo {
            // Only a Boolean true sets live; the string "true" does not.
            val live = info["isLiveCall"] == true
            val durationSeconds = parseNumber(info, "duration")
            val elapsedSeconds = parseNumber(info, "elapsed")
            // For example, duration 2.5 gives 2500 ms; toLong drops any fraction of a millisecond.
            val durationMs = (durationSeconds * 1000.0).toLong()
            val requestedElapsedMs = (elapsedSeconds * 1000.0).toLong()
            // Elapsed is clamped only when duration is positive: elapsed 3 with duration 2.5 gives
            // 2500. rate defaults to 1 and is capped at Float.MAX_VALUE before narrowing.
            return NowPlayingInfo(
                title = parseText(info, "title") ?: if (live) "Lar Live" else "Голосовое сообщение",
                artist = parseText(info, "artist") ?: "Lar",
                durationMs = durationMs,
                elapsedMs = if (durationMs > 0) requestedElapsedMs.coerceAtMost(durationMs) else requestedElapsedMs,
                rate = parseNumber(info, "rate", 1.0).coerceAtMost(Float.MAX_VALUE.toDouble()).toFloat(),
                isLiveCall = live
            )
        }
    }
}
