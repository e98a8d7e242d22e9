/*
 * Maps Android device types and audio focus changes to the strings used in the engine's events.
 */
package com.bravetix.liveaudio

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build

object AudioPolicy {
  /**
   * Any type not listed here maps to "wired".
   */
  fun kind(type: Int): String = when (type) {
    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "receiver"
    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker"
    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
    AudioDeviceInfo.TYPE_HEARING_AID,
    AudioDeviceInfo.TYPE_BLE_HEADSET,
    AudioDeviceInfo.TYPE_BLE_SPEAKER,
    AudioDeviceInfo.TYPE_BLE_BROADCAST -> "bluetooth"
    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> "speaker"
    else -> "wired"
  }

  /**
   * Every kind of loss is "began", and only a full GAIN is "ended". Other gain codes give null and
   * are not reported.
   */
  fun phase(change: Int): String? = when (change) {
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
    AudioManager.AUDIOFOCUS_LOSS ->
      "began"
    AudioManager.AUDIOFOCUS_GAIN -> "ended"
    else -> null
  }

  /**
   * True only on API 30 (R) or later, and only when granted.
   */
  fun microphoneType(sdk: Int, granted: Boolean): Boolean =
    sdk >= Build.VERSION_CODES.R && granted
}
