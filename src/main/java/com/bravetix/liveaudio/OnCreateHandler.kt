/*
 * Module creation hook that calls module.uploads() only for its effect and discards the queue it
 * returns.
 */
package com.bravetix.liveaudio

import expo.modules.kotlin.modules.ModuleDefinitionBuilder

/**
 * The module's OnCreate. Creating the upload queue starts again the uploads that an earlier process
 * left pending.
 */
internal class OnCreateHandler(
  @Suppress("UNUSED_PARAMETER") definition: ModuleDefinitionBuilder,
  private val module: LarLiveAudioModule,
) : () -> Unit {
  override fun invoke() {
    module.uploads()
  }
}
