/*
 * Holds helpers for building share payloads. sanitizeFileName reduces a supplied name to one
 * non-blank path segment, isForbiddenInternalPath tests whether a file lies under given roots, and
 * copyBounded streams bytes up to a cap. textPayload and dragPayload build a map with id, text,
 * url, subject and files keys, and dragPayload adds one entry per index through a caller-supplied
 * copy callback.
 */
package com.bravetix.share

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/** Input sanitizing and payload building for shared content. */
object LarShareExtractor {
    const val MAX_BYTES = 67108836L

    /**
     * Example: "..\\dir\\a:b.txt" becomes "a_b.txt". Null, blank, "." or ".." fall back to
     * "attachment.bin", and names are cut to 180 characters.
     */
    fun sanitizeFileName(value: String?): String =
        (value ?: "")
            .replace('\\', '/')
            .substringAfterLast('/')
            .trim()
            .replace("[\\p{Cntrl}/\\\\:]".toRegex(), "_")
            .take(180)
            .takeIf { it.isNotBlank() && it != "." && it != ".." }
            ?: "attachment.bin"

    fun isForbiddenInternalPath(file: File, roots: List<File>): Boolean {
        try {
            val path = file.canonicalPath
            // The file path is resolved first, so an unresolvable file counts as forbidden even
            // when there are no roots.
            if (roots.isEmpty()) return false
            return roots.any { root ->
                val rootPath = root.canonicalPath
                // Matching on the separator keeps "/data/app2" from counting as inside root
                // "/data/app".
                path == rootPath || path.startsWith(rootPath + File.separator)
            }
        } catch (_: IOException) {
            // Any failure to resolve a path is treated as forbidden.
            return true
        }
    }

    @Throws(IOException::class)
    fun copyBounded(
        input: InputStream,
        output: OutputStream,
        limit: Long = MAX_BYTES,
    ): Long {
        require(limit in 0..MAX_BYTES)
        val buffer = ByteArray(64 * 1024)
        var total = 0L
        while (true) {
            // Each read asks for at most one byte past the remaining allowance, so going over is
            // caught without a full extra buffer; e.g. limit 10, total 0 gives wanted 11.
            val wanted = minOf(buffer.size.toLong(), limit - total + 1L).toInt()
            val read = input.read(buffer, 0, wanted)
            if (read < 0) return total
            if (read != 0) {
                total += read
                // The over-limit chunk is never written, but earlier chunks already are.
                if (total > limit) throw IOException("Share exceeds media size limit")
                output.write(buffer, 0, read)
            }
        }
    }

    fun textPayload(text: String?, subject: String?): MutableMap<String, Any?> {
        val payload = mutableMapOf<String, Any?>("id" to UUID.randomUUID().toString())
        text?.trim()?.takeIf { it.isNotEmpty() }?.let {
            payload["text"] = it
            // url is set only when the whole trimmed text is a single http or https link without
            // whitespace.
            if (it.matches(Regex("https?://\\S+"))) payload["url"] = it
        }
        subject?.trim()?.takeIf { it.isNotEmpty() }?.let { payload["subject"] = it }
        return payload
    }

    fun dragPayload(
        texts: List<String>,
        copyAt: (Int) -> Map<String, Any?>?,
    ): Map<String, Any?> {
        val limited = texts.take(12)
        return textPayload(
            limited.map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n"),
            null,
        ).apply {
            // Null results from copyAt are dropped, so files can hold fewer entries than texts.
            put("files", limited.indices.mapNotNull(copyAt))
        }
    }
}
