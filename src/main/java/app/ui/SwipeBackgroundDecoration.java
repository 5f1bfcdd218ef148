package app.ui;

import b2.d_2;
import colors.ColorHelper;
import compat.ColorResolver;
import compat.DrawableLoader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.w_2;

import ua.telratro.norrerix.R;

/**
 * Swipe callback for ListFragment's list. While an item is swiped, it paints a coloured strip and
 * a delete icon in the area the item uncovers.
 */
public final class SwipeBackgroundDecoration extends w_2 {

    public final ListFragment owner;

    public final ColorDrawable background;

    public final int backgroundColor;

    public final Paint clearPaint;

    public final Drawable deleteIcon;

    public final int iconWidth;

    public final int iconHeight;

    public SwipeBackgroundDecoration(ListFragment owner, Context context) {
        this.owner = owner;
        this.a = -1;
        this.background = new ColorDrawable();
        // From API 23 the colour is read through ColorHelper. Older versions read colorPrimary
        // through Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            this.backgroundColor = ColorHelper.getColor(context);
        } else {
            this.backgroundColor = context.getResources().getColor(R.color.colorPrimary);
        }
        Paint paint = new Paint();
        // CLEAR mode erases pixels. This is used to wipe the strip once a swipe is cancelled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint = paint;
        Object lock = ColorResolver.LOCK;
        this.deleteIcon = DrawableLoader.getDrawable(context, R.drawable.ic_delete_white_24dp);
        Drawable drawable = this.deleteIcon;
        // The icon must load. Its intrinsic size is cached here once rather than read on every
        // frame.
        d_2.n(drawable);
        this.iconWidth = drawable.getIntrinsicWidth();
        this.iconHeight = drawable.getIntrinsicHeight();
    }

    // Draws a coloured background with a delete icon behind the swiped item.
    @Override
    public final void e(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        d_2.q(canvas, "c");
        d_2.q(recyclerView, "recyclerView");
        d_2.q(viewHolder, "viewHolder");

        super.e(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        d_2.p(itemView, "itemView");
        int itemHeight = itemView.getHeight();
        // dX of 0 with no active touch means the item has settled back in place.
        boolean isCancelled = dX == 0.0f && !isCurrentlyActive;

        if (isCancelled) {
            // Erases the area from right + dX to the right edge so no leftover strip stays
            // visible.
            canvas.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), this.clearPaint);
            super.e(canvas, recyclerView, viewHolder, dX, dY, actionState, false);
        } else {
            ColorDrawable background = this.background;
            background.setColor(this.backgroundColor);
            // Everything is anchored to the item's right edge, so only a leftward swipe (negative
            // dX) gives a non-empty strip.
            background.setBounds(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(canvas);

            // The icon is centred vertically and inset from the right by the same margin. Example:
            // itemHeight 120 and iconHeight 48 give a margin of 36, so top = itemTop + 36, right =
            // itemRight - 36 and left = right - iconWidth.
            int iconTop = itemView.getTop() + (itemHeight - this.iconHeight) / 2;
            int iconLeft = (itemView.getRight() - ((itemHeight - this.iconHeight) / 2)) - this.iconWidth;
            int iconRight = itemView.getRight() - ((itemHeight - this.iconHeight) / 2);
            int iconBottom = iconTop + this.iconHeight;

            Drawable deleteIcon = this.deleteIcon;
            d_2.n(deleteIcon);
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            deleteIcon.draw(canvas);
            super.e(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
