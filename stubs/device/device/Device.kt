// Stand-ins for what Robolectric's device lacks and the jobs need: a microphone that delivers
// samples at real pace, an AudioTrack that plays short writes, and Os.readlink.
package device

import android.media.AudioTrack
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLinux

/** A microphone that hears a 440 Hz tone, delivering each read after as long as it lasts. */
object Microphone {
  fun install() = ShadowAudioRecord.setSourceProvider { record ->
    var sample = 0L
    object : ShadowAudioRecord.AudioRecordSource {
      override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
        // Sleeps for the samples' duration even when isBlocking is false, whereas a real
        // non-blocking read returns at once with whatever is buffered.
        Thread.sleep(sizeInShorts * 1000L / record.sampleRate)
        for (i in offsetInShorts until offsetInShorts + sizeInShorts) {
          audioData[i] = (8000 * sin(2 * PI * 440 * sample++ / record.sampleRate)).toInt().toShort()
        }
        return sizeInShorts
      }
    }
  }
}

/** Plays 16-bit writes by handing them on as little-endian bytes, which the shadow counts. */
@Implements(AudioTrack::class)
class ShortWritingAudioTrack : ShadowAudioTrack() {
  @Implementation
  protected fun native_write_short(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, format: Int, isBlocking: Boolean): Int {
    val bytes = ByteArray(sizeInShorts * 2)
    for (i in 0 until sizeInShorts) {
      val sample = audioData[offsetInShorts + i].toInt()
      bytes[2 * i] = sample.toByte()
      bytes[2 * i + 1] = (sample shr 8).toByte()
    }
    return native_write_byte(bytes, 0, bytes.size, format, isBlocking) / 2
  }
}

/** Answers readlink from the machine's own file system, as /proc/self/fd links need. */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
class ReadlinkLinux : ShadowLinux() {
  @Implementation
  fun readlink(path: String): String = Files.readSymbolicLink(Paths.get(path)).toString()
}
