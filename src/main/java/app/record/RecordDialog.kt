/*
 * Builds the comment prompt for one history row. The row index comes from the "POSITION" argument,
 * and OK sends the typed text to the shared listener.
 */
package app.record

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.preferences.AppPreferences
import ua.telratro.norrerix.R

/**
 * Asks for the comment of the history row at the "POSITION" argument and hands it to listener.
 */
class RecordDialog : DialogFragment() {

    var preferences: AppPreferences? = null

    /**
     * The listener sits in the companion, so every RecordDialog shares it and it survives the
     * fragment being recreated. While it is null, OK only closes the dialog.
     */
    companion object {
        var listener: RecordListener? = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val position = requireArguments().getInt("POSITION")
        val input = EditText(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_comment_title)
            .setView(input)
            .setPositiveButton(R.string.dialog_positive_button) { _, _ -> listener?.onRecordEdited(position, input.text.toString()) }
            .setNegativeButton(R.string.dialog_negative_button, null)
            .create()
    }
}
