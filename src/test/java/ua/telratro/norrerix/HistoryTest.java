/*
 * Drives the history page end to end under Robolectric. Each test starts from a widget that has
 * computed two sums, opens the settings screen on its history tab, and works on the list rows. It
 * uses their popup menu, the comment dialog, a swipe gesture and the swipe decoration's drawing.
 * The checks cover row texts, the clipboard, the share chooser, toasts and the interstitial.
 * Reopening the screen, or querying the database, shows that deletions and comments were stored
 * and not only drawn.
 */
package ua.telratro.norrerix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import app.ui.ListFragment;
import app.ui.SwipeBackgroundDecoration;
import ua.telratro.norrerix.dugger.TestApplication;

/**
 * The history page (jobs 12, 13, 14): results typed on the widget, their popup and swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final WidgetHost home = new WidgetHost();

    @Before
    public void calculate() {
        // The two "=" presses should leave the two rows the tests expect: "2+2 = 4" first and "3×3
        // = 9" second.
        home.send("update_all_widgets").tap("CC 2 + 2 = CC 3 × 3 =");
    }

    @Test
    public void theHistoryListsTheResultsWithTheirDate() {
        RecyclerView list = openHistory();
        // A 480×800 layout holds both rows, so the child count equals the number of results.
        assertEquals(2, list.getChildCount());
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        // Only the first ten characters are compared, the dd-MM-yyyy part, since the date text may
        // go on past it.
        assertEquals(today, text(list, 0, R.id.logDate).substring(0, 10));
        assertEquals("2+2 = 4", text(list, 0, R.id.logDescription));
        assertEquals("3×3 = 9", text(list, 1, R.id.logDescription));
        // logAddress shows the row's comment, and a fresh row has none.
        assertEquals("", text(list, 1, R.id.logAddress));
    }

    @Test
    public void copyAndShareTakeTheRowsText() {
        RecyclerView list = openHistory();
        choose(list, 0, R.id.logActionCopy);
        ClipboardManager clipboard = (ClipboardManager) home.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2+2 = 4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("2+2 = 4 copied", ShadowToast.getTextOfLatestToast());

        choose(list, 1, R.id.logActionShare);
        Intent chooser = shadowOf(home.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, so the text and the MIME type are read from
        // its EXTRA_INTENT.
        assertEquals("3×3 = 9", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // Sharing also puts the row's text on the clipboard, replacing the copy from row 0.
        assertEquals("3×3 = 9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteAndSwipeEachRemoveARowForGood() {
        RecyclerView list = openHistory();
        choose(list, 0, R.id.logActionDelete);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("the count-down shows the interstitial", "Ad", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // After the delete, child 0 is the 3×3 row.
        swipeLeft(list, list.getChildAt(0));
        assertEquals(0, list.getAdapter().getItemCount());
        // Reopening builds a new list from the database, so an empty list here shows the rows were
        // removed from storage as well.
        assertEquals(0, openHistory().getAdapter().getItemCount());
        assertEquals(0, TestApplication.appComponent.appDatabaseProvider.get().logsDao().getListAll().size());
    }

    @Test
    public void aSwipedRowUncoversAStripWithTheDeleteIcon() {
        RecyclerView list = openHistory();
        View row = list.getChildAt(0);
        // The bitmap is the list's size, so pixel positions match list coordinates.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        SwipeBackgroundDecoration swipe = new SwipeBackgroundDecoration(null, home.app);
        // dX = -300 is a leftward swipe with the finger still down. The uncovered strip of the 480
        // px row runs from x 180 to 480, so x 200 falls inside it.
        swipe.onChildDraw(new Canvas(frame), list, list.getChildViewHolder(row), -300f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(home.app.getColor(R.color.colorPrimary), frame.getPixel(200, row.getHeight() / 2));
        assertEquals("the row moves with the finger", -300f, row.getTranslationX(), 0f);
        // The icon is centred vertically and kept the same margin from the right edge. With a 60
        // px row and a 24 px icon, the margin is 18 and the icon spans x 438 to 462.
        int margin = (row.getHeight() - swipe.iconHeight) / 2;
        assertEquals(new Rect(480 - margin - swipe.iconWidth, margin, 480 - margin, margin + swipe.iconHeight), swipe.deleteIcon.getBounds());
    }

    @Test
    public void aCommentShowsUnderItsRowAndStays() {
        RecyclerView list = openHistory();
        comment(list, 1, "nine");
        assertEquals("nine", text(list, 1, R.id.logAddress));
        // Row 0 had no comment, so an empty comment must leave it as it was.
        comment(list, 0, "");

        // A new screen reads from the database, so "nine" showing again proves it was stored.
        list = openHistory();
        assertEquals("nine", text(list, 1, R.id.logAddress));
        assertEquals("an empty comment leaves the row without one", "", text(list, 0, R.id.logAddress));
        comment(list, 1, "ten");
        // Clearing a comment that was set must empty the row's comment again.
        comment(list, 1, "");
        assertEquals("a cleared comment is gone from its row", "", text(list, 1, R.id.logAddress));
    }

    private RecyclerView openHistory() {
        // setup() runs the activity through create, start and resume, so the pager and the tabs
        // exist.
        AllSettings settings = Robolectric.buildActivity(AllSettings.class, new Intent("StartActivity")).setup().get();
        settings.tabLayout.getTabAt(1).select();
        // Selecting the tab only queues the page change. Idling the main looper lets the history
        // fragment be created.
        shadowOf(getMainLooper()).idle();
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which is "f1" for
        // position 1.
        ListFragment history = (ListFragment) settings.getSupportFragmentManager().findFragmentByTag("f1");
        RecyclerView list = history.recyclerView;
        // The list is measured and laid out by hand so its rows exist as children with known
        // sizes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void choose(RecyclerView list, int row, int action) {
        // The row's click opens its popup. The shadow exposes the menu listener, so the chosen
        // item is fired directly instead of being tapped.
        list.getChildAt(row).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        // Idling finishes the toasts, dialogs and started activities the action queued before
        // anything is asserted.
        shadowOf(getMainLooper()).idle();
    }

    private static void comment(RecyclerView list, int row, String text) {
        choose(list, row, R.id.logActionComment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.custom).findFocus()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // A new layout pass rebinds the changed row so its comment text can be read.
        list.layout(0, 0, 480, 800);
    }

    private static void swipeLeft(RecyclerView list, View row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes down at x 470, then makes twelve moves of 40 px, 10 ms apart, down to x
        // 10, then lifts: a quick 460 px drag to the left.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 470, y, 0));
        for (int x = 450; x >= 10; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // Two seconds of looper time let the swipe animation end and the removal run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is a child index among the laid-out views, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
