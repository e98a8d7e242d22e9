/*
 * Exposes an Expo async function "install" that downloads an APK, checks it and hands it to the
 * system installer. Calls run one at a time under a mutex. On API 26+ without permission to
 * install unknown apps, it opens that settings screen and returns "permission_required" without
 * downloading. Otherwise it streams the file through UpdateIntegrity.copyVerified with the
 * expected hash into a cache directory. It then checks that the APK's package and version code
 * match before opening the installer and returning "installer_opened".
 */
package com.bravetix.updater

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LarUpdaterModule : Module() {
  /**
   * Serializes installs so one call cannot wipe or rename files another call is still writing in
   * the shared cache directory.
   */
  private val mutex = Mutex()
  override fun definition() = ModuleDefinition {
    Name("LarUpdater")
    AsyncFunction("install") Coroutine { url: String, sha256: String, build: Int ->
      mutex.withLock {
        val context = requireNotNull(appContext.reactContext)
        val downloadUrl = UpdateIntegrity.validateUrl(url)
        // The hash must be exactly 64 hex characters and the build must be positive; otherwise
        // require throws and the call fails.
        require(sha256.matches(Regex("[a-fA-F0-9]{64}")) && build > 0)
        // The caller must invoke install again once the user has granted the permission.
        if (Build.VERSION.SDK_INT >= 26 && !context.packageManager.canRequestPackageInstalls()) {
          withContext(Dispatchers.Main) {
            context.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
          }
          return@Coroutine "permission_required"
        }
        val apk = withContext(Dispatchers.IO) {
          // Deletes every file left by earlier attempts before downloading.
          val dir = File(context.cacheDir, "lar-updates"); dir.mkdirs(); dir.listFiles()?.forEach { it.delete() }
          val temp = File(dir, "update.part"); val final = File(dir, "update.apk")
          // Redirects are not followed, so any 3xx reply fails the 200 check below.
          val connection = (downloadUrl.openConnection() as HttpURLConnection).apply { connectTimeout = 10_000; readTimeout = 15_000; instanceFollowRedirects = false }
          try {
            require(connection.responseCode == 200) { "APK HTTP failure" }
            connection.inputStream.use { input -> temp.outputStream().use { output -> UpdateIntegrity.copyVerified(input, output, sha256) } }
            val archive = requireNotNull(context.packageManager.getPackageArchiveInfo(temp.absolutePath, 0)) { "Invalid APK" }
            val installed = context.packageManager.getPackageInfo(context.packageName, 0)
            // Example: archive 42, announced build 42, installed 41 passes; installed 42 throws.
            val aCode = if (Build.VERSION.SDK_INT >= 28) archive.longVersionCode else archive.versionCode.toLong()
            val iCode = if (Build.VERSION.SDK_INT >= 28) installed.longVersionCode else installed.versionCode.toLong()
            // Only accept the expected package at the announced build, and only as an upgrade
            if (archive.packageName != context.packageName || aCode != build.toLong() || aCode <= iCode) throw IllegalArgumentException("APK package/version mismatch")
            // The final name exists only after every check passes; finally removes the partial
            // file on any failure.
            if (!temp.renameTo(final)) throw IllegalArgumentException("Cannot stage APK")
            final
          } finally { connection.disconnect(); temp.delete() }
        }
        withContext(Dispatchers.Main) {
          val uri = FileProvider.getUriForFile(context, "${context.packageName}.larupdater", apk)
          context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        "installer_opened"
      }
    }
  }
}
