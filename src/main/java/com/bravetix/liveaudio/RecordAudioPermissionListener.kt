/*
 * Permissions callback that turns a response map into the boolean answer for one promise.
 */
package com.bravetix.liveaudio

import android.content.Context
import android.content.pm.PackageManager
import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.interfaces.permissions.PermissionsStatus
import expo.modules.kotlin.Promise
import java.util.concurrent.atomic.AtomicBoolean

/** Resolves the permission() promise once, with whether [permission] was granted. */
internal class RecordAudioPermissionListener(
  private val promise: Promise,
  private val permission: String,
  private val context: Context,
) : PermissionsResponseListener {
  /**
   * A second onResult, even from another thread, must not resolve the promise again.
   */
  private val answered = AtomicBoolean(false)

  override fun onResult(result: Map<String, PermissionsResponse>) {
    // Only the first caller flips the flag; every later result is ignored.
    if (!answered.compareAndSet(false, true)) return
    // An answer that doesn't name the permission falls back to the context's current grant.
    val granted = result[permission]?.let { it.status == PermissionsStatus.GRANTED }
      ?: (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
    promise.resolve(granted)
  }
}
