/*
 * Exercises the live-audio module's background uploads against a local MockWebServer. A queued
 * upload must send a multipart request carrying the form fields, the file and an optional bearer
 * token. reconcileBackgroundUploads must report each upload's end once. Uploads that an earlier
 * process stored in the lar_background_uploads preferences must start as soon as the module loads,
 * and describeBackgroundFile is checked for file: URIs and bare paths.
 */
import android.content.Context
import com.bravetix.liveaudio.LarLiveAudioModule
import java.io.File
import java.util.concurrent.TimeUnit
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Headers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UploadsTest : ModuleTest("LarLiveAudio") {
  /**
   * JUnit makes a new instance for each test, so every test gets its own started server, which
   * stop closes.
   */
  private val server = MockWebServer().apply { start() }

  @After
  fun stop() = server.close()

  /**
   * "voice bytes" is 11 bytes, the size that describeBackgroundFile must report.
   */
  private fun memo() = File.createTempFile("memo", ".m4a").apply { writeText("voice bytes") }

  /** Reconciles until the upload has ended. */
  private fun ended(): Map<*, *> {
    // Each round lets 20 ms pass for the upload to progress, and polling goes on for as long as
    // the state is pending.
    while (true) {
      // single() also requires exactly one upload to be tracked at that moment.
      val upload = (call("reconcileBackgroundUploads") as List<*>).single() as Map<*, *>
      if (upload["state"] != "pending") return upload
      host.pass(20)
    }
  }

  @Test
  fun uploadIsSentAndItsEndReportedOnce() {
    host.attach(LarLiveAudioModule())
    server.enqueue(MockResponse(201, Headers.headersOf(), ""))
    val memo = memo()
    // The arguments are the id, URL, method, bearer token, MIME type, a request-body JSON whose
    // file key names the memo, and extra form fields.
    call("enqueueBackgroundUpload", "u1", server.url("/media").toString(), "PUT", "secret", "audio/mp4",
      JSONObject().put("file", "file://${memo.path}").toString(), mapOf("chat" to "42"))
    val request = server.takeRequest(5, TimeUnit.SECONDS)!!
    assertEquals("PUT" to "Bearer secret", request.method to request.headers["Authorization"])
    val body = request.body!!.utf8()
    // Multipart parts are delimited by CRLF, and the form field chat arrives as its own part.
    assertTrue(body.contains("name=\"chat\"\r\n\r\n42\r\n"))
    // The file part takes its filename from the path and its Content-Type from the mimeType
    // argument.
    assertTrue(body.contains("name=\"file\"; filename=\"${memo.name}\"\r\nContent-Type: audio/mp4\r\n\r\nvoice bytes\r\n"))
    // A 201 response counts as done, and the status is kept in the report.
    assertEquals(mapOf("id" to "u1", "state" to "done", "status" to 201), ended())
    // Once reported as ended, the upload is no longer listed.
    assertEquals(emptyList<Any>(), call("reconcileBackgroundUploads"))
  }

  @Test
  fun serverErrorFailsTheUpload() {
    host.attach(LarLiveAudioModule())
    server.enqueue(MockResponse(500, Headers.headersOf(), ""))
    // The bearer token is empty, so the test expects no Authorization header at all.
    call("enqueueBackgroundUpload", "u2", server.url("/media").toString(), "POST", "", "audio/mp4", "{}", emptyMap<String, String>())
    // A 500 response ends the upload as failed, still carrying the status.
    assertEquals(mapOf("id" to "u2", "state" to "failed", "status" to 500), ended())
    assertEquals(null, server.takeRequest().headers["Authorization"])
  }

  @Test
  fun pendingUploadOfAnEarlierProcessStartsWhenTheModuleLoads() {
    server.enqueue(MockResponse(200, Headers.headersOf(), ""))
    // The record uses the same keys as the enqueue arguments (bearerToken, mimeType,
    // requestBodyFields, form), is stored under its id and is marked pending.
    val record = JSONObject().put("id", "u3").put("url", server.url("/media").toString()).put("method", "POST")
      .put("bearerToken", "").put("mimeType", "audio/mp4").put("requestBodyFields", "{}").put("form", JSONObject()).put("state", "pending")
    // commit writes synchronously, so the record is stored before the module loads.
    app.getSharedPreferences("lar_background_uploads", Context.MODE_PRIVATE).edit().putString("u3", record.toString()).commit()
    host.attach(LarLiveAudioModule())
    // Sent on loading alone, before any call creates the queue.
    assertEquals("/media", server.takeRequest(5, TimeUnit.SECONDS)?.url?.encodedPath)
    assertEquals("done", ended()["state"])
  }

  @Test
  fun describeBackgroundFileTellsSizeAndExistence() {
    host.attach(LarLiveAudioModule())
    val memo = memo()
    assertEquals(
      mapOf("uri" to "file://${memo.path}", "name" to memo.name, "size" to 11L, "exists" to true),
      call("describeBackgroundFile", "file://${memo.path}"),
    )
    memo.delete()
    // A bare path is accepted as well. A missing file gives size 0 and exists false rather than an
    // error.
    assertEquals(0L to false, (call("describeBackgroundFile", memo.path) as Map<*, *>).let { it["size"] to it["exists"] })
    // content: URIs are refused with an error.
    fails("Unsupported URI") { call("describeBackgroundFile", "content://media/1") }
  }
}
