/*
 * Base for module tests. Before each test it sets up a new activity and an ExpoHost whose emitted
 * events are appended to a concurrent queue as name and body pairs. The helpers call the module
 * named in the constructor, pick events by name, grant permissions through the application shadow
 * and assert an exception's exact message.
 */
import android.app.Activity
import expo.modules.kotlin.ExpoHost
import expo.modules.kotlin.modules.Module
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Loads modules into the stand-in host on an activity, as the app does, and records their events. */
@RunWith(RobolectricTestRunner::class)
abstract class ModuleTest(private val module: String) {
  /**
   * A concurrent queue, so appends and reads need no locking; the test's lifecycle alone decides
   * how long it lives.
   */
  val events = ConcurrentLinkedQueue<Pair<String, Map<String, Any?>>>()
  lateinit var activity: Activity
  lateinit var host: ExpoHost
  val app get() = activity.application

  @Before
  fun createHost() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // Every event is kept in arrival order; events(name) filters by name at read time.
    host = ExpoHost(activity) { name, body -> events += name to body }
  }

  fun call(function: String, vararg args: Any?) = host.call(module, function, *args)

  fun events(name: String) = events.filter { it.first == name }.map { it.second }

  fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

  /**
   * Any Exception passes, but its message must match exactly.
   */
  fun fails(message: String, block: () -> Unit) = assertEquals(message, assertThrows(Exception::class.java, block).message)
}
