package com.velsavio.madsandroidsdk.mediations.admob

import kotlinx.coroutines.CompletableDeferred

/** Suspends until the preload [CompletableDeferred] completes. */
class AwaitPreloadSuspend(private val deferred: CompletableDeferred<Boolean>) {
  /**
   * This has no timeout of its own, so callers must bound the wait, e.g. with withTimeoutOrNull.
   */
  suspend operator fun invoke(): Boolean = deferred.await()
}
