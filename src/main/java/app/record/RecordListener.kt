package app.record

import app.logs.LogsAdapter

/**
 * Receives the comment typed in RecordDialog. LogsAdapter is the listener: the row's entry changes
 * in its list and in the database, and the row is drawn again.
 */
interface RecordListener {
    fun onRecordEdited(position: Int, entry: String) {
        val adapter = this as LogsAdapter
        val log = adapter.logs[position]
        log.entry = entry
        adapter.database.logsDao().updateEntry(log.log_id, entry)
        adapter.notifyItemChanged(position)
    }
}
