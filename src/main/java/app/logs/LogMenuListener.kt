/*
 * Handles the popup menu for one log row: it shares, copies, deletes or comments on the given text
 * and position through the adapter. Deleting also steps a counter kept in the adapter's
 * preferences, and that counter decides whether the adapter's delete dialog or a wait dialog is
 * shown.
 */
package app.logs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.PopupMenu
import app.dialog.DialogHelper
import ads.AdViewLoader
import app.record.RecordDialog
import app.callback.ActionCallback
import adrequest.AdRequestConfig
import ua.telratro.norrerix.R

class LogMenuListener (private val adapter: LogsAdapter, private val logText: String, private val position: Int) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val context: Context = adapter.context

        when (item.itemId) {
            R.id.logActionShare -> {
                // Copies without a toast before sharing, so the text also stays on the clipboard.
                adapter.copyToClipboard(logText, false)
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_EMAIL,"")
                    putExtra(Intent.EXTRA_TEXT, logText)
                    type = "text/plain"
                }

                context.startActivity(Intent.createChooser(sendIntent,"Share record: "))
            }
            R.id.logActionCopy -> {
                adapter.copyToClipboard(logText, true)
            }
            R.id.logActionDelete -> {
                adapter.removeLog(position)
                val counter = adapter.preferences
                // At zero, the delete dialog is shown if one is set, and the counter goes back to
                // 1. Otherwise the counter counts down, and reaching zero shows the wait dialog.
                // Starting from 1, the next delete drops it to 0 and shows the wait dialog, and
                // the one after shows the delete dialog. If deleteCallback is null, the counter
                // stays at zero and nothing is shown.
                if (counter.adCounter == 0) {
                    val interstitial = adapter.deleteCallback
                    if (interstitial != null){
                        interstitial.showDialog(context as Activity)
                        counter.adCounter = 1
                    }
                }
                else {
                    counter.adCounter--
                    if (counter.adCounter == 0) {
                        val config = AdRequestConfig(0)
                        val adViewLoader = AdViewLoader(config)
                        DialogHelper.show(context, context.getString(R.string.dialog_wait_message), adViewLoader, ActionCallback(3, adapter))
                    }
                }
            }
            R.id.logActionComment -> {
                val bundle = Bundle()
                val delegate = RecordDialog()
                // The row index is passed under the POSITION key, and the adapter is set as the
                // dialog's static listener before it is shown.
                bundle.putInt("POSITION", position)
                delegate.preferences = adapter.preferences
                delegate.arguments = bundle
                RecordDialog.listener = adapter
                delegate.show(adapter.fragmentManager,"Alert")
            }
            else -> {}
        }

        // Returning false reports the click as not consumed.
        return false
    }
}
