// Stand-in for the Expo modules runtime's module API (expo-modules-core): Module and the
// ModuleDefinition builder, with just the parts that this project's modules use.
package expo.modules.kotlin.modules

import android.content.Intent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>) = appContext.emit(name, body)
}

typealias ModuleDefinitionData = ModuleDefinitionBuilder

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block)

class AsyncFunctionBuilder(@PublishedApi internal val definition: ModuleDefinitionBuilder, @PublishedApi internal val name: String)

class ModuleDefinitionBuilder {
  var name = ""
    private set
  val constants = mutableMapOf<String, () -> Any?>()
  val functions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()
  var onCreate: (() -> Unit)? = null
    private set
  var onDestroy: (() -> Unit)? = null
    private set
  var onActivityEntersForeground: (() -> Unit)? = null
    private set
  var onNewIntent: ((Intent) -> Unit)? = null
    private set

  fun Name(name: String) {
    this.name = name
  }

  fun Constant(name: String, body: () -> Any?) {
    constants[name] = body
  }

  fun Events(vararg names: String) = Unit

  /** Registers a body whose return value resolves the call; Unit resolves to null. */
  @PublishedApi
  internal fun returning(name: String, body: (List<Any?>) -> Any?) {
    functions[name] = { args, promise -> promise.resolve(body(args).takeUnless { it == Unit }) }
  }

  fun Function(name: String, body: () -> Any?) = returning(name) { body() }

  inline fun <reified P0, R> Function(name: String, noinline body: (P0) -> R) =
    returning(name) { body(arg(it, 0)) }

  inline fun <reified P0, reified P1, R> Function(name: String, noinline body: (P0, P1) -> R) =
    returning(name) { body(arg(it, 0), arg(it, 1)) }

  fun AsyncFunction(name: String, body: () -> Any?) = Function(name, body)

  /** A Promise parameter hands the promise to the body, which settles it itself. */
  inline fun <reified P0, R> AsyncFunction(name: String, noinline body: (P0) -> R) {
    if (P0::class == Promise::class) functions[name] = { _, promise -> body(promise as P0) } else Function(name, body)
  }

  inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6, R> AsyncFunction(
    name: String,
    noinline body: (P0, P1, P2, P3, P4, P5, P6) -> R,
  ) = returning(name) { body(arg(it, 0), arg(it, 1), arg(it, 2), arg(it, 3), arg(it, 4), arg(it, 5), arg(it, 6)) }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun OnActivityEntersForeground(body: () -> Unit) {
    onActivityEntersForeground = body
  }

  fun OnNewIntent(body: (Intent) -> Unit) {
    onNewIntent = body
  }
}

/** Converts the host's argument (numbers arrive as any Number) to the parameter's type. */
@PublishedApi
internal inline fun <reified T> arg(args: List<Any?>, index: Int): T {
  // A missing argument becomes null here, or a cast failure for numeric types, whereas Expo
  // rejects a call that has too few arguments.
  val value = args.getOrNull(index)
  return when (T::class) {
    Int::class -> (value as Number).toInt()
    Long::class -> (value as Number).toLong()
    Double::class -> (value as Number).toDouble()
    else -> value
  } as T
}
