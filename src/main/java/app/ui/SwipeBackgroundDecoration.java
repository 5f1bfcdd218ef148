/*
 * Handles swipe-to-delete for the log list. ItemTouchHelper calls it to draw a coloured strip with
 * a delete icon behind a row as the row slides left, and to remove the row once the swipe
 * completes. The constructor resolves the colour, the icon and its size once, and onChildDraw
 * reuses them on every frame. Removal goes through the owning ListFragment's adapter, so that
 * fragment's onStart must have run before a swipe ends.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ua.telratro.norrerix.R;

public final class SwipeBackgroundDecoration extends ItemTouchHelper.SimpleCallback {

    public final ListFragment owner;

    public final ColorDrawable background;

    public final int backgroundColor;

    /**
     * CLEAR transfer mode erases whatever pixels it covers. It is used to wipe the strip once the
     * row is back in place.
     */
    public final Paint clearPaint;

    public final Drawable deleteIcon;

    public final int iconWidth;

    public final int iconHeight;

    public SwipeBackgroundDecoration(ListFragment owner, Context context) {
        // Rows can only be swiped to the left, and never dragged.
        super(0, ItemTouchHelper.LEFT);
        this.owner = owner;
        this.background = new ColorDrawable();
        // From API 23 the colour is read through ContextCompat. Older versions read colorPrimary
        // through Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            this.backgroundColor = ContextCompat.getColor(context, R.color.colorPrimary);
        } else {
            this.backgroundColor = context.getResources().getColor(R.color.colorPrimary);
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint = paint;
        this.deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp);
        Drawable drawable = this.deleteIcon;
        // The icon size is read only once, here. A null drawable fails this check at construction
        // rather than on the first draw.
        Intrinsics.checkNotNull(drawable);
        this.iconWidth = drawable.getIntrinsicWidth();
        this.iconHeight = drawable.getIntrinsicHeight();
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no move is ever accepted.
        return false;
    }

    // A row swiped off to the left is deleted from the list and the database, as the popup's delete does.
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition gives the row's position in the adapter when the swipe ends. This can
        // differ from its on-screen position while adapter updates are pending.
        owner.adapter.removeLog(viewHolder.getAdapterPosition());
    }

    // Draws a coloured background with a delete icon behind the swiped item.
    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        int itemHeight = itemView.getHeight();
        // A dX of zero with no active touch means the row is back in place, as after a cancelled
        // swipe once the settle animation ends.
        boolean isCancelled = dX == 0.0f && !isCurrentlyActive;

        if (isCancelled) {
            canvas.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), this.clearPaint);
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, false);
        } else {
            ColorDrawable background = this.background;
            background.setColor(this.backgroundColor);
            // dX is negative for a left swipe, so the strip runs from right plus dX to the row's
            // right edge. For example, right 1080 and dX -300 give a strip from 780 to 1080.
            background.setBounds(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(canvas);

            // The icon is centred vertically and inset from the right edge by the same margin as
            // from the top. For a 120 px row and a 48 px icon the margin is (120 - 48) / 2 = 36,
            // so with top 0 and right 1080 the bounds are 996,36 to 1044,84.
            int iconTop = itemView.getTop() + (itemHeight - this.iconHeight) / 2;
            int iconLeft = (itemView.getRight() - ((itemHeight - this.iconHeight) / 2)) - this.iconWidth;
            int iconRight = itemView.getRight() - ((itemHeight - this.iconHeight) / 2);
            int iconBottom = iconTop + this.iconHeight;

            Drawable deleteIcon = this.deleteIcon;
            Intrinsics.checkNotNull(deleteIcon);
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            deleteIcon.draw(canvas);
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
