package com.bravetix.liveaudio

import android.net.Uri
import java.io.File

/** Body of describeBackgroundFile(uri), for a file:// URI or an absolute path. */
internal class DescribeBackgroundFileFunction : (String) -> Map<String, Any?> {
  override fun invoke(uri: String): Map<String, Any?> {
    val parsed = Uri.parse(uri)
    require(parsed.scheme == "file" || (parsed.scheme == null && uri.startsWith("/"))) { "Unsupported URI" }
    val file = File(requireNotNull(parsed.path))
    // A missing file has length 0.
    return mapOf("uri" to Uri.fromFile(file).toString(), "name" to file.name, "size" to file.length(), "exists" to file.exists())
  }
}
