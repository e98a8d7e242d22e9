/*
 * Robolectric tests of the live-audio module driven through the host on a fresh activity. Each
 * test attaches a new module, calls its functions by name and checks emitted events from the queue
 * in ModuleTest. Shadowed system services let the tests grant permissions, choose focus answers,
 * add devices and sensors, and fire callbacks. For the one test that enables
 * RecordingMediaSession, that shadow records the session's last metadata, state and release in
 * companion fields.
 */
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import com.bravetix.liveaudio.LarLiveAudioModule
import com.bravetix.liveaudio.LarLiveCallForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The recorded values sit in a companion, so they outlive a single test; the test using this
 * shadow reads them straight after its own calls.
 */
@Implements(MediaSession::class)
class RecordingMediaSession {
  companion object {
    var metadata: MediaMetadata? = null
    var state: PlaybackState? = null
    var released = false
  }

  @Implementation fun setMetadata(value: MediaMetadata?) { metadata = value }

  @Implementation fun setPlaybackState(value: PlaybackState?) { state = value }

  @Implementation fun release() { released = true }
}

class LiveAudioTest : ModuleTest("LarLiveAudio") {
  /**
   * A getter rather than a field, because each test gets a new activity and so a new application.
   */
  private val audio get() = app.getSystemService(AudioManager::class.java)
  private val sensors get() = app.getSystemService(SensorManager::class.java)

  @Before
  fun load() = host.attach(LarLiveAudioModule())

  /**
   * Walks up the class chain, because the private field may be declared on a superclass.
   */
  private fun field(target: Any, name: String) = generateSequence<Class<*>>(target.javaClass) { it.superclass }
    .firstNotNullOf { type -> type.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }

  /** An earpiece with id 1 and a speaker with id 2, as the available communication devices. */
  private fun devices() = listOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE to "Earpiece", AudioDeviceInfo.TYPE_BUILTIN_SPEAKER to "Speaker")
    .mapIndexed { index, (type, name) ->
      AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
        // The builder sets only the type, so name and id are written by reflection into the port
        // and its handle. That gives the route ids "1" and "2".
        val port = field(it, "mPort").get(it)
        field(port, "mName").set(port, name)
        val handle = field(port, "mHandle").get(port)
        field(handle, "mId").setInt(handle, index + 1)
      }
    }.also { shadowOf(audio).setAvailableCommunicationDevices(it) }

  /**
   * start(false) returns the capture epoch: 1 on the first call.
   */
  private fun startCall(): Any? {
    grant(RECORD_AUDIO)
    return call("start", false)
  }

  @Test
  fun permissionFollowsTheDeviceGrant() {
    assertEquals(true, host.context.constant("LarLiveAudio", "available"))
    // Without the grant, the answer is false.
    assertEquals(false, call("permission"))
    grant(RECORD_AUDIO)
    // BLUETOOTH_CONNECT is still asked for, so the answer doesn't name RECORD_AUDIO.
    assertEquals(true, call("permission"))
  }

  @Test
  fun startIsRefusedWithoutRecordAudio() = fails("PERMISSION_DENIED") { call("start", false) }

  @Test
  fun captureDeliversFramesWithinTheWindow() {
    assertEquals(1, startCall())
    host.pass(600)
    val pcm = events("pcm")
    // Nothing is acknowledged, so the window stops at 16 frames while the levels go on.
    assertEquals((1..16).toList(), pcm.map { it["seq"] })
    // Every frame carries epoch 1 and 320 samples.
    assertTrue(pcm.all { it["epoch"] == 1 && (it["samples"] as List<*>).size == 320 })
    val levels = events("level")
    assertTrue(levels.size >= 4)
    // Level n reports 5n tap callbacks: four levels give 5, 10, 15 and 20.
    assertEquals((1..levels.size).map { it * 5L }, levels.map { it["tapCallbacks"] })
    // Acknowledging one frame of epoch 1 frees one slot, so the next frame is 17.
    call("ackCapture", 1, 1)
    host.pass(100)
    assertEquals(17, events("pcm").last()["seq"])
    // A second start opens epoch 2, and later frames carry it.
    assertEquals(2, call("start", false))
    host.pass(100)
    assertEquals(2, events("pcm").last()["epoch"])
    call("stopCapture")
    val count = events.size
    host.pass(100)
    // After stopCapture, no event of any kind arrives.
    assertEquals(count, events.size)
  }

  @Test
  fun refusedFocusUndoesTheCall() {
    grant(RECORD_AUDIO)
    // Only the next focus request is refused.
    shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
    fails("AUDIO_FOCUS_DENIED") { call("start", false) }
    // The refusal stops the foreground service, gives focus back, restores normal mode and leaves
    // no pending command.
    assertEquals(LarLiveCallForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    assertNotNull(shadowOf(audio).lastAbandonedAudioFocusRequest)
    assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    assertNull(LarLiveCallForegroundService.command)
  }

  @Test
  fun playbackReportsEachChunkAndTheFlush() {
    startCall()
    // 480 samples go in as chunk 1 and 960 as chunk 2; each is reported in order once rendered.
    call("enqueue", List(480) { it }, 1)
    call("enqueue", List(960) { -it }, 2)
    host.pass(200)
    assertEquals(listOf(1, 2), events("rendered").map { it["id"] })
    call("flush")
    // The flush event names the highest chunk id rendered so far.
    assertEquals(mapOf("flushed" to true, "throughId" to 2), events("rendered").last())
    assertEquals(2L, (call("metrics") as Map<*, *>)["rendered"])
  }

  @Test
  fun metricsFollowTheCall() {
    // State moves idle, then capturing, then muted after stopCapture.
    assertEquals("idle", (call("metrics") as Map<*, *>)["state"])
    startCall()
    assertEquals("capturing", (call("metrics") as Map<*, *>)["state"])
    call("setBargeInEnabled", true)
    host.pass(100)
    call("stopCapture")
    val metrics = call("metrics") as Map<*, *>
    // Captured counts samples: 320 for each pcm frame delivered.
    assertEquals(listOf("muted", true, 320L * events("pcm").size), listOf(metrics["state"], metrics["bargeInEnabled"], metrics["captured"]))
  }

  @Test
  fun routesAreListedSelectedAndReported() {
    val (earpiece, speaker) = devices()
    val routes = call("availableRoutes") as List<*>
    // Route ids are the device ids as strings.
    assertEquals(listOf("1" to "Earpiece", "2" to "Speaker"), routes.map { (it as Map<*, *>)["id"] to it["name"] })
    call("selectRoute", "2")
    assertEquals("speaker", (call("currentRoute") as Map<*, *>)["routeKind"])
    call("setSpeakerphone", false)
    // Turning the speakerphone off clears the communication device; turning it on selects the
    // speaker.
    assertNull(audio.communicationDevice)
    call("setSpeakerphone", true)
    assertEquals(speaker, audio.communicationDevice)
    // An id no device has fails with ROUTE_UNAVAILABLE.
    fails("ROUTE_UNAVAILABLE") { call("selectRoute", "9") }
    startCall()
    call("selectRoute", "1")
    // The system reports the earpiece while a call runs; exactly one route event follows, once the
    // host has run for 10.
    shadowOf(audio).callOnCommunicationDeviceChangedListeners(earpiece)
    host.pass(10)
    assertEquals("receiver", events("route").single()["routeKind"])
  }

  @Test
  fun routePickerSelectsTheChosenRoute() {
    val (_, speaker) = devices()
    call("presentRoutePicker")
    val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
    assertEquals(listOf("Earpiece", "Speaker"), picker.items.map(CharSequence::toString))
    // Row 1 is the speaker, so choosing it selects that device.
    picker.clickOnItem(1)
    assertEquals(speaker, audio.communicationDevice)
  }

  @Test
  fun focusChangesDuringACallAreInterruptions() {
    startCall()
    val listener = shadowOf(audio).lastAudioFocusRequest.listener
    // A transient loss begins an interruption that is not resumed, and regaining focus ends it as
    // resumed.
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
    assertEquals(listOf("began" to false, "ended" to true), events("interruption").map { it["phase"] to it["resumed"] })
  }

  @Test
  fun releaseAndDestroyEndTheCall() {
    val service = LarLiveCallForegroundService::class.java.name
    startCall()
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    // release restores normal mode, gives focus back and stops the service.
    call("release")
    assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    assertNotNull(shadowOf(audio).lastAbandonedAudioFocusRequest)
    assertEquals(service, shadowOf(app).nextStoppedService.component?.className)
    startCall()
    shadowOf(sensors).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).build())
    call("setProximityMonitoring", true)
    // Destroying the host also ends a running call and removes the proximity listener.
    host.destroy()
    assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    assertEquals(service, shadowOf(app).nextStoppedService.component?.className)
    assertTrue(shadowOf(sensors).listeners.isEmpty())
  }

  @Test
  fun notificationActionsBecomeRemoteCommands() {
    startCall()
    fun command(action: String) = Robolectric.buildService(LarLiveCallForegroundService::class.java, Intent().setAction(action))
      .create().startCommand(0, 1).get()
    val mute = shadowOf(command("toggleMute"))
    // Muting keeps the service running with two notification actions, while ending the call makes
    // it stop itself.
    assertEquals(2, mute.lastForegroundNotification.actions.size)
    assertFalse(mute.isStoppedBySelf)
    assertTrue(shadowOf(command("endCall")).isStoppedBySelf)
    assertEquals(listOf("toggleMute", "endCall"), events("remoteCommand").map { it["command"] })
  }

  @Test
  fun proximityReportsEachTransition() {
    // Maximum range 5: reading 0 is near, 1 is no change and 5 is far. The reading of 0 made after
    // disabling is not reported.
    val sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).setMaximumRange(5f).build()
    shadowOf(sensors).addSensor(sensor)
    fun reading(distance: Float) = shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(distance)).build())
    call("setProximityMonitoring", true)
    listOf(0f, 1f, 5f).forEach(::reading)
    call("setProximityMonitoring", false)
    reading(0f)
    assertEquals(listOf(true, false), events("proximity").map { it["near"] })
  }

  @Test
  fun voicePlaybackRouteMovesBetweenEarpieceAndSpeaker() {
    val (earpiece) = devices()
    call("setVoicePlaybackRoute", "receiver")
    // The receiver route sets communication mode with the earpiece; the speaker route sets normal
    // mode with no device.
    assertEquals(AudioManager.MODE_IN_COMMUNICATION to earpiece, audio.mode to audio.communicationDevice)
    call("setVoicePlaybackRoute", "speaker")
    assertEquals(AudioManager.MODE_NORMAL to null, audio.mode to audio.communicationDevice)
    fails("Unsupported voice playback route: car") { call("setVoicePlaybackRoute", "car") }
  }

  @Test
  @Config(shadows = [RecordingMediaSession::class])
  fun nowPlayingPublishesTheSession() {
    // Duration 12.5 s becomes 12,500 ms and elapsed 3 s becomes 3,000 ms; rate 0 means paused.
    call("updateNowPlaying", mapOf("title" to "Memo", "duration" to 12.5, "elapsed" to 3, "rate" to 0))
    val metadata = RecordingMediaSession.metadata!!
    assertEquals("Memo" to 12_500L, metadata.getString(MediaMetadata.METADATA_KEY_TITLE) to metadata.getLong(MediaMetadata.METADATA_KEY_DURATION))
    val state = RecordingMediaSession.state!!
    assertEquals(PlaybackState.STATE_PAUSED to 3_000L, state.state to state.position)
    call("clearNowPlaying")
    assertTrue(RecordingMediaSession.released)
  }

  @Test
  fun backgroundTaskIdsRiseAndEnd() {
    // Task ids start at 1 and rise with each call, and ending one returns nothing.
    assertEquals(listOf(1, 2), listOf(call("beginBackgroundTask", "a"), call("beginBackgroundTask", "b")))
    assertNull(call("endBackgroundTask", 1))
  }
}
