/*
 * Drives the share module through the test host and checks what it delivers. An incoming share
 * intent or a drop on the window must produce one onShareReceived event and one pending share, and
 * consumePendingShare hands that share out once. Files the module can't read, and files inside the
 * app's private storage, must still be listed, but as placeholders.
 */
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.DragEvent
import com.bravetix.share.LarShareModule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.DragEventBuilder

class ShareTest : ModuleTest("LarShareAndroid") {
  @Before
  fun load() = host.attach(LarShareModule())

  /**
   * The text "jpeg" is four bytes, which gives the size 4L that the first test expects.
   */
  private fun outside() = File.createTempFile("photo", ".jpg").apply { writeText("jpeg") }

  @Test
  fun shareIntentIsDeliveredAndHandedOutOnce() {
    val photo = outside()
    host.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "look").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)).setType("image/jpeg"))
    // The share is consumed before the events are read, and the event payload must equal the
    // consumed map, so both describe the same share.
    val share = call("consumePendingShare") as Map<*, *>
    assertEquals(share, events("onShareReceived").single())
    assertEquals("look", share["text"])
    val file = (share["files"] as List<*>).single() as Map<*, *>
    assertEquals(listOf(photo.name, "image/jpeg", 4L), listOf(file["name"], file["mime"], file["size"]))
    // The returned uri must be a file path whose content is the photo's bytes.
    assertEquals("jpeg", File(Uri.parse(file["uri"] as String).path!!).readText())
    // A second consume gives null, because the pending share is handed out only once.
    assertNull(call("consumePendingShare"))
  }

  @Test
  fun unreadableAndPrivateFilesBecomePlaceholders() {
    val private = File(app.filesDir, "secret.db").apply { writeText("x") }
    // Three streams: a readable temp file, a content URI of another authority, and a file in the
    // app's filesDir. Only the last two are expected to become placeholders, and in that order.
    val uris = arrayListOf(Uri.fromFile(outside()), Uri.parse("content://elsewhere/doc.pdf"), Uri.fromFile(private))
    host.newIntent(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris))
    val files = (call("consumePendingShare") as Map<*, *>)["files"] as List<*>
    val placeholders = files.map { it as Map<*, *> }.filter { it["uri"] == "unreadable://shared" }
    // Placeholder names come from the URI's last segment (doc.pdf) or the file name (secret.db),
    // and the list still holds all three entries.
    assertEquals(listOf("doc.pdf", "secret.db") to 3, placeholders.map { it["name"] } to files.size)
  }

  @Test
  fun dropOnTheWindowDeliversAShare() {
    val clip = ClipData.newPlainText("note", "hello").apply { addItem(ClipData.Item(Uri.parse("https://example.org/a"))) }
    val window = activity.window.decorView
    // DRAG_STARTED goes first with the clip description, because an Android view only receives
    // ACTION_DROP after it has accepted the drag's start.
    window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(clip.description).build())
    window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build())
    // Gives the module 50 ms, with the main looper running, to deliver the event.
    host.pass(50)
    val share = events("onShareReceived").single()
    // The texts of the clip items are joined with a newline, with the URI item giving its string.
    // A web URI yields no file entry.
    assertEquals("hello\nhttps://example.org/a" to emptyList<Any>(), share["text"] to share["files"])
    // Unlike the intent case, the event comes first here, and the share stays pending until it is
    // consumed.
    assertEquals(share, call("consumePendingShare"))
  }
}
