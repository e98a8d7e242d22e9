// Stand-in for the host side of the Expo runtime, on Robolectric's device: it loads modules into an
// AppContext and calls them as the app's JavaScript would, running the main looper while it waits.
package expo.modules.kotlin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import device.Microphone
import expo.modules.kotlin.modules.Module
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import org.robolectric.Shadows.shadowOf

class ExpoHost(activity: Activity, events: (String, Map<String, Any?>) -> Unit) {
  val context = AppContext(activity.application, activity, events)

  init {
    Microphone.install()
  }

  fun attach(vararg modules: Module) {
    modules.forEach(context::attach)
    idle()
  }

  /** Returns the function's result, or throws its rejection. */
  fun call(module: String, function: String, vararg args: Any?): Any? {
    val result = CompletableFuture<Any?>()
    context.call(module, function, args.toList(), object : Promise {
      override fun resolve(value: Any?) {
        result.complete(value)
      }

      override fun reject(error: Throwable) {
        result.completeExceptionally(error)
      }
    })
    while (!result.isDone) pass(5)
    idle()
    try {
      return result.get()
    } catch (error: ExecutionException) {
      throw error.cause ?: error
    }
  }

  /** Time passing on the device: the main looper runs while the other threads go on. */
  fun pass(ms: Long) {
    val end = System.nanoTime() + ms * 1_000_000
    do {
      idle()
      Thread.sleep(minOf(ms, 5))
    } while (System.nanoTime() < end)
    idle()
  }

  fun newIntent(intent: Intent) {
    context.newIntent(intent)
    idle()
  }

  fun destroy() {
    context.destroy()
    idle()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
