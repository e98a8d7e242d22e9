// Stand-in for the Expo modules runtime's suspend function bodies (expo-modules-core):
// `AsyncFunction(name) Coroutine { … }` runs the body off the main thread.
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.AsyncFunctionBuilder
import expo.modules.kotlin.modules.arg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@PublishedApi
internal fun AsyncFunctionBuilder.suspending(body: suspend (List<Any?>) -> Any?) {
  definition.functions[name] = { args, promise ->
    CoroutineScope(Dispatchers.Default).launch {
      try {
        promise.resolve(body(args))
      } catch (error: Throwable) {
        promise.reject(error)
      }
    }
  }
}

infix fun <R> AsyncFunctionBuilder.Coroutine(body: suspend () -> R) = suspending { body() }

inline infix fun <reified P0, reified P1, reified P2, R> AsyncFunctionBuilder.Coroutine(
  noinline body: suspend (P0, P1, P2) -> R,
) = suspending { body(arg(it, 0), arg(it, 1), arg(it, 2)) }
