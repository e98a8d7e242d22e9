/*
 * Plain unit tests of the rule objects behind the modules, called directly with no host or
 * activity. They cover the capture window's sequence numbers, proximity transitions, loose
 * now-playing values, the render ledger, audio device and focus mapping, file-name and path rules
 * for shared content, and the update URL and digest checks.
 */
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.bravetix.liveaudio.AudioPolicy
import com.bravetix.liveaudio.CaptureWindow
import com.bravetix.liveaudio.NearTransitions
import com.bravetix.liveaudio.NowPlayingInfo
import com.bravetix.liveaudio.RenderLedger
import com.bravetix.share.LarShareExtractor
import com.bravetix.updater.UpdateIntegrity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
  private fun fails(message: String, block: () -> Unit) = assertEquals(message, assertThrows(Exception::class.java, block).message)

  @Test
  fun captureWindowAdmitsSixteenPerEpoch() {
    val window = CaptureWindow()
    // Before start() no epoch is open, so nothing is admitted.
    assertNull(window.reserve(0))
    val epoch = window.start()
    assertEquals((1..16).toList(), List(16) { window.reserve(epoch) })
    // Sixteen frames fill the window; a seventeenth waits.
    assertNull(window.reserve(epoch))
    // An ack for an older epoch frees nothing; only the current epoch's ack lets 17 through.
    window.ack(epoch - 1, 3)
    assertNull(window.reserve(epoch))
    window.ack(epoch, 3)
    assertEquals(17, window.reserve(epoch))
    // Frames from a stale epoch are refused.
    assertNull(window.reserve(epoch - 1))
    val next = window.start()
    // A new start moves to epoch + 1 and restarts the sequence at 1, and stop() closes the window.
    assertEquals(epoch + 1 to 1, next to window.reserve(next))
    window.stop()
    assertNull(window.reserve(next))
  }

  @Test
  fun nearTransitionsReportOnlyChanges() {
    val capped = NearTransitions()
    // A range of 8 is capped at 5.
    assertEquals(listOf(true, null, false, null), listOf(4.9f, 0f, 5f, 7f).map { capped.update(it, 8f) })
    // Each reading uses a fresh tracker, so it is always a change. With range 0, a reading of 1 is
    // far and 0.5 is near.
    assertEquals(listOf(false, true), listOf(1f, 0.5f).map { NearTransitions().let { near -> near.update(it, 0f) } })
  }

  @Test
  fun nowPlayingParsesLooseValues() {
    assertEquals(
      NowPlayingInfo("Memo", "Ann", 12_500, 12_500, 0f, false),
      NowPlayingInfo.parse(mapOf("title" to " Memo ", "artist" to "Ann", "duration" to 12.5, "elapsed" to 20, "rate" to -1)),
    )
    assertEquals(
      NowPlayingInfo("Lar Live", "Lar", 0, 90_000, 1f, true),
      NowPlayingInfo.parse(mapOf("isLiveCall" to true, "title" to " ", "elapsed" to 90, "duration" to Double.NaN)),
    )
    // The string "true" does not mark a live call and the string rate "2" is ignored, so the
    // non-live defaults and rate 1 apply.
    assertEquals(NowPlayingInfo("Голосовое сообщение", "Lar", 0, 0, 1f, false), NowPlayingInfo.parse(mapOf("isLiveCall" to "true", "rate" to "2")))
  }

  @Test
  fun renderLedgerKeepsTheHighestId() {
    val ledger = RenderLedger()
    listOf(3, 1, 3).forEach(ledger::accept)
    // Accepting 3, 1 and 3 keeps 3, and flushing doesn't reset it, so a second flush is 3 again.
    assertEquals(3 to 3, ledger.flush() to ledger.flush())
  }

  @Test
  fun audioPolicyMapsDevicesFocusAndMicrophone() {
    assertEquals(
      listOf("receiver", "speaker", "speaker", "bluetooth", "bluetooth", "wired"),
      listOf(
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE,
        AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_HEARING_AID, AudioDeviceInfo.TYPE_USB_HEADSET,
      ).map(AudioPolicy::kind),
    )
    assertEquals(
      listOf("began", "began", "ended", null),
      listOf(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .map(AudioPolicy::phase),
    )
    // Among these pairs, only 30 with true gives true.
    assertEquals(listOf(false, true, false), listOf(29 to true, 30 to true, 30 to false).map { AudioPolicy.microphoneType(it.first, it.second) })
  }

  @Test
  fun shareExtractorSanitizesBoundsAndFindsLinks() {
    assertEquals(
      listOf("b_c.txt", "attachment.bin", "attachment.bin", 180),
      listOf(LarShareExtractor.sanitizeFileName("../a\\b:c.txt "), LarShareExtractor.sanitizeFileName(".."), LarShareExtractor.sanitizeFileName(null), LarShareExtractor.sanitizeFileName("x".repeat(300)).length),
    )
    val base = Files.createTempDirectory("roots").toFile()
    val root = File(base, "app").apply { mkdirs() }
    File(base, "appx").mkdirs()
    val forbidden = listOf("app", "app/f", "x/../app/f", "appx/f", "appx").map { LarShareExtractor.isForbiddenInternalPath(File(base, it), listOf(root)) }
    // Paths are compared after normalising, so x/../app/f is inside app, while the sibling appx,
    // which shares the prefix, is allowed.
    assertEquals(listOf(true, true, true, false, false), forbidden)
    val output = ByteArrayOutputStream()
    // Exactly the limit copies and returns 10; one byte more throws with at most 10 bytes written.
    assertEquals(10L, LarShareExtractor.copyBounded(ByteArrayInputStream(ByteArray(10)), output, 10))
    output.reset()
    assertThrows(IOException::class.java) { LarShareExtractor.copyBounded(ByteArrayInputStream(ByteArray(11)), output, 10) }
    assertTrue(output.size() <= 10)
    // A bare trimmed link becomes url and the subject is trimmed, but a link inside other words
    // gives no url.
    assertEquals("https://a.example/x", LarShareExtractor.textPayload(" https://a.example/x ", " S ")["url"])
    assertEquals("S", LarShareExtractor.textPayload(null, " S ")["subject"])
    assertFalse(LarShareExtractor.textPayload("see https://a.example/x", null).containsKey("url"))
  }

  @Test
  fun updateIntegrityChecksTheUrlAndTheDigest() {
    // https on the default port 443 passes and keeps the path.
    assertEquals("/download/lar.apk", UpdateIntegrity.validateUrl("https://app.example:443/download/lar.apk").path)
    for (url in listOf(
      "http://app.example/download/lar.apk", "https://app.example.evil/download/lar.apk", "https://u@app.example/download/lar.apk",
      "https://app.example:8443/download/lar.apk", "https://app.example/download/lar.apk#x", "https://app.example/lar.apk", "https://app.example/download/lar.zip",
    )) fails("Invalid APK URL") { UpdateIntegrity.validateUrl(url) }
    val data = "apk".toByteArray()
    val output = ByteArrayOutputStream()
    // With the expected digest, given here in uppercase hex, the bytes are written through
    // unchanged.
    UpdateIntegrity.copyVerified(ByteArrayInputStream(data), output, "DD37C2D7274F7EA982CB83390C36918FEE9CE8889073C44B68CDC00BDB8C3E04")
    assertEquals("apk", output.toString())
    // A well-formed digest that doesn't match gives the mismatch message, while "abc" is rejected
    // earlier as malformed.
    fails("APK checksum mismatch") { UpdateIntegrity.copyVerified(ByteArrayInputStream(data), output, "0".repeat(64)) }
    fails("Invalid checksum") { UpdateIntegrity.copyVerified(ByteArrayInputStream(data), output, "abc") }
  }
}
