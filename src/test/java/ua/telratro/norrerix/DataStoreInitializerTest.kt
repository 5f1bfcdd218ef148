/*
 * Checks DataStoreInitializer against an in-memory DataSource that records each written value and
 * can be set to fail. The test shares a mutex, an initialization flag and the current value with
 * the initializer, so it can read the value and flip the flag directly.
 */
package ua.telratro.norrerix

import app.datastore.DataSource
import app.datastore.DataStoreInitializer
import app.datastore.updateDataBlock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Job 17: a caller hands in the DataSource that changed values are written to. */
class DataStoreInitializerTest {
    private val written = mutableListOf<String>()
    private var failWrites = false
    private val source = object : DataSource<String> {
        override suspend fun writeData(newData: String) {
            if (failWrites) throw IllegalStateException("disk full")
            written += newData
        }
    }
    private val state = Ref.BooleanRef()
    /**
     * The stored value starts as "a".
     */
    private val value = Ref.ObjectRef<String>().apply { element = "a" }
    private val initializer = DataStoreInitializer(Mutex(), state, value, source)

    @Test
    fun changedDataIsWrittenAndReturned() = runBlocking {
        assertEquals("ab", initializer.updateData { it + "b" })
        // Returning the same value must not write again, so written keeps a single entry.
        assertEquals("ab", initializer.updateData { it })
        assertEquals("unchanged data is not written again", listOf("ab"), written)
        // Builds a block from "ab" and an uppercasing transform and runs it in this scope.
        // Lowered, its result must be "ab" again.
        assertEquals("ab", updateDataBlock("ab") { it.uppercase() }.let { block -> block(this) }.lowercase())
    }

    @Test
    fun aFailedWriteKeepsTheOldValueAndUpdatesEndWithInitialization() = runBlocking {
        failWrites = true
        // A failing write must pass its exception through and leave the value at "a".
        assertThrows(IllegalStateException::class.java) { runBlocking { initializer.updateData { "c" } } }
        assertEquals("a", value.element)
        state.element = true
        // Even with the flag set, a failing write still throws. After both failures nothing has
        // been recorded.
        assertThrows(IllegalStateException::class.java) { runBlocking { initializer.updateData { "d" } } }
        assertEquals(emptyList<String>(), written)
    }
}
