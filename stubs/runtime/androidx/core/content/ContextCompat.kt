// Stand-in for androidx.core's ContextCompat (androidx.core is not served here): the one call
// that the project makes.
package androidx.core.content

import android.content.Context

object ContextCompat {
  fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
