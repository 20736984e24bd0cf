/*
 * Exercises the settings popup: the tool-list editor, the about dialog and launching the share
 * app. The editor has two grids, curbuttonGrid for the chosen tools and allbuttonGrid for the
 * rest, both compared by target numbers through targets. pick touches a target's cell by its
 * adapter position less the grid's first visible position. The editor's result is checked in three
 * places: config.cf loaded as Properties from the app's files dir, a freshly built
 * ToolListButtonAdapter, and the bar's own adapter. Dialogs are Robolectric's latest AlertDialog,
 * which must be showing.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.board.core.Config;
import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.ToolListButtonAdapter;
import com.belvodex.board.stubs.Host;
import com.belvodex.board.ui.ToolButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Job 9: the settings popup: tool-list editor, about, share app. */
public class SettingsTest extends BoardTest {

    private static List<Integer> targets(Adapter adapter) {
        List<Integer> targets = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            targets.add(((ToolButton) adapter.getItem(i)).getTarget());
        }
        return targets;
    }

    /** Touches the tool of this target in a grid of the tool-list editor. */
    private void pick(int grid, int target) {
        AdapterView<?> view = find(grid);
        // The target must be in the grid's adapter, since indexOf gives -1 otherwise. Subtracting
        // the first visible position turns an adapter position into a child index.
        touch(view, targets(view.getAdapter()).indexOf(target) - view.getFirstVisiblePosition());
    }

    private Properties config() throws Exception {
        Properties properties = new Properties();
        // Reads the file afresh on every call, so each check sees what was last written.
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "config.cf"))) {
            properties.load(in);
        }
        return properties;
    }

    private void openEditor() {
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.menuSettings);
    }

    private AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void toolListChoiceIsKeptAndLongPressRestoresTheDefault() throws Exception {
        // reversal is written first so the test can show that saving the tool list keeps the other
        // keys.
        new Config(app).setValue("reversal", "true");
        openEditor();
        // The first tap shows the tool's tip, the second adds it.
        pick(R.id.allbuttonGrid, ButtonTarget.BLUEPEN);
        assertEquals(app.getString(R.string.tip_bluepen), this.<TextView>find(R.id.message).getText().toString());
        // The second touch on the same tool adds it.
        pick(R.id.allbuttonGrid, ButtonTarget.BLUEPEN);
        click(R.id.complete);
        assertFalse(shown(R.id.allbuttonGrid));
        assertTrue(config().containsValue("3"));
        // The reversal entry survives, and both an adapter built anew and the bar's adapter
        // contain BLUEPEN.
        assertEquals("true", config().getProperty("reversal"));
        assertTrue(targets(new ToolListButtonAdapter(app)).contains(ButtonTarget.BLUEPEN));
        ListView bar = find(R.id.buttonList);
        assertTrue(targets(bar.getAdapter()).contains(ButtonTarget.BLUEPEN));

        // A long press on the bar's first button offers to restore the default list.
        long time = SystemClock.uptimeMillis();
        // A down with no up, held on the main looper past the long-press timeout plus 500 ms,
        // opens the reset dialog.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        assertEquals(app.getString(R.string.resettoollist), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(config().containsValue("3"));
        // After confirming, the value "3" is gone and BUTTON_9 holds 48, the seventh default, so
        // BUTTON_3 is the first.
        assertEquals("48", config().getProperty("BUTTON_9"));
        assertFalse(targets(bar.getAdapter()).contains(ButtonTarget.BLUEPEN));
    }

    @Test
    public void editorKeepsDefaultsCapsAtFifteenAndRestoresTheDefault() throws Exception {
        openEditor();
        TextView message = find(R.id.message);
        // A default tool stays when touched and shows delete_default.
        pick(R.id.curbuttonGrid, ButtonTarget.DEFAULTPEN);
        assertEquals(app.getString(R.string.delete_default), message.getText().toString());
        assertTrue(targets(this.<AdapterView<?>>find(R.id.curbuttonGrid).getAdapter()).contains(ButtonTarget.DEFAULTPEN));
        // 8 default tools and 7 more make the limit of 15.
        for (int target = 3; target <= 10; target++) {
            // Two touches each add targets 3 to 9, none of which is a default. The eighth, 10, is
            // refused at the limit.
            pick(R.id.allbuttonGrid, target);
            pick(R.id.allbuttonGrid, target);
        }
        List<Integer> chosen = targets(this.<AdapterView<?>>find(R.id.curbuttonGrid).getAdapter());
        assertEquals(15, chosen.size());
        assertFalse(chosen.contains(10));
        assertEquals(app.getString(R.string.uplimit), message.getText().toString());
        // Removed tools go back to their place in the ordered list below.
        pick(R.id.curbuttonGrid, 4);
        pick(R.id.curbuttonGrid, 9);
        List<Integer> rest = targets(this.<AdapterView<?>>find(R.id.allbuttonGrid).getAdapter());
        assertEquals(List.of(4, 9, 10, 13), rest.subList(0, 4));
        // acquiescent restores the eight defaults in this order.
        click(R.id.acquiescent);
        assertEquals(List.of(32, 11, 2, 12, 22, 31, 48, 42),
                targets(this.<AdapterView<?>>find(R.id.curbuttonGrid).getAdapter()));
        assertEquals("32", config().getProperty("BUTTON_3"));
        // Config holds eight tool entries, BUTTON_3 being 32, plus two more.
        assertEquals(8 + 2, config().size());
    }

    @Test
    public void editorPicksAndAddsToolsOfAScrolledGrid() {
        openEditor();
        // Two rows high and scrolled past its first row.
        GridView all = find(R.id.allbuttonGrid);
        int row = all.getChildAt(0).getHeight();
        // With the grid two rows high and scrolled one row and a pixel, its first visible position
        // is past zero.
        all.getLayoutParams().height = 2 * row;
        all.requestLayout();
        Host.idle();
        all.scrollListBy(row + 1);
        Host.idle();
        // The last two cells of the third row: their positions exceed the number of cells shown.
        List<Integer> rest = targets(all.getAdapter());
        // With n columns, the third row's last two positions are 3n - 2 and 3n - 1.
        int first = rest.get(3 * all.getNumColumns() - 2);
        int second = rest.get(3 * all.getNumColumns() - 1);
        pick(R.id.allbuttonGrid, first);
        pick(R.id.allbuttonGrid, second);
        // Tips is indexed by target. A touch on a different cell shows that tool's tip first
        // rather than adding the one touched before.
        assertEquals(app.getString(ButtonTarget.Tips[second]), this.<TextView>find(R.id.message).getText().toString());
        pick(R.id.allbuttonGrid, second);
        assertTrue(targets(this.<AdapterView<?>>find(R.id.curbuttonGrid).getAdapter()).contains(second));
        assertFalse(targets(all.getAdapter()).contains(second));
    }

    @Test
    public void aboutShowsItsDialog() {
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.about);
        assertEquals(app.getString(R.string.about), shadowOf(dialog()).getTitle().toString());
        // Opening about also closes the settings menu.
        assertFalse(shown(R.id.menuSettings));
    }

    @Test
    public void shareAppIsLaunchedOrSaidToBeMissing() {
        // With checkActivities(true), starting an activity nothing resolves fails, and the share
        // button answers with the eshareunfind dialog.
        shadowOf(app).checkActivities(true);
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.eshare);
        assertEquals(app.getString(R.string.eshareunfind), shadowOf(dialog()).getMessage().toString());

        ComponentName share = new ComponentName("com.ecloud.eshare.server", "com.ecloud.eshare.server.CifsClientActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the share app with the shadow package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, launcher);
        dialog().dismiss();
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.eshare);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The next click starts that component.
        assertEquals(share, started.getComponent());
    }
}
