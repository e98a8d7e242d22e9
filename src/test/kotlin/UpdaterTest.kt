/*
 * Checks the updater module's install flow against a local HTTPS server that answers for
 * app.example. Without the permission to install packages, the module must open the
 * unknown-sources settings and answer permission_required. With the permission, the download must
 * match the given SHA-256 and be an APK of com.bravetix.app at the expected version code before
 * the installer is opened through a content URI. Every rejected download must leave the
 * lar-updates cache folder empty, and URLs on other hosts are refused.
 */
import android.content.Intent
import android.provider.Settings
import com.bravetix.updater.LarUpdaterModule
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdaterTest : ModuleTest("LarUpdater") {
  private val url = "https://app.example/download/lar-2.apk"

  @Before
  fun load() = host.attach(LarUpdaterModule())

  /** An APK that aapt packages from a bare manifest. */
  private fun apk(pkg: String, versionCode: Int): ByteArray {
    val dir = Files.createTempDirectory("apk").toFile()
    File(dir, "AndroidManifest.xml").writeText(
      """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg" android:versionCode="$versionCode"/>""",
    )
    // Packages only the manifest against the framework resources, so the APK carries just the
    // package name and the versionCode that the module compares.
    ProcessBuilder("aapt", "package", "-M", "$dir/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "$dir/x.apk")
      .inheritIO().start().waitFor()
    return File(dir, "x.apk").readBytes()
  }

  /**
   * Lowercase hex with two digits per byte gives 64 characters, the same length as the
   * a.repeat(64) hash used in the permission test.
   */
  private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

  /** app.example resolves to this machine (see the hosts file in surefire's argLine); its certificate is trusted here. */
  private fun serve(vararg apks: ByteArray): MockWebServer {
    val certificate = HeldCertificate.Builder().addSubjectAlternativeName("app.example").build()
    val server = MockWebServer()
    server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory())
    // Responses are queued in order, one per download, so each install call takes the next body.
    apks.forEach { server.enqueue(MockResponse.Builder().body(Buffer().write(it)).build()) }
    // Port 443 is used because the test URLs name no port, so the HTTPS default applies.
    server.start(InetAddress.getLoopbackAddress(), 443)
    // This is process-wide: later HttpsURLConnections in this JVM trust only this generated
    // certificate.
    HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
    return server
  }

  @Test
  fun installAsksForThePermissionFirst() {
    shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
    // A well-formed but wrong hash and no running server still give permission_required, so the
    // permission gate must come before any download.
    assertEquals("permission_required", call("install", url, "a".repeat(64), 2))
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
  }

  @Test
  fun verifiedUpgradeOpensTheInstaller() {
    shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    val apk = apk("com.bravetix.app", 2)
    // use closes the server once the call has returned.
    serve(apk).use { assertEquals("installer_opened", call("install", url, sha256(apk), 2)) }
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW to "content://com.bravetix.app.larupdater/lar_updates/update.apk", intent.action to intent.data.toString())
    // Reading the file back through the content resolver shows that the staged file is exactly the
    // verified download.
    assertEquals(sha256(apk), sha256(app.contentResolver.openInputStream(intent.data!!)!!.readBytes()))
  }

  @Test
  fun mismatchedApksAreRejectedAndNothingStaysStaged() {
    shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    val other = apk("org.example.other", 2)
    val current = apk("com.bravetix.app", 1)
    // Three responses for three calls. The first call gets the right package at version 2 but is
    // given other's hash, the second gets other, and the third gets current at version 1.
    serve(apk("com.bravetix.app", 2), other, current).use {
      // The body is the real version-2 APK while the hash is other's, so the checksum comparison
      // rejects it.
      fails("APK checksum mismatch") { call("install", url, sha256(other), 2) }
      // Now the body is other, so the hash matches, but its package is not com.bravetix.app.
      fails("APK package/version mismatch") { call("install", url, sha256(other), 2) }
      // The APK's versionCode equals the requested 1 and its hash matches, yet it is still
      // refused, so agreeing with the arguments is not enough for the module.
      fails("APK package/version mismatch") { call("install", url, sha256(current), 1) }
    }
    // Every failure must delete its download. list()!! also requires the folder itself to exist.
    assertEquals(emptyList<String>(), File(app.cacheDir, "lar-updates").list()!!.toList())
    // The host app.example.org only begins with app.example, and it must still be refused.
    fails("Invalid APK URL") { call("install", "https://app.example.org/download/x.apk", sha256(other), 2) }
  }
}
