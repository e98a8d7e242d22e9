/*
 * Checks an update APK URL against one fixed HTTPS download location, then streams the file to an
 * output while computing its SHA-256 and enforcing size and time limits. Bytes are written as they
 * arrive, so the output holds data even when the final checksum check fails.
 */
package com.bravetix.updater

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object UpdateIntegrity {
    fun validateUrl(value: String): URL {
        val url = URL(value)
        require(
            url.protocol == "https" &&
                url.host == "app.example" &&
                url.userInfo == null &&
                (url.port == -1 || url.port == 443) &&
                url.ref == null &&
                url.path.startsWith("/download/") &&
                url.path.endsWith(".apk")
        ) { "Invalid APK URL" }
        return url
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun copyVerified(input: InputStream, output: OutputStream, expected: String) {
        require(expected.matches(Regex("[a-fA-F0-9]{64}"))) { "Invalid checksum" }
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(64 * 1024)
        var total = 0L
        // The whole download has to finish within ten minutes.
        val deadline = System.nanoTime() + 10 * 60 * 1_000_000_000L
        // The deadline is checked only between reads, so one blocking read can run past it.
        while (System.nanoTime() < deadline) {
            val read = input.read(buffer)
            if (read < 0) {
                // Masking keeps each byte in 0..255, so -1 formats as "ff" rather than a negative
                // number.
                val actual = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
                require(actual.equals(expected, ignoreCase = true)) { "APK checksum mismatch" }
                return
            }
            total += read
            // The 300 MiB cap is checked before the chunk is hashed or written.
            require(total <= 300L * 1024L * 1024L) { "APK too large" }
            digest.update(buffer, 0, read)
            output.write(buffer, 0, read)
        }
        throw IllegalArgumentException("Download timeout")
    }
}
