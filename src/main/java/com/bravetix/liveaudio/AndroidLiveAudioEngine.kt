/*
 * Runs a two-way voice session on Android. The first start() in a session takes audio focus,
 * starts a foreground service, switches to communication mode and opens a 24 kHz mono AudioTrack
 * with its playback thread. Every start() opens a fresh 16 kHz AudioRecord whose thread emits
 * "pcm" frames, numbered by the CaptureWindow, and "level" events. enqueue() feeds the playback
 * thread, which emits "rendered" once the play head passes each chunk's end. stopCapture() closes
 * only the microphone side, release() ends the whole session, and an I/O error on either thread is
 * posted to the main thread, which releases and emits "stopped".
 */
package com.bravetix.liveaudio

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

/** Driver unico CaptureWindow/RenderLedger para Android. */
class AndroidLiveAudioEngine(
  private val ctx: Context,
  private val emit: (String, Map<String, Any?>) -> Unit,
) {
  internal val window = CaptureWindow()
  /**
   * Lock for the playback state: queue, completions, queuedSamples, written, headBase, lastHead
   * and handing off track. Session setup and teardown use the instance monitor instead.
   */
  private val gate = Any()
  private val ledger = RenderLedger()
  private var writer: Thread? = null
  private var reader: Thread? = null
  private var queuedSamples = 0
  private var written = 0L
  private val queue = ArrayDeque<Chunk>()
  /**
   * Each pair holds the total written samples at which a chunk ends, and the chunk id. Pairs are
   * added in write order, so the drain loop can stop at the first one not yet played.
   */
  private val completions = ArrayDeque<Pair<Long, Int>>()
  /**
   * Stays true from the first start until release. A later start skips the focus and track setup
   * and only replaces the recorder.
   */
  private var session = false
  var bargeInEnabled = false

  private fun routeChanged() {
    if (track != null) emit("route", routes.current())
  }

  private var abandon: (() -> Unit)? = null
  private val am = ctx.getSystemService(AudioManager::class.java)
  private val attrs = AudioAttributes.Builder()
    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
    // No usar VOICE_COMMUNICATION_SIGNALLING.
    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()

  internal val routes = CallRoutes(ctx, am) { routeChanged() }
  /**
   * Adds 2^32 at every wrap of the play head, so headBase + position can be compared with written.
   */
  private var headBase = 0L
  private var lastHead = 0L
  private val service = Intent(ctx, LarLiveCallForegroundService::class.java)
  private val main = Handler(Looper.getMainLooper())

  @Volatile private var aecActive = false

  @Volatile private var track: AudioTrack? = null

  @Volatile private var record: AudioRecord? = null

  @Volatile private var captured = 0L

  @Volatile private var rendered = 0L

  @Volatile private var dropped = 0L

  /**
   * Returns the epoch from window.start(). Any exception after the permission check releases the
   * whole session, focus and track included, before it is rethrown.
   */
  @Synchronized
  fun start(aec: Boolean): Int {
    if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
      throw IllegalStateException("PERMISSION_DENIED")
    // Stops any running recorder and its thread first, so a restart within a session replaces
    // them.
    stopCapture()
    val epoch = window.start()
    try {
      if (!session) {
        session = true
        captured = 0
        rendered = 0
        dropped = 0
        LarLiveCallForegroundService.command = { command -> emit("remoteCommand", mapOf("command" to command)) }
        if (Build.VERSION.SDK_INT >= 26) ctx.startForegroundService(service) else ctx.startService(service)
        val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
          val status = AudioPolicy.phase(focusChange)
          if (status != null && track != null) {
            emit("interruption", mapOf("phase" to status, "resumed" to (status == "ended")))
          }
        }
        val state = if (Build.VERSION.SDK_INT >= 26) {
          val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(attrs)
            .setOnAudioFocusChangeListener(focusListener)
            .build()
          abandon = { am.abandonAudioFocusRequest(request) }
          am.requestAudioFocus(request)
        } else {
          abandon = { am.abandonAudioFocus(focusListener) }
          am.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
        // A denied focus request throws here, and the catch turns that into a full release.
        check(state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { "AUDIO_FOCUS_DENIED" }
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        routes.observe()
        // The buffer is at least 1920 bytes, which is 960 samples or 40 ms at 24 kHz mono 16-bit,
        // or the device minimum if that is larger.
        val built = AudioTrack.Builder()
          .setAudioAttributes(attrs)
          .setAudioFormat(
            AudioFormat.Builder()
              .setSampleRate(24_000)
              .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
              .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
              .build(),
          )
          .setTransferMode(AudioTrack.MODE_STREAM)
          .setBufferSizeInBytes(max(1920, AudioTrack.getMinBufferSize(24_000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)))
          .build()
        track = built
        built.play()
        writer = thread(name = "LarPlayback") { playback(built) }
      }
      // The buffer is at least 2560 bytes, which is 1280 samples or 80 ms at 16 kHz.
      val input = AudioRecord(
        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
        16_000,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        max(2_560, AudioRecord.getMinBufferSize(16_000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)),
      )
      record = input
      check(input.state == AudioRecord.STATE_INITIALIZED)
      if (aec) {
        val id = input.audioSessionId
        // Solo el resultado del cancelador de eco se reporta como aecActive.
        aecActive = attachEffect {
          if (AcousticEchoCanceler.isAvailable()) AcousticEchoCanceler.create(id) else null
        }
        // The noise suppressor and gain control results are not kept, but both effects still go
        // into effects so stopCapture releases them.
        attachEffect {
          if (NoiseSuppressor.isAvailable()) NoiseSuppressor.create(id) else null
        }
        attachEffect {
          if (AutomaticGainControl.isAvailable()) AutomaticGainControl.create(id) else null
        }
      }
      input.startRecording()
      check(input.recordingState == AudioRecord.RECORDSTATE_RECORDING)
      reader =
        thread(name = "LarCapture") { capture(input, epoch) }
      return epoch
    } catch (error: Exception) {
      release()
      throw error
    }
  }
  private val effects = mutableListOf<AudioEffect>()
  /**
   * Returns whether the effect reports itself enabled after setEnabled(true). An effect that was
   * created stays in effects even if enabling fails, and a throw from any step gives false.
   */
  private fun attachEffect(create: () -> AudioEffect?): Boolean =
    try {
      val effect = create()
      if (effect == null) false else { effects += effect; effect.setEnabled(true); effect.enabled }
    } catch (_: Throwable) { false }

  private fun capture(input: AudioRecord, epoch: Int) {
    // 320 samples make one 20 ms frame at 16 kHz.
    val buffer = ShortArray(320)
    var callbacks = 0L
    try {
      // Compares by identity, so the thread ends once stopCapture clears record or a new start
      // replaces it.
      while (record === input) {
        var offset = 0
        while (offset < buffer.size && record === input) {
          val read = input.read(buffer, offset, buffer.size - offset)
          // A read of zero or an error code throws, and the catch reports it.
          check(read > 0)
          offset += read
        }
        if (record !== input) return
        var sum = 0.0
        for (sample in buffer) {
          // Samples are scaled to [-1, 1). For example, a frame of constant 16384 gives both rms
          // and peak 0.5.
          val normalized = sample / 32768.0
          sum += normalized * normalized
        }
        val rms = sqrt(sum / buffer.size)
        val peak = buffer.maxOf { abs(it.toInt()) } / 32768.0
        callbacks += 1
        captured += buffer.size
        val level = mapOf(
          "rms" to rms,
          "peak" to peak,
          "aecActive" to aecActive,
          "engineRunning" to true,
          "epoch" to epoch,
          "sampleRate" to 16_000,
          "channels" to 1,
        )
        val sequence = window.reserve(epoch)
        // When reserve returns null, the frame is only counted as dropped and no "pcm" event is
        // sent.
        if (sequence == null) dropped += 1 else {
          val pcm = ArrayList<Int>(buffer.size)
          for (item in buffer) pcm.add(item.toInt())
          emit("pcm", level + mapOf("seq" to sequence, "samples" to pcm))
        }
        // Runs on every fifth 20 ms frame, which is every 100 ms.
        if (callbacks % 5L == 0L) emit("level", level + mapOf("captured" to captured, "tapCallbacks" to callbacks))
      }
    } catch (error: Exception) {
      // The main-thread task checks record again under the monitor, so an error from a recorder
      // that was already stopped or replaced is ignored.
      main.post { synchronized(this) { if (record === input) failed(error) } }
    }
  }

  private fun failed(error: Exception) {
    // Read before release, so the "stopped" event carries the epoch as it was when the failure was
    // handled.
    val epoch = window.epoch
    this.release(); emit("stopped", mapOf("epoch" to epoch, "reason" to (error.message ?: "AUDIO_IO_ERROR")))
  }

  @Synchronized
  fun stopCapture() {
    window.stop()
    val input = record
    // Clearing record first lets the reader loop exit. The join then waits at most 250 ms, and the
    // effects are released before the recorder.
    record = null
    runCatching { input?.stop() }
    reader?.join(250)
    reader = null
    for (item in effects) runCatching { item.release() }
    effects.clear()
    aecActive = false
    input?.release()
  }

  /**
   * Throws when no track exists. A chunk holds 1 to 48,000 samples, and the queue holds at most
   * 14,400,000, which is 600 s at 24 kHz. toShort keeps only the low 16 bits, so 40000 becomes
   * -25536.
   */
  fun enqueue(samples: List<Int>, id: Int) {
    synchronized(gate) {
      check(track != null)
      require(samples.size in 1..48_000)
      check(queuedSamples + samples.size <= 14_400_000) { "PLAYBACK_OVERFLOW" }
      val data = ShortArray(samples.size) { samples[it].toShort() }
      queue.addLast(Chunk(data, id))
      queuedSamples += samples.size
      ledger.accept(id)
    }
  }

  private fun playback(output: AudioTrack) {
    try {
      while (track === output) {
        synchronized(gate) {
          if (track !== output) return
          val first = queue.firstOrNull()
          if (first != null) {
            // A non-blocking write may take only part of the chunk, and offset keeps the progress
            // for the next pass.
            val count =
              output.write(first.data, first.offset, first.data.size - first.offset, AudioTrack.WRITE_NON_BLOCKING)
            if (count < 0) throw IllegalStateException("PLAYBACK_ERROR_$count")
            first.offset += count
            written += count
            queuedSamples -= count
            if (first.offset == first.data.size) {
              queue.removeFirst()
              // For example, chunks of 480 and 960 samples leave (480, a) and (1440, b). b is
              // reported once the head reaches 1440.
              completions.addLast(written to first.id)
            }
          }
          // La posicion del cabezal es un contador de 32 bits sin signo que da la vuelta.
          val position = output.playbackHeadPosition.toLong() and 0xffff_ffffL
          // A position below the previous one counts as a wrap.
          if (position < lastHead) headBase += 1L shl 32
          lastHead = position
          while (completions.isNotEmpty() && completions.first().first <= headBase + position) {
            val completed = completions.removeFirst().second
            rendered += 1
            emit("rendered", mapOf("id" to completed))
          }
        }
        // Sleeps outside the lock, so enqueue and flush can take gate.
        Thread.sleep(4)
      }
    } catch (error: Exception) {
      main.post { synchronized(this) { if (track === output) failed(error) } }
    }
  }

  /**
   * Resets written together with the head tracking, so completion offsets and the head stay
   * comparable. Callers hold gate.
   */
  private fun clearQueue() {
    queue.clear()
    completions.clear()
    queuedSamples = 0
    written = 0
    headBase = 0
    lastHead = 0
  }

  /**
   * Chunks that are queued or already handed to the track are dropped without their own "rendered"
   * events. Instead, one event reports the value of ledger.flush().
   */
  fun flush() {
    synchronized(gate) {
      clearQueue()
      val output = track
      if (output != null) runCatching { output.pause(); output.flush(); output.play() }
      emit("rendered", mapOf("flushed" to true, "throughId" to ledger.flush()))
    }
  }

  /**
   * Capture is always stopped, and the session teardown below runs once per session.
   */
  @Synchronized
  fun release() {
    stopCapture()
    if (!session) return
    session = false
    val output: AudioTrack?
    synchronized(gate) {
      // The track is nulled under gate, so the playback loop exits at its next check and the
      // interrupt cuts its sleep short.
      output = track
      track = null
      clearQueue()
    }
    writer?.interrupt()
    writer?.join(250)
    writer = null
    runCatching { output?.pause() }
    output?.release()
    routes.close()
    runCatching { am.mode = AudioManager.MODE_NORMAL }
    runCatching { abandon?.invoke() }
    abandon = null
    LarLiveCallForegroundService.command = null
    ctx.stopService(service)
  }

  /**
   * The state is "capturing" while a recorder exists, "muted" with only a track, and "idle"
   * otherwise.
   */
  fun metrics(): Map<String, Any?> = routes.current() +
    mapOf(
      "state" to if (record != null) "capturing" else if (track != null) "muted" else "idle",
      "hardware" to true,
      "epoch" to window.epoch,
      "aecActive" to aecActive,
      "bargeInEnabled" to bargeInEnabled,
      "captured" to captured,
      "rendered" to rendered,
      "droppedCapture" to dropped,
      "androidSdk" to Build.VERSION.SDK_INT,
    )

  /**
   * offset counts the samples of data already written to the track.
   */
  private data class Chunk(val data: ShortArray, val id: Int, var offset: Int = 0)
}
