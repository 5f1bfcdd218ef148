package app.datastore

/**
 * Where DataStoreInitializer stores a changed value; its caller hands one in.
 */
interface DataSource<T> {
    suspend fun writeData(newData: T)
}
