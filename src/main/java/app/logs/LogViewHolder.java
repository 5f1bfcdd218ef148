package app.logs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of the history: LogsAdapter binds its views when it creates the holder.
 */
public final class LogViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;

    public TextView entryText;

    public TextView descriptionText;

    public View rowLayout;

    public LogViewHolder(View view) {
        super(view);
    }
}
