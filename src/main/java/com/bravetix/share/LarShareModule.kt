package com.bravetix.share

import android.content.Intent
import android.view.View
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.util.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LarShareModule : Module() {

  /**
   * SupervisorJob keeps one failed launch from cancelling the others, and Main keeps view and
   * intent access on the main thread.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /** Guards [capture] and reads of [pending]. */
  private val mutex = Mutex()

  /** Shares received but not yet collected by JS. */
  private val pending = ArrayDeque<Map<String, Any?>>()

  private var dragView: View? = null

  override fun definition(): ModuleDefinitionData = ModuleDefinition {
    Name("LarShareAndroid")
    Events("onShareReceived")

    // Both hooks run attach and capture because the current activity may be missing at create or
    // replaced later; attachDrag returns early without one.
    OnCreate {
      scope.launch {
        attachDrag()
        schedule(appContext.currentActivity?.intent)
      }
    }
    OnActivityEntersForeground {
      scope.launch {
        attachDrag()
        schedule(appContext.currentActivity?.intent)
      }
    }
    OnNewIntent { intent -> schedule(intent) }

    AsyncFunction("consumePendingShare") Coroutine {
      // Capture the current intent on demand, then hand out the oldest pending share.
      withContext(Dispatchers.Main) {
        capture(appContext.currentActivity?.intent)
        // Resolves to null when nothing is pending.
        mutex.withLock { if (pending.isNotEmpty()) pending.pollFirst() else null }
      }
    }

    OnDestroy {
      // The listener is cleared on the view's own thread, and cancelling the scope below stops
      // captures still in flight.
      dragView?.post {
        dragView?.setOnDragListener(null)
        dragView = null
      }
      scope.cancel()
    }
  }

  /**
   * Installs a drag-and-drop listener on the current activity's decor view,
   * replacing the listener on any previously used view.
   */
  private fun attachDrag() {
    val activity = appContext.currentActivity ?: return
    val root = activity.window.decorView
    // The same decor view already carries the listener, so nothing is reinstalled.
    if (root == dragView) return
    dragView?.setOnDragListener(null)
    dragView = root
    root.setOnDragListener(
      LarShareDragReader.listener(activity, scope) { share ->
        pending.addLast(share)
        sendEvent("onShareReceived", share)
      }
    )
  }

  private fun schedule(intent: Intent?) {
    scope.launch {
      try {
        capture(intent)
      } catch (e: Exception) {
        // A failed capture is dropped.
      }
    }
  }

  private suspend fun capture(intent: Intent?) {
    if (intent == null) return
    mutex.withLock {
      if (!LarShareIntentReader.isShare(intent)) return
      // Consume on first read so the same share is not imported twice.
      if (intent.getBooleanExtra(LarShareIntentReader.CONSUMED, false)) return
      val context = appContext.reactContext ?: return
      // Snapshot the intent before it is marked consumed.
      val snapshot = Intent(intent)
      intent.putExtra(LarShareIntentReader.CONSUMED, true)
      // Clear the action so the intent is no longer read as a share.
      intent.action = Intent.ACTION_MAIN
      // The mutex stays held across this IO read, so a concurrent capture of the same intent waits
      // and then finds the consumed mark.
      val share = withContext(Dispatchers.IO) {
        LarShareIntentReader.extract(context, snapshot)
      }
      pending.addLast(share)
      sendEvent("onShareReceived", share)
    }
  }
}
