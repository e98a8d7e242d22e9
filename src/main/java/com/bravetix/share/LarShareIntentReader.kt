/*
 * Turns an Android share intent into a map. Text and subject go through
 * LarShareExtractor.textPayload, and each streamed URI is copied into a cache subfolder and
 * described by uri, name, mime and size. Copying rejects other schemes, providers owned by the
 * app's own uid, and paths or descriptors under the app's data, files, cache or no-backup
 * directories.
 */
package com.bravetix.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.system.Os
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

object LarShareIntentReader {
  const val CONSUMED = "com.bravetix.share.CONSUMED"

  fun isShare(intent: Intent): Boolean =
      intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE

  fun extract(context: Context, intent: Intent): MutableMap<String, Any?> {
    val map = LarShareExtractor.textPayload(
      intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString(),
      intent.getStringExtra(Intent.EXTRA_SUBJECT))
    // Multi-sends keep only the first 12 URIs; a missing list or a single send without a stream
    // gives no files.
    val uris: List<Uri> = if (intent.action == Intent.ACTION_SEND_MULTIPLE)
      intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
          ?.take(12) ?: emptyList()
    else listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    map["files"] = uris.map { uri ->
      try {
        copy(context, uri, intent.type)
      } catch (e: Exception) {
        // Any exception from copy becomes this placeholder, so one unreadable stream does not drop
        // the text or the other files.
        mapOf("uri" to "unreadable://shared",
            "name" to LarShareExtractor.sanitizeFileName(uri.lastPathSegment))
      }
    }
    return map
  }

  internal fun copy(context: Context, uri: Uri, fallbackMime: String?): Map<String, Any?> {
    // Directories of this app that shared content must never be read from.
    val privateRoots = listOf(
      File(context.applicationInfo.dataDir),
      context.filesDir,
      context.cacheDir,
      context.noBackupFilesDir,
    )
    require(uri.scheme == "content" || uri.scheme == "file") { "Unsupported URI" }

    if (uri.scheme == "file") {
      require(!LarShareExtractor.isForbiddenInternalPath(File(requireNotNull(uri.path)), privateRoots)) {
        "Private path"
      }
    }
    if (uri.scheme == "content") {
      val provider = context.packageManager.resolveContentProvider(uri.authority.orEmpty(), 0)
      // A null provider also fails, so authorities that do not resolve are rejected along with the
      // app's own.
      require(provider != null && provider.applicationInfo.uid != context.applicationInfo.uid) {
        "Own provider"
      }
    }

    val resolver = context.contentResolver
    var name = LarShareExtractor.sanitizeFileName(uri.lastPathSegment)
    if (uri.scheme == "content") {
      resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) name = LarShareExtractor.sanitizeFileName(cursor.getString(0))
      }
    }

    val dir = File(context.cacheDir, "lar-shared").also { it.mkdirs() }
    // The random UUID prefix keeps repeated shares with the same name from overwriting each other.
    val out = File(dir, "${UUID.randomUUID()}-$name")
    try {
      val descriptor = requireNotNull(resolver.openFileDescriptor(uri, "r"))
      val size = ParcelFileDescriptor.AutoCloseInputStream(descriptor).use { input ->
        // Resolve the real file behind the opened descriptor and reject private app files.
        val target = Os.readlink("/proc/self/fd/${descriptor.fd}")
        if (target.startsWith('/')) {
          require(!LarShareExtractor.isForbiddenInternalPath(
              File(target.removeSuffix(" (deleted)")), privateRoots)) { "Private descriptor" }
        }
        FileOutputStream(out).use { output -> LarShareExtractor.copyBounded(input, output) }
      }
      return mapOf(
        "uri" to Uri.fromFile(out).toString(),
        "name" to name,
        "mime" to (resolver.getType(uri) ?: fallbackMime ?: "application/octet-stream"),
        "size" to size,
      )
    } catch (e: Exception) {
      // Removes the partial copy before rethrowing.
      out.delete()
      throw e
    }
  }
}
