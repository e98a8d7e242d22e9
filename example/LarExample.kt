// The start. The Expo runtime that loads the modules can't run here, so this does the host's part
// under Robolectric: it attaches the three modules to an activity's AppContext, then runs the calls
// of example/calls.txt (or -Dcalls=FILE), one to a line, printing each result, error and event.
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bravetix.liveaudio.LarLiveAudioModule
import com.bravetix.share.LarShareModule
import com.bravetix.updater.LarUpdaterModule
import expo.modules.kotlin.ExpoHost
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LarExample {
  /**
   * Used for printing results and events. A "samples" list shows only its count, so each pcm frame
   * prints as one short line.
   */
  private fun show(value: Any?): String = when (value) {
    is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { (key, item) ->
      "$key=" + if (key == "samples") "${(item as List<*>).size} samples" else show(item)
    }
    is List<*> -> value.joinToString(", ", "[", "]", transform = ::show)
    else -> value.toString()
  }

  private fun plain(value: Any?): Any? = when (value) {
    is JSONArray -> List(value.length()) { plain(value.get(it)) }
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    // Matched by equality with the JSON null marker, so JSON nulls reach module functions as
    // Kotlin null.
    JSONObject.NULL -> null
    else -> value
  }

  @Test
  fun run() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val host = ExpoHost(activity) { name, body -> println("event $name ${show(body)}") }
    host.attach(LarLiveAudioModule(), LarShareModule(), LarUpdaterModule())
    // The calls file path comes from the "calls" system property. Lines are trimmed first, so
    // blank lines and indented # lines are skipped too.
    for (line in File(System.getProperty("calls")).readLines().map(String::trim)) {
      if (line.isEmpty() || line.startsWith("#")) continue
      println("> $line")
      // Appending "" always gives a second element, so a bare "Module.fn" gets rest "" and is
      // called with no arguments.
      val (head, rest) = line.split(" ", limit = 2) + ""
      try {
        when (head) {
          "grant" -> {
            shadowOf(activity.application).grantPermissions(rest)
            // Allowing installs from this source is what REQUEST_INSTALL_PACKAGES asks the user.
            if (rest == Manifest.permission.REQUEST_INSTALL_PACKAGES) shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
          }
          "wait" -> host.pass(rest.toLong())
          "share" -> {
            // A quoted word keeps its spaces; an unquoted one falls back to the whole match.
            val words = Regex("\"([^\"]*)\"|(\\S+)").findAll(rest).map { it.groupValues[1].ifEmpty { it.value } }.toList()
            val files = words.drop(1).map { Uri.fromFile(File(it).absoluteFile) }
            // The first word is the text and the rest are files: two or more send a list with
            // ACTION_SEND_MULTIPLE, one sends a single stream.
            val intent = Intent(if (files.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, words.firstOrNull())
            if (files.size > 1) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files)) else intent.putExtra(Intent.EXTRA_STREAM, files.firstOrNull())
            host.newIntent(intent)
          }
          else -> {
            // A head with no dot fails here, and the error is printed without stopping the run.
            val (module, function) = head.split(".")
            // Arguments are one JSON array, turned into Kotlin lists, maps and nulls.
            val args = plain(JSONArray(rest.ifEmpty { "[]" })) as List<*>
            println(show(host.call(module, function, *args.toTypedArray())))
          }
        }
      } catch (error: Throwable) {
        // Each failing line prints its message and the loop goes on to the next one.
        println("error: ${error.message ?: error}")
      }
    }
    // After the last line, the modules are torn down with the host.
    host.destroy()
  }
}
