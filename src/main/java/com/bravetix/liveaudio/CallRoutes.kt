/*
 * Chooses and reports the call's audio output. It uses the communication-device API from API 31
 * and the deprecated speakerphone and Bluetooth SCO flags below it. The changed callback fires
 * from the listener or receiver that observe registers, and directly from the legacy select and
 * speaker paths. close removes that registration and resets the route.
 */
package com.bravetix.liveaudio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build

internal class CallRoutes(
    private val ctx: Context,
    private val am: AudioManager,
    private val changed: () -> Unit
) {
    /**
     * Set by observe and cleared by close; it undoes whichever listener or receiver was
     * registered.
     */
    private var unregister: (() -> Unit)? = null
    private val modern get() = Build.VERSION.SDK_INT >= 31

    /**
     * On API 31+ this is the system's communication-device list; below it, output devices are
     * narrowed to the listed call-capable types.
     */
    @Suppress("DEPRECATION")
    private fun devices(): List<AudioDeviceInfo> = if (modern) am.availableCommunicationDevices else am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        .filter { it.type in setOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_HEARING_AID) }

    /**
     * Before API 31 the route is inferred from flags in priority order: SCO on, then speakerphone
     * on, then any wired device present, else "receiver". It returns the first device of that
     * kind, falling back to the first device, or null when the list is empty.
     */
    @Suppress("DEPRECATION")
    private fun active(): AudioDeviceInfo? = if (modern) am.communicationDevice else {
        val all = devices(); val k = when {
            am.isBluetoothScoOn -> "bluetooth"
            am.isSpeakerphoneOn -> "speaker"
            all.any { AudioPolicy.kind(it.type) == "wired" } -> "wired"
            else -> "receiver"
        }
        all.firstOrNull { AudioPolicy.kind(it.type) == k } ?: all.firstOrNull()
    }

    /**
     * Falls back to the kind label when the product name is blank.
     */
    private fun name(d: AudioDeviceInfo) = d.productName.toString().ifBlank { AudioPolicy.kind(d.type) }
    /**
     * Any failure, or no active device, yields an empty map instead of an exception.
     */
    fun current(): Map<String, Any?> { val d = runCatching { active() }.getOrNull() ?: return emptyMap(); val k = AudioPolicy.kind(d.type); return mapOf("routeKind" to k, "routeName" to name(d), "isSpeaker" to (k == "speaker"), "isBluetooth" to (k == "bluetooth"), "outputs" to listOf(name(d))) }
    fun options(): List<Map<String, Any?>> = runCatching {
        val s = active()?.id
        devices().map { mapOf("id" to it.id.toString(), "name" to name(it), "selected" to (s == it.id), "kind" to AudioPolicy.kind(it.type)) }
    }.getOrDefault(emptyList())

    @Suppress("DEPRECATION")
    fun select(id: String) {
        // The id may be a device id or a kind label, so select("speaker") picks the first speaker
        // device.
        val d = devices().firstOrNull { it.id.toString() == id || AudioPolicy.kind(it.type) == id }
            ?: throw IllegalStateException("ROUTE_UNAVAILABLE")
        // No changed() call here; on this path the listener from observe reports the switch.
        if (modern) return if (am.setCommunicationDevice(d)) Unit else throw IllegalStateException("ROUTE_REJECTED")
        val k = AudioPolicy.kind(d.type); am.isSpeakerphoneOn = k == "speaker"
        if (k == "bluetooth") am.startBluetoothSco() else am.stopBluetoothSco()
        // The legacy receiver hears only headset-plug and SCO-state broadcasts, so the change is
        // reported directly.
        am.isBluetoothScoOn = k == "bluetooth"; changed()
    }

    fun speaker(on: Boolean) {
        // Throws ROUTE_UNAVAILABLE when no speaker device is listed.
        if (on) return select("speaker")
        if (modern) am.clearCommunicationDevice() else { am.isSpeakerphoneOn = false; changed() }
    }

    @Suppress("DEPRECATION")
    fun observe() {
        if (modern) {
            val l = AudioManager.OnCommunicationDeviceChangedListener { changed() }
            am.addOnCommunicationDeviceChangedListener(ctx.mainExecutor, l)
            unregister = { am.removeOnCommunicationDeviceChangedListener(l) }
        } else {
            val r = object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) = changed() }
            ctx.registerReceiver(r, IntentFilter(AudioManager.ACTION_HEADSET_PLUG).apply { addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) })
            unregister = { ctx.unregisterReceiver(r) }
        }
    }
    /**
     * Each reset step is wrapped separately, so a failure in one does not skip the others.
     */
    @Suppress("DEPRECATION")
    fun close() { runCatching { unregister?.invoke() }; unregister = null; if (modern) runCatching { am.clearCommunicationDevice() } else { runCatching { am.stopBluetoothSco(); am.isBluetoothScoOn = false }; runCatching { am.isSpeakerphoneOn = false } } }
}
