/*
 * Runnable that builds a single-choice dialog from a snapshot of the engine's route options. Each
 * option is a map with name, id and selected.
 */
package com.bravetix.liveaudio

import android.app.Activity
import android.app.AlertDialog
import expo.modules.kotlin.modules.ModuleDefinitionBuilder

/** Shows the available routes by name, the selected one checked; choosing one selects it. */
internal class PresentRoutePickerTask(
  private val activity: Activity,
  private val module: LarLiveAudioModule,
  @Suppress("UNUSED_PARAMETER") definition: ModuleDefinitionBuilder,
) : Runnable {
  override fun run() {
    val routes = module.engine.routes
    // The click handler indexes this same snapshot, so the chosen row always maps to the id that
    // was shown.
    val options = routes.options()
    // With no selected option, indexOfFirst gives -1, and the dialog opens with nothing checked.
    AlertDialog.Builder(activity)
      .setSingleChoiceItems(
        options.map { it["name"].toString() }.toTypedArray(),
        options.indexOfFirst { it["selected"] == true },
      ) { dialog, which ->
        dialog.dismiss()
        // A route that went away or was refused leaves the current one in place.
        runCatching { routes.select(options[which]["id"].toString()) }
      }
      .show()
  }
}
