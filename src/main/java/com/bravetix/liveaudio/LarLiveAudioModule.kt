/*
 * Exposes native audio capture and playback, route control, proximity, now-playing metadata and
 * background uploads to JavaScript as one Expo module. Two lazily built components back the calls:
 * the live audio engine and the audio experience helper, and both forward their native events
 * through sendEvent under the names declared in Events. Most functions delegate straight to one of
 * them, so the first call that touches one constructs it, which needs a live React context.
 * Teardown releases only components that were already built.
 */
package com.bravetix.liveaudio

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.atomic.AtomicInteger
import kotlin.LazyThreadSafetyMode

/** Android Expo bridge for native PCM audio, route control, and native lifecycle. */
class LarLiveAudioModule : Module() {
  /**
   * SYNCHRONIZED makes concurrent first calls build a single engine; requireNotNull throws if no
   * React context is attached yet.
   */
  private val audio = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    AndroidLiveAudioEngine(requireNotNull(appContext.reactContext).applicationContext) { name, event -> sendEvent(name, event) }
  }
  private val experience = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    AndroidAudioExperience(requireNotNull(appContext.reactContext).applicationContext) { name, event -> sendEvent(name, event) }
  }
  /**
   * Source of ids for beginBackgroundTask: the first call returns 1, then 2, and so on.
   */
  private val taskIds = AtomicInteger(0)

  internal val engine: AndroidLiveAudioEngine
    get() = audio.value

  internal fun uploads(): LarBackgroundUploads =
    LarBackgroundUploads.get(requireNotNull(appContext.reactContext) { "context_unavailable" })

  override fun definition() = ModuleDefinition {
    Name("LarLiveAudio")
    // True only on Android 10 (API 29) and newer.
    Constant("available") { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q }
    Events("pcm", "rendered", "stopped", "route", "interruption", "level", "remoteCommand", "proximity")

    // Resolves true when every needed permission is already granted; otherwise requests all
    // missing ones in a single prompt.
    AsyncFunction("permission") { promise: Promise ->
      val context = requireNotNull(appContext.reactContext)
      fun granted(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
      val missing = mutableListOf<String>()
      if (!granted(Manifest.permission.RECORD_AUDIO)) {
        missing += Manifest.permission.RECORD_AUDIO
      }
      // BLUETOOTH_CONNECT is only checked from API 31, where it became a runtime permission; below
      // that it is never requested.
      if (Build.VERSION.SDK_INT >= 31 && !granted(Manifest.permission.BLUETOOTH_CONNECT)) {
        missing += Manifest.permission.BLUETOOTH_CONNECT
      }
      if (missing.isEmpty()) {
        promise.resolve(true)
        return@AsyncFunction
      }
      val permissions = appContext.permissions
      // Without a permissions manager there is no prompt, so the result is just the current
      // RECORD_AUDIO grant, ignoring Bluetooth.
      if (permissions == null) {
        promise.resolve(granted(Manifest.permission.RECORD_AUDIO))
        return@AsyncFunction
      }
      val requested = runCatching {
        permissions.askForPermissions(
          RecordAudioPermissionListener(promise, Manifest.permission.RECORD_AUDIO, context),
          *missing.toTypedArray(),
        )
      }.isSuccess
      // The promise is resolved here only when askForPermissions throws; after a successful
      // request this function leaves it to the listener.
      if (!requested) promise.resolve(granted(Manifest.permission.RECORD_AUDIO))
    }

    Function("start") { voiceProcessing: Boolean -> engine.start(voiceProcessing) }
    Function("stopCapture") { engine.stopCapture() }
    Function("enqueue") { samples: List<Int>, id: Int -> engine.enqueue(samples, id) }
    Function("flush") { engine.flush() }
    Function("release") { engine.release() }
    Function("ackCapture") { epoch: Int, seq: Int -> engine.window.ack(epoch, seq) }
    Function("setBargeInEnabled") { enabled: Boolean -> engine.bargeInEnabled = enabled }
    Function("metrics") { engine.metrics() }
    Function("currentRoute") { engine.routes.current() }
    Function("availableRoutes") { engine.routes.options() }
    Function("selectRoute") { id: String -> engine.routes.select(id) }
    Function("setSpeakerphone") { enabled: Boolean -> engine.routes.speaker(enabled) }
    Function("presentRoutePicker") {
      // Does nothing when no activity is in the foreground; the picker task runs on the UI thread.
      appContext.currentActivity?.let { activity ->
        activity.runOnUiThread(PresentRoutePickerTask(activity, this@LarLiveAudioModule, this))
      }
    }
    Function("setProximityMonitoring") { enabled: Boolean -> experience.value.setProximityMonitoring(enabled) }
    Function("setVoicePlaybackRoute") { mode: String -> experience.value.setVoicePlaybackRoute(mode) }
    Function("updateNowPlaying") { metadata: Map<String, Any?> -> experience.value.updateNowPlaying(metadata) }
    Function("clearNowPlaying") { experience.value.clearNowPlaying() }

    OnDestroy {
      try {
        // isInitialized guards keep teardown from constructing an engine or helper just to release
        // it; finally still releases the helper if engine release throws.
        if (audio.isInitialized()) engine.release()
      } finally {
        if (experience.isInitialized()) experience.value.release()
      }
    }

    // The name argument is ignored, and the id is a counter value only.
    Function("beginBackgroundTask") { _: String -> taskIds.incrementAndGet() }
    Function("endBackgroundTask", EndBackgroundTaskFunction())
    AsyncFunction("describeBackgroundFile", DescribeBackgroundFileFunction())
    AsyncFunction("enqueueBackgroundUpload") {
      id: String,
      url: String,
      method: String,
      bearerToken: String,
      mimeType: String,
      requestBodyFields: String,
      form: Map<String, String>,
      ->
      uploads().enqueue(id, url, method, bearerToken, mimeType, requestBodyFields, form)
    }
    AsyncFunction("reconcileBackgroundUploads") { uploads().reconcile() }
    OnCreate(OnCreateHandler(this, this@LarLiveAudioModule))
  }
}
