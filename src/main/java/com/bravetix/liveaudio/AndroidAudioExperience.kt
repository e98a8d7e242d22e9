/*
 * Voice-message audio: proximity sensor readings become "near" events, the voice playback route
 * switches between earpiece and loudspeaker, and the title, artist and position are published to a
 * MediaSession. Proximity events leave through emit. Earpiece and loudspeaker selection goes
 * through CallRoutes, built with an empty change callback. The proximity listener and the session
 * are the shared state; the @Synchronized methods guard both. release() undoes all three parts,
 * and any of them can be used again afterwards.
 */
package com.bravetix.liveaudio

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState

/** Voice message side of audio: proximity monitoring, the voice playback route, and now playing. */
internal class AndroidAudioExperience(
  private val ctx: Context,
  private val emit: (String, Map<String, Any?>) -> Unit,
) {
  private val am = ctx.getSystemService(AudioManager::class.java)
  private val sensors = ctx.getSystemService(SensorManager::class.java)
  private val routes = CallRoutes(ctx, am) {}
  private var proximity: SensorEventListener? = null
  private var session: MediaSession? = null

  /** Each start of monitoring begins with fresh transitions; a repeated call changes nothing. */
  @Synchronized
  fun setProximityMonitoring(enabled: Boolean) {
    // Enabling twice keeps a single listener, and disabling while off does nothing.
    if (enabled == (proximity != null)) return
    if (!enabled) {
      sensors.unregisterListener(proximity)
      proximity = null
      return
    }
    // On a device with no proximity sensor this returns with proximity still null, so monitoring
    // stays off and a later call tries again.
    val sensor = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY) ?: return
    // A new tracker per start makes the first reading after a restart count as a change. With a
    // range of 5, readings 0, 1 and 5 give near=true, nothing, then near=false.
    val transitions = NearTransitions()
    val listener = object : SensorEventListener {
      override fun onSensorChanged(event: SensorEvent) {
        // values[0] is the measured distance, judged against this sensor's own maximum range.
        transitions.update(event.values[0], sensor.maximumRange)?.let { emit("proximity", mapOf("near" to it)) }
      }

      override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
    }
    sensors.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    proximity = listener
  }

  /** "receiver" plays voice messages on the earpiece, "speaker" back on the loudspeaker. */
  fun setVoicePlaybackRoute(mode: String) {
    when (mode) {
      "receiver" -> {
        // Communication mode goes with the earpiece route; the tests see the earpiece become the
        // communication device.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        routes.select("receiver")
      }
      "speaker" -> {
        am.mode = AudioManager.MODE_NORMAL
        // Leaves no communication device set, so output returns to the normal loudspeaker path.
        routes.speaker(false)
      }
      else -> throw IllegalArgumentException("Unsupported voice playback route: $mode")
    }
  }

  @Synchronized
  fun updateNowPlaying(metadata: Map<String, Any?>) {
    val info = NowPlayingInfo.parse(metadata)
    // The session is created on the first update and reused until clearNowPlaying() drops it.
    val media = session ?: MediaSession(ctx, "LarNowPlaying").also { session = it }
    media.setMetadata(
      MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_TITLE, info.title)
        .putString(MediaMetadata.METADATA_KEY_ARTIST, info.artist)
        .putLong(MediaMetadata.METADATA_KEY_DURATION, info.durationMs)
        .build(),
    )
    // Any positive rate counts as playing. Rate 0 with elapsed 3000 ms publishes paused at 3000
    // ms.
    val state = if (info.rate > 0f) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED
    media.setPlaybackState(PlaybackState.Builder().setState(state, info.elapsedMs, info.rate).build())
    media.isActive = true
  }

  @Synchronized
  fun clearNowPlaying() {
    // Nulling the session after release means the next update builds a new one instead of reusing
    // a released session.
    session?.release()
    session = null
  }

  fun release() {
    setProximityMonitoring(false)
    routes.close()
    clearNowPlaying()
  }
}
