/*
 * Applies an editor to the current value under a mutex, writing and storing the result only when
 * it differs, and refuses edits once the shared flag is set.
 */
package app.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DataStoreInitializer<T : Any>(
    val dataStore: Mutex,
    val dataState: Ref.BooleanRef,
    val transform: Ref.ObjectRef<T>,
    val dataSource: DataSource<T>,
) {
    suspend fun updateData(dataEditor: suspend (T) -> T): T {
        dataStore.withLock {
            if (dataState.element) {
                throw IllegalStateException(
                    "InitializerApi.updateData should not be " +
                        "called after initialization is complete."
                )
            }
            val newData = dataEditor(transform.element)
            // Only persist when the editor actually produced different data
            if (newData != transform.element) {
                dataSource.writeData(newData)
                // The cached value is replaced only after writeData returns, so a write that
                // throws leaves the old value in place.
                transform.element = newData
            }
            return transform.element
        }
    }
}
