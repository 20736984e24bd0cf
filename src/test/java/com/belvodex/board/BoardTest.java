package com.belvodex.board;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.stubs.Host;
import com.belvodex.board.stubs.TouchFrame;
import com.belvodex.board.ui.MainActivity;
import com.belvodex.board.ui.ToolButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on the program as the start runs it: the service started behind the activation
 * screen. Taps go to the tool bar and to popup buttons, touches to the board.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTest {
    protected DonviewApp app;
    protected TouchFrame frame;
    @Rule
    public TestName test = new TestName();

    /** The touch frame (TouchFrame.HIR or EETI) that a test attaches behind the locked form. */
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface Frame {
        int value();
    }

    @Before
    public void startProgram() throws Exception {
        MainActivity activity = Host.launch();
        // Looks for the annotation on the running test method. getMethod finds it because JUnit
        // test methods are public and take no arguments.
        Frame attached = getClass().getMethod(test.getMethodName()).getAnnotation(Frame.class);
        if (attached != null) {
            // Attached before the program starts, so its start finds the frame.
            frame = TouchFrame.attach(attached.value());
        }
        app = Host.startProgram(activity);
    }

    @After
    public void closeDevice() {
        // Only when the program opened a device.
        if (app.getCurDevice() != null) {
            app.getCurDevice().closeDevice();
        }
    }

    /** Waits for what the app does on its own threads, running the main looper meanwhile. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Up to 600 × 50 ms, about 30 s.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        // Checked once more, so a condition met during the last pass still counts.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Taps the tool bar button of a ConstVar.ButtonTarget. */
    protected void tap(int target) {
        ListView list = find(R.id.buttonList);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ToolButton) list.getItemAtPosition(i)).getTarget() == target) {
                // getChildAt counts visible rows only. A row scrolled off has no child, so a fresh
                // view from the adapter stands in.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no tool " + target + " on the bar");
    }

    /** Picks tools in the pen popup (and the popups its buttons open). */
    protected void pen(int... ids) {
        tap(ButtonTarget.PENSETTING);
        for (int id : ids) {
            click(id);
        }
    }

    /** Taps a button of the page popup. */
    protected void page(int id) {
        tap(ButtonTarget.PAGESETTING);
        click(id);
    }

    /** The board's background colour. */
    protected int background() {
        return ((ColorDrawable) app.getDrawManager().getDrawArea().getBackground()).getColor();
    }

    /** The view with this id in the top-most window that holds one. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        List<View> windows = Host.windows();
        // Searched from the last window back, so a popup's button wins over a view with the same
        // id beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("not on screen: " + app.getResources().getResourceEntryName(id));
    }

    protected boolean shown(int id) {
        for (View window : Host.windows()) {
            if (window.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }

    protected void click(int id) {
        find(id).performClick();
        Host.idle();
    }

    /** A finger tap on a child of a list or grid, as a touch, not a call of its listener. */
    protected void touch(ViewGroup view, int child) {
        View cell = view.getChildAt(child);
        // The cell's centre, in the coordinates of the list or grid.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the clock 300 ms, so the main looper's delayed work, such as a posted click, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** One finger down at the first point, moved through the others, lifted at the last. */
    protected void stroke(View view, float... xy) {
        // All events share one time. With a single x,y pair this is a tap: down and up at the same
        // point.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // Needs an even number of values, at least two.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        Host.idle();
    }

    protected void stroke(float... xy) {
        stroke(app.getDrawManager().getDrawArea(), xy);
    }

    /** The board's picture, without its background colour. */
    protected int pixel(int x, int y) {
        return app.getDrawManager().getBitmap().getPixel(x, y);
    }

    /** The text of the last message the app showed through ShowMessage. */
    protected String message() {
        String text = null;
        // Drains every started activity and keeps the last toast text, so a second call returns
        // null unless something new was shown.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.hasExtra("toast")) {
                text = intent.getStringExtra("toast");
            }
        }
        return text;
    }
}
