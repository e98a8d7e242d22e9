/*
 * Keeps a call alive as a foreground service with an ongoing call notification. The notification's
 * two buttons send toggleMute and endCall back into this same service. The static command callback
 * receives those actions; when it is null the service stops itself. From API 29 the service
 * declares the media-playback type, plus the microphone type when AudioPolicy.microphoneType
 * allows it.
 */
package com.bravetix.liveaudio

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.content.ContextCompat

class LarLiveCallForegroundService : Service() {
    companion object {
        /**
         * Read once per onStartCommand; while it is null, every start request stops the service.
         */
        @Volatile
        internal var command: ((String) -> Unit)? = null

        private const val channel = "lar_live_call"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Both actions use request code 0, but their differing intent actions keep the two
     * PendingIntents distinct. FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    private fun action(name: String): PendingIntent {
        val intent = Intent(this, javaClass).setAction(name)
        return PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification =
            if (Build.VERSION.SDK_INT >= 26) {
                getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(
                        NotificationChannel(channel, "Звонок Lar", NotificationManager.IMPORTANCE_LOW)
                    )
                Notification.Builder(this, channel)
            } else {
                @Suppress("DEPRECATION")
                Notification.Builder(this)
            }
                .setContentTitle("Активный звонок Lar")
                .setSmallIcon(android.R.drawable.sym_call_outgoing)
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(
                    android.R.drawable.ic_btn_speak_now,
                    "Микрофон",
                    action("toggleMute")
                )
                .addAction(
                    android.R.drawable.ic_menu_close_clear_cancel,
                    "Завершить",
                    action("endCall")
                )
                .build()
        // startForeground runs on every start, including button taps, so the notification is
        // reposted each time. A SecurityException or IllegalStateException stops the service
        // instead.
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                val granted =
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                // The microphone type is OR-ed in only when AudioPolicy.microphoneType returns
                // true for this SDK level and grant state; otherwise 0 leaves just media playback.
                val microphone =
                    if (AudioPolicy.microphoneType(Build.VERSION.SDK_INT, granted))
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    else 0
                startForeground(
                    7321,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or microphone
                )
            } else {
                startForeground(7321, notification)
            }
        } catch (_: SecurityException) {
            stopSelf()
            return START_NOT_STICKY
        } catch (_: IllegalStateException) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Any other action, including null on the initial start, is dropped, so only the two
        // button actions reach the callback.
        val normalized = intent?.action.takeIf {
            it == "toggleMute" || it == "endCall"
        }
        // Captured once so the null check below matches the value used for the call above.
        val callback = command
        normalized?.let { action -> callback?.let { it(action) } }
        // endCall stops this start after forwarding it. With no callback the service stops, since
        // nothing can handle its buttons.
        if (callback == null || intent?.action == "endCall") stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Removes the notification when the service is torn down.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
