package app.logs

import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import ua.telratro.norrerix.R

/**
 * A tap on a history row opens its popup: share, copy, delete and comment.
 */
class ItemClickListener(private val adapter: LogsAdapter, private val position: Int, private val date: String, private val holder: LogViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        // Rows above may have been deleted since the bind, so the holder's current place wins.
        val row = if (holder.adapterPosition != RecyclerView.NO_POSITION) holder.adapterPosition else position
        val popup = PopupMenu(adapter.context, holder.rowLayout)
        popup.menuInflater.inflate(R.menu.log_menu, popup.menu)
        popup.setOnMenuItemClickListener(LogMenuListener(adapter, adapter.logs[row].description, row))
        popup.show()
    }
}
