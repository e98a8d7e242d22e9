/*
 * Turns a system drag-and-drop into a share payload. The listener accepts drags that carry a clip
 * description. On drop it takes drag permissions and runs extract on the IO dispatcher inside the
 * given scope, then passes the result to deliver. extract turns each clip item's text and any http
 * or https URI into a text line, and hands other URIs to LarShareIntentReader.copy through
 * LarShareExtractor.dragPayload. The permissions are released in finally whether the import
 * succeeds or throws.
 */
package com.bravetix.share

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.view.DragEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** System drag and drop; dropped items are imported on the IO dispatcher and delivered as a share payload. */
object LarShareDragReader {
    fun extract(context: Context, clip: ClipData): Map<String, Any?> {
        // Only the first 12 items are read, matching the cap in dragPayload, so text and file
        // indexes line up.
        val items = (0 until minOf(clip.itemCount, 12)).map { index: Int ->
            val item = clip.getItemAt(index)
            val linkText = item.uri?.takeIf { uri: Uri ->
                uri.scheme == "http" || uri.scheme == "https"
            }?.toString()
            listOfNotNull(item.text?.toString(), linkText).distinct().joinToString("\n")
        }
        // Web links were already taken as text, so copyAt returns null for them and for items with
        // no URI, and dragPayload drops those nulls.
        return LarShareExtractor.dragPayload(items) { index: Int ->
            clip.getItemAt(index).uri
                ?.takeIf { uri: Uri -> uri.scheme != "http" && uri.scheme != "https" }
                ?.let { uri: Uri ->
                    try {
                        LarShareIntentReader.copy(context, uri, null)
                    } catch (_: Exception) {
                        // A failed copy becomes an entry with a placeholder uri and a sanitized
                        // name instead of aborting the whole payload.
                        mapOf<String, Any?>(
                            "uri" to "unreadable://shared",
                            "name" to LarShareExtractor.sanitizeFileName(uri.lastPathSegment),
                        )
                    }
                }
        }
    }

    fun listener(
        activity: Activity,
        scope: CoroutineScope,
        deliver: (Map<String, Any?>) -> Unit,
    ): View.OnDragListener = View.OnDragListener { _, event: DragEvent ->
        when (event.action) {
            // Returning false here declines the rest of this drag's events.
            DragEvent.ACTION_DRAG_STARTED ->
                event.clipDescription != null
            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_LOCATION,
            DragEvent.ACTION_DRAG_EXITED,
            DragEvent.ACTION_DRAG_ENDED -> true
            DragEvent.ACTION_DROP -> {
                // A drop without clip data is refused.
                val clip = event.clipData ?: return@OnDragListener false
                val permissions = activity.requestDragAndDropPermissions(event)
                // UNDISPATCHED starts the coroutine on the calling thread right away, up to the
                // switch to the IO dispatcher.
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    try {
                        val payload = withContext(Dispatchers.IO) {
                            extract(activity.applicationContext, clip)
                        }
                        deliver(payload)
                    } catch (_: Exception) {
                        // No payload if import is interrupted.
                    } finally {
                        permissions?.release()
                    }
                }
                // The drop is reported as handled at once, and delivery happens later when the
                // coroutine finishes.
                true
            }
            else -> false
        }
    }
}
