/*
 * Ending a task accepts any id, known or not, and does nothing.
 */
package com.bravetix.liveaudio

/**
 * Body of endBackgroundTask(id). beginBackgroundTask only hands out ids and holds nothing on
 * Android, so ending a task has nothing to release.
 */
internal class EndBackgroundTaskFunction : (Int) -> Unit {
  override fun invoke(id: Int) = Unit
}
