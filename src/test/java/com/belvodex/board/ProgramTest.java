/*
 * Checks the program's floating windows. At start there is one notification and the board and tool
 * bar are shown. CHANGE swaps both for a floating tool button and back. MOVE folds the bar to one
 * entry, lower down, and unfolds it to where it was, and dragging by the second row moves the
 * bar's window. Two broadcasts hide the program and bring its tool button back. boardShown tests
 * whether the draw area's root view is among Host.windows().
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.stubs.Host;

import org.junit.Test;

/** Job 2: the program behind the activation screen: its windows and the tool bar's moves. */
public class ProgramTest extends BoardTest {

    private boolean boardShown() {
        return Host.windows().contains(app.getDrawManager().getDrawArea().getRootView());
    }

    @Test
    public void showsNotificationBoardAndToolBar() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification count is read from Robolectric's shadow of the NotificationManager.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(boardShown());
        assertTrue(shown(R.id.buttonList));
    }

    @Test
    public void changeSwapsBarAndBall() {
        tap(ButtonTarget.CHANGE);
        assertFalse(shown(R.id.buttonList));
        assertFalse(boardShown());
        click(R.id.toolButton);
        assertTrue(shown(R.id.buttonList));
        assertTrue(boardShown());
    }

    @Test
    public void moveFoldsAndUnfoldsTheBar() {
        ListView list = find(R.id.buttonList);
        int y = ((WindowManager.LayoutParams) list.getRootView().getLayoutParams()).y;
        tap(ButtonTarget.MOVE);
        assertEquals(1, list.getCount());
        // Folding leaves one item and a larger y. Unfolding restores more than two items and the
        // same y as before.
        assertTrue(((WindowManager.LayoutParams) list.getRootView().getLayoutParams()).y > y);
        tap(ButtonTarget.MOVE);
        assertTrue(list.getCount() > 2);
        assertEquals(y, ((WindowManager.LayoutParams) list.getRootView().getLayoutParams()).y);
    }

    @Test
    public void barMovesWhenDraggedByItsSecondRow() {
        ListView list = find(R.id.buttonList);
        float row = list.getChildAt(0).getHeight() * 1.5f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, row, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 110, row + 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 110, row + 50, 0));
        Host.idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) list.getRootView().getLayoutParams();
        // The drag moves by (100, 50), from (10, row) to (110, row + 50), and the window ends at x
        // 100, y 50.
        assertEquals(100, params.x);
        assertEquals(50, params.y);
    }

    @Test
    public void broadcastsHideAndShowTheProgram() {
        // This broadcast hides the bar, the tool button and the board.
        app.sendBroadcast(new Intent("change.whiteboard.other"));
        Host.idle();
        assertFalse(shown(R.id.buttonList));
        assertFalse(shown(R.id.toolButton));
        assertFalse(boardShown());
        app.sendBroadcast(new Intent("change.whiteboard.android"));
        Host.idle();
        // After the second broadcast the tool button can be found again.
        assertNotNull(find(R.id.toolButton));
    }
}
