// Stand-in for androidx.core's FileProvider (androidx.core is not served here). It serves files under
// the roots that the provider's android.support.FILE_PROVIDER_PATHS meta-data names, as
// content://AUTHORITY/NAME/relative-path.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import org.xmlpull.v1.XmlPullParser

open class FileProvider : ContentProvider() {
  companion object {
    private fun roots(context: Context, authority: String): Map<String, File> {
      val info = requireNotNull(context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)) {
        "No provider for $authority"
      }
      val parser = requireNotNull(info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")) {
        "Missing android.support.FILE_PROVIDER_PATHS meta-data"
      }
      val roots = mutableMapOf<String, File>()
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.eventType != XmlPullParser.START_TAG) continue
        // Only cache-path and files-path are read here. The other kinds, which androidx
        // FileProvider maps to further roots, are skipped.
        val base = when (parser.name) {
          "cache-path" -> context.cacheDir
          "files-path" -> context.filesDir
          else -> continue
        }
        roots[parser.getAttributeValue(null, "name")] = File(base, parser.getAttributeValue(null, "path").orEmpty()).canonicalFile
      }
      return roots
    }

    private fun File.inside(root: File) = path.startsWith(root.path + File.separator)

    @JvmStatic
    fun getUriForFile(context: Context, authority: String, file: File): Uri {
      val path = file.canonicalFile
      // Takes the first root that contains the file, whereas androidx picks the most specific,
      // longest matching root.
      val (name, root) = roots(context, authority).entries.firstOrNull { path.inside(it.value) }
        ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
      return Uri.Builder().scheme("content").authority(authority).appendPath(name)
        .appendEncodedPath(Uri.encode(path.path.substring(root.path.length + 1), "/")).build()
    }
  }

  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
    val root = roots(requireNotNull(context), uri.authority.orEmpty())[uri.pathSegments.firstOrNull()]
      ?: throw FileNotFoundException("No root for $uri")
    val file = File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile
    if (!file.inside(root)) throw SecurityException("Outside the configured root: $uri")
    // Always opens read-only and ignores mode, unlike androidx, which opens the file in the
    // requested mode.
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
  }

  override fun onCreate() = true

  override fun getType(uri: Uri): String? = null

  override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()
}
