/*
 * Shows log records from the database in a RecyclerView and binds date, entry and description into
 * each row with a per-row click listener. The list is read once at construction and kept in
 * memory. removeLog changes both that list and the database, and copyToClipboard serves the row
 * menu. The adapter also hands its context, fragment manager, preferences and optional delete
 * dialog to the row menu handlers.
 */
package app.logs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogHelper
import ads.AdViewLoader
import app.preferences.AppPreferences
import app.record.RecordListener
import app.callback.ActionCallback
import adrequest.AdRequestConfig
import java.text.SimpleDateFormat
import java.util.Locale
import ua.telratro.norrerix.R
import ua.telratro.norrerix.database.AppDatabase
import ua.telratro.norrerix.tables.Logs

class LogsAdapter(activity: FragmentActivity, manager: FragmentManager, val database: AppDatabase, val preferences: AppPreferences) : RecyclerView.Adapter<LogViewHolder>(), RecordListener {

    val context: Context = activity
    private val df = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
    val fragmentManager = manager

    var deleteCallback: DialogHelper? = null
    /**
     * Loaded once at construction, and removeLog keeps it in step with the database by position.
     */
    val logs: MutableList<Logs> =  database.logsDao().getListAll()

    override fun getItemViewType(position: Int): kotlin.Int {
        // Position 0 gets view type 0 and every other row gets 1, but onCreateViewHolder inflates
        // the same layout for both.
        return if ( position == 0) 0 else 1
    }

    override fun getItemCount(): kotlin.Int {
        return logs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: kotlin.Int): LogViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.log_item, parent, false)
        val holder: LogViewHolder = LogViewHolder(view)
        holder.dateText = view.findViewById(R.id.logDate)
        holder.entryText = view.findViewById(R.id.logAddress)
        holder.descriptionText = view.findViewById(R.id.logDescription)
        holder.rowLayout = view.findViewById(R.id.log_item)
        return holder
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: kotlin.Int) {
        val builder = AdRequestConfig(0)
        val adViewLoader = AdViewLoader(builder)
        // Shows the wait dialog each time any row is bound.
        DialogHelper.show(context, context.getString(R.string.dialog_wait_message), adViewLoader, ActionCallback(3, this))
        // A position past the end of the list leaves the holder unbound.
        if (position <= logs.size - 1) {
            val date: String = "" + df.format(logs[position].date)
            holder.dateText.text = date
            val longString : String = logs[position].description
            holder.descriptionText.text = longString
            // An empty entry clears the text a recycled holder may still show.
            if (!logs[position].entry.equals("")) {
                holder.entryText.text = logs[position].entry
            } else {
                holder.entryText.text = ""
            }
            // The listener captures the position, formatted date and holder at bind time.
            holder.rowLayout.setOnClickListener(ItemClickListener(this,position,date,holder))
        }
    }

    /**
     * Deletes the log at position from the list and the database. The list is notified only after
     * both, so the item count matches.
     */
    fun removeLog(position: Int) {
        // removeAt throws for an out-of-range position, before anything is deleted from the
        // database.
        val log = logs.removeAt(position)
        database.logsDao().deleteRecord(log.log_id)
        notifyItemRemoved(position)
    }

    fun copyToClipboard(label: String?, toast: Boolean) {
        val clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("Copied Text",label)
        clipboard.setPrimaryClip(clip)

        if (toast) {
            // The toast shows the copied text followed by the text_copied string, and a null text
            // shows as "null".
            var quote: kotlin.String? = label + context.resources.getString(R.string.text_copied)
            Toast.makeText(context.applicationContext,quote,Toast.LENGTH_SHORT).show()
        }

    }
}
