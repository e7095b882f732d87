/*
 * An app-wide scope on the default dispatcher, where one failing child leaves the others running.
 */
package core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application's coroutine scope. */
object AppScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
