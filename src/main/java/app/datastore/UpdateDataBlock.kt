/*
 * Wraps a callback and its argument into a coroutine-scope block that returns the callback's
 * result.
 */
package app.datastore

import kotlinx.coroutines.CoroutineScope

public fun <T : Any> updateDataBlock(data: T, callback: suspend (T) -> T) : suspend CoroutineScope.() -> T {
    return { callback(data) }
}
