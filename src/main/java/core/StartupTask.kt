package core

import display.DisplaySettings

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.Continuation

/** The application's startup work: reads the stored display mode. */
class StartupTask(private val id: Int, private val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DisplaySettings.load()
    }
}
