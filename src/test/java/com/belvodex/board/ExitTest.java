/*
 * Checks of the exit button: with unsaved changes it asks to save, cancel or discard, and with
 * nothing changed it exits at once. A SecurityManager installed before each check turns
 * System.exit into a recorded status and a SecurityException, and the previous manager is put back
 * after. The static exitStatus is shared by that manager and the checks, null until an exit is
 * tried.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belvodex.board.core.ConstVar.ButtonTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Job 12: exit, asking to save when there are changes. System.exit is stopped and recorded. */
@SuppressWarnings("removal")
public class ExitTest extends BoardTest {
    private static Integer exitStatus;
    private SecurityManager old;

    @Before
    public void stopExit() {
        exitStatus = null;
        old = System.getSecurityManager();
        // The checkPermission overrides allow everything else, so only exit is caught.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The status is recorded before the throw, which is what keeps the JVM running.
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
    }

    @After
    public void restore() {
        System.setSecurityManager(old);
    }

    /** Runs the main looper (for this long), letting the stopped exit end the run of tasks. */
    private void run(long millis) {
        // The exception from a stopped exit ends the looper run; a SecurityException with any
        // other message fails the check.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (SecurityException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("exit"));
        }
    }

    private AlertDialog askToSave() {
        // A stroke makes the page changed, so exit must ask.
        stroke(100, 100, 200, 150);
        tap(ButtonTarget.EXIT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.needsaved), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private boolean programShown() {
        return shown(R.id.buttonList) || shown(R.id.drawArea);
    }

    /** The .donv file the save announced, checked to hold the pages. */
    private File savedFile() throws Exception {
        // The path is the text after the last space of the last ShowMessage text; the file must be
        // a zip with a config entry and a png in an under folder.
        String text = message();
        assertTrue(text, text != null && text.endsWith(".donv"));
        File file = new File(text.substring(text.lastIndexOf(' ') + 1));
        try (ZipFile zip = new ZipFile(file)) {
            List<String> names = zip.stream().map(ZipEntry::getName).collect(Collectors.toList());
            assertTrue(names.toString(), names.stream().anyMatch(name -> name.endsWith("/config")));
            assertTrue(names.toString(), names.stream().anyMatch(name -> name.contains("/under/") && name.endsWith(".png")));
        }
        return file;
    }

    @Test
    public void saveWritesADonvFileThenExits() throws Exception {
        askToSave().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        assertTrue(savedFile().isFile());
        // Save closes the program at once but exits later: no status after the tasks due now,
        // status 0 after 3 s of looper time.
        assertFalse(programShown());
        assertNull(exitStatus);
        run(3000);
        assertEquals(Integer.valueOf(0), exitStatus);
    }

    @Test
    public void cancelKeepsTheProgramAndDiscardExitsWithoutSaving() {
        AlertDialog dialog = askToSave();
        // The neutral button cancels: the dialog closes and the program stays.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        run(0);
        assertFalse(dialog.isShowing());
        assertTrue(programShown());
        assertNull(exitStatus);

        // The negative button discards: exit with status 0 and no save message.
        askToSave().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(0);
        assertEquals(Integer.valueOf(0), exitStatus);
        assertFalse(programShown());
        assertNull(message());
    }

    @Test
    public void withNothingToSaveExitsAtOnce() throws Exception {
        stroke(100, 100, 200, 150);
        // A new page stores this one, going back stores the new one and shows this one unchanged.
        tap(ButtonTarget.ADDPAGE);
        tap(ButtonTarget.PAGESETTING);
        click(R.id.pageUp);
        // Polls up to 50 times, 100 ms apart, without running the looper, until isNeedSave is
        // false.
        for (int i = 0; i < 50 && app.getPageManager().isNeedSave(); i++) {
            Thread.sleep(100);
        }
        tap(ButtonTarget.EXIT);
        // Exits straight from the tap with status 0 and no dialog.
        assertEquals(Integer.valueOf(0), exitStatus);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(programShown());
    }
}
