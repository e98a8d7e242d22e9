/*
 * Each multipart upload is kept as a JSON string in private SharedPreferences, keyed by its id. A
 * single-thread executor sends them, and each outcome is written back into the same key. enqueue
 * commits the record and then queues send. send posts only if the stored string is still exactly
 * the one it was given, and it writes the result only under that same condition. reconcile reads
 * every record and removes the ones that have ended. All edits synchronize on the instance.
 * Building an instance requeues every record still pending.
 */
package com.bravetix.liveaudio

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Multipart uploads that outlive the process. Each one is kept in the app's private storage until
 * reconcile() has reported its end, and they run on one background thread, one at a time.
 */
internal class LarBackgroundUploads private constructor(private val context: Context) {
  /**
   * Values are JSON strings whose "state" is pending, done or failed.
   */
  private val store = context.getSharedPreferences("lar_background_uploads", Context.MODE_PRIVATE)
  /**
   * One thread means uploads run one after another, in the order they were queued.
   */
  private val worker = Executors.newSingleThreadExecutor()

  init {
    // Uploads still pending were cut short by an earlier process, so they start again.
    for (record in store.all.values) {
      if (JSONObject(record as String).getString("state") == "pending") worker.execute { send(record) }
    }
  }

  companion object {
    private var instance: LarBackgroundUploads? = null

    /** One queue per process, on the application context. */
    @Synchronized
    fun get(context: Context): LarBackgroundUploads {
      val app = context.applicationContext
      // A different application context gets a fresh queue, and building it requeues pending
      // records again.
      return instance?.takeIf { it.context === app } ?: LarBackgroundUploads(app).also { instance = it }
    }
  }

  /** [requestBodyFields] is a JSON object naming, for each field, the file:// URI to send. */
  fun enqueue(
    id: String,
    url: String,
    method: String,
    bearerToken: String,
    mimeType: String,
    requestBodyFields: String,
    form: Map<String, String>,
  ) {
    val record = JSONObject()
      .put("id", id).put("url", url).put("method", method).put("bearerToken", bearerToken)
      .put("mimeType", mimeType).put("requestBodyFields", requestBodyFields).put("form", JSONObject(form))
      .put("state", "pending").toString()
    // The same id replaces the earlier upload, whose run then finds another record and skips.
    synchronized(this) { store.edit().putString(id, record).commit() }
    worker.execute { send(record) }
  }

  private fun send(record: String) {
    val upload = JSONObject(record)
    val id = upload.getString("id")
    // A record that was replaced or removed is skipped. If "a" is queued twice before its first
    // run, the first run sees the second record and returns.
    if (store.getString(id, null) != record) return
    try {
      val status = post(upload)
      // A 201 records done with status 201; a 404 records failed with status 404.
      upload.put("state", if (status in 200..299) "done" else "failed").put("status", status)
    } catch (error: Exception) {
      // Connection, file and parse errors all end the upload as failed, with their message.
      upload.put("state", "failed").put("error", error.message ?: error.toString())
    }
    synchronized(this) {
      // A re-enqueue made while the post was running wins, and this result is dropped.
      if (store.getString(id, null) == record) store.edit().putString(id, upload.toString()).commit()
    }
  }

  private fun post(upload: JSONObject): Int {
    val boundary = "LarUpload${UUID.randomUUID()}"
    val connection = URL(upload.getString("url")).openConnection() as HttpURLConnection
    try {
      connection.requestMethod = upload.getString("method")
      connection.doOutput = true
      // A chunk length of 0 takes the default, so the body streams without being held in memory.
      connection.setChunkedStreamingMode(0)
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
      // An empty token sends no Authorization header.
      upload.getString("bearerToken").takeIf { it.isNotEmpty() }?.let {
        connection.setRequestProperty("Authorization", "Bearer $it")
      }
      connection.outputStream.buffered().use { out ->
        fun part(headers: String) = out.write("--$boundary\r\n$headers\r\n\r\n".toByteArray())
        val form = upload.getJSONObject("form")
        for (name in form.keys()) {
          part("Content-Disposition: form-data; name=\"$name\"")
          out.write("${form.getString(name)}\r\n".toByteArray())
        }
        val files = JSONObject(upload.getString("requestBodyFields"))
        for (field in files.keys()) {
          // A URI with no path throws here; send catches it and marks the upload failed.
          val file = File(requireNotNull(Uri.parse(files.getString(field)).path))
          part("Content-Disposition: form-data; name=\"$field\"; filename=\"${file.name}\"\r\nContent-Type: ${upload.getString("mimeType")}")
          file.inputStream().use { it.copyTo(out) }
          out.write("\r\n".toByteArray())
        }
        out.write("--$boundary--\r\n".toByteArray())
      }
      // By this point use has closed the body stream, so reading the status sends the request and
      // waits for the answer.
      return connection.responseCode
    } finally {
      connection.disconnect()
    }
  }

  /** One map per upload; an ended upload is forgotten once reported, so each end is handed out once. */
  @Synchronized
  fun reconcile(): List<Map<String, Any?>> = store.all.values.map { record ->
    val upload = JSONObject(record as String)
    val state = upload.getString("state")
    // Pending records stay and are reported again on the next call.
    if (state != "pending") store.edit().remove(upload.getString("id")).commit()
    buildMap {
      put("id", upload.getString("id"))
      put("state", state)
      /**
       * status exists only after a response, and error only after an exception.
       */
      if (upload.has("status")) put("status", upload.getInt("status"))
      if (upload.has("error")) put("error", upload.getString("error"))
    }
  }
}
