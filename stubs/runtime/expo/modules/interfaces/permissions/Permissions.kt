// Stand-in for the Expo runtime's permissions manager (expo-modules-core): it asks no one and answers
// each permission with what the device has granted.
package expo.modules.interfaces.permissions

import android.content.Context
import android.content.pm.PackageManager

enum class PermissionsStatus { GRANTED, DENIED }

class PermissionsResponse(val status: PermissionsStatus)

fun interface PermissionsResponseListener {
  fun onResult(result: Map<String, PermissionsResponse>)
}

class Permissions(private val context: Context) {
  fun askForPermissions(responseListener: PermissionsResponseListener, vararg permissions: String) =
    responseListener.onResult(
      permissions.associateWith {
        val granted = context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        PermissionsResponse(if (granted) PermissionsStatus.GRANTED else PermissionsStatus.DENIED)
      },
    )
}
