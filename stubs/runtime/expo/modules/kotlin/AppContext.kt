// Stand-in for the Expo modules runtime (expo-modules-core), which needs React Native and can't run
// here: the app context that the modules read, and the host's side of loading and calling them.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

interface Promise {
  fun resolve(value: Any?)

  fun reject(error: Throwable)
}

class AppContext(
  val reactContext: Context?,
  val currentActivity: Activity?,
  private val events: (String, Map<String, Any?>) -> Unit,
) {
  val permissions: Permissions? = reactContext?.let(::Permissions)
  private val modules = linkedMapOf<String, ModuleDefinitionData>()

  /** Loads a module: it gets this context, its definition is read, and its OnCreate runs. */
  fun attach(module: Module) {
    module.appContext = this
    val definition = module.definition()
    modules[definition.name] = definition
    definition.onCreate?.invoke()
  }

  fun constant(module: String, name: String): Any? = modules.getValue(module).constants.getValue(name)()

  /** Calls a function by name; its result or its rejection reaches [promise]. */
  fun call(module: String, function: String, args: List<Any?>, promise: Promise) {
    val body = modules.getValue(module).functions[function]
      ?: return promise.reject(NoSuchMethodException("$module.$function"))
    try {
      body(args, promise)
    } catch (error: Throwable) {
      promise.reject(error)
    }
  }

  fun newIntent(intent: Intent) = modules.values.forEach { it.onNewIntent?.invoke(intent) }

  fun enterForeground() = modules.values.forEach { it.onActivityEntersForeground?.invoke() }

  fun destroy() = modules.values.forEach { it.onDestroy?.invoke() }

  internal fun emit(name: String, body: Map<String, Any?>) = events(name, body)
}
