package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belvodex.board.core.Config;
import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.stubs.TouchFrame;
import com.belvodex.board.ui.CalibrationActivity;
import com.belvodex.board.ui.DrawCalibrationView;
import com.belvodex.board.ui.DrawHotKeyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Job 10: hotkeys, calibration and hotkey settings of the touch frames. */
public class TouchFrameTest extends BoardTest {

    /** The commands the frame got that begin with this byte. */
    private List<byte[]> sent(int command) {
        List<byte[]> sent = frame.sent();
        // Masking with 0xff reads the first byte unsigned, so commands such as 0x93 match.
        sent.removeIf(bytes -> (bytes[0] & 0xff) != command);
        return sent;
    }

    /** Waits until the HIR frame's handler has set the frame up (task 1: reading reports). */
    private void awaitReady() throws InterruptedException {
        await(() -> app.getCurDevice().getDeviceParams(0) == 1);
    }

    private ActivityController<CalibrationActivity> calibrationStarted() {
        // Skips any other activity started before, up to the calibration one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (CalibrationActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(CalibrationActivity.class, intent).setup();
            }
        }
        throw new AssertionError("calibration not started");
    }

    /** Holds the pen on each point long enough for the frame's handler to take it. */
    private void touchPoints(int count, int x, int y, int dx, int dy) {
        // Each point gets 201 samples. Points go four to a row, so point 5 of (1000, 1000, 600,
        // 600) is held at (1600, 1600).
        for (int point = 0; point < count; point++) {
            for (int sample = 0; sample <= 200; sample++) {
                frame.touch(x + dx * (point % 4), y + dy * (point / 4));
            }
        }
    }

    private View content(ActivityController<CalibrationActivity> activity) {
        // The first child of the content view is the view the activity set.
        return ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    @Frame(TouchFrame.HIR)
    public void hirHotkeysReachTheTools() throws Exception {
        awaitReady();
        // Hotkey 3 adds a page, hence the count of 2.
        frame.hotkey(3);
        await(() -> app.getPageManager().getPageCount() == 2);
        tap(ButtonTarget.PENSETTING);
        click(R.id.dotted);
        // The first report switches the pen status from the dotted one to 2, and the second
        // switches it back to 1.
        frame.report(0xf1, 0x90);
        await(() -> app.getDrawManager().getCurPenStatus() == 2);
        frame.report(0xf1, 0x88);
        await(() -> app.getDrawManager().getCurPenStatus() == 1);
    }

    @Test
    @Frame(TouchFrame.EETI)
    public void eetiKeysReachTheToolsButItCannotBeCalibrated() throws Exception {
        frame.key(2);
        await(() -> app.getPageManager().getPageCount() == 2);
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.calibration);
        assertEquals(app.getString(R.string.cannotcal), shownMessage());
    }

    @Test
    @Frame(TouchFrame.EETI_UNOPENED)
    public void eetiFrameItsDriverCannotOpenStillLetsTheProgramExit() {
        // Exit must still close the board when the EETI driver could not be opened.
        app.exit();
        assertFalse(shown(R.id.buttonList) || shown(R.id.drawArea));
    }

    @Test
    @Frame(TouchFrame.HIR)
    public void calibrationSendsItsNineChunksForEachStyle() throws Exception {
        awaitReady();
        int[][] styles = {{R.id.point4, 4}, {R.id.point5, 5}, {R.id.point9, 9}, {R.id.point16, 16}};
        for (int[] style : styles) {
            // Commands pile up across styles, so counts are taken before each run and compared as
            // differences.
            int started = sent(71).size();
            int chunks = sent(0x93).size();
            tap(ButtonTarget.SOFTWARESETTINGS);
            click(R.id.calibration);
            click(style[0]);
            ActivityController<CalibrationActivity> calibration = calibrationStarted();
            assertTrue(content(calibration) instanceof DrawCalibrationView);
            // Touches wait for the start command 71, or they could reach the frame before
            // calibration begins.
            await(() -> sent(71).size() == started + 1);
            touchPoints(style[1], 1000, 1000, 600, 600);
            await(() -> sent(0x93).size() == chunks + 9);
            List<byte[]> sent = sent(0x93);
            for (int i = 0; i < 9; i++) {
                // Byte 1 numbers the chunks 0 to 8 in order.
                assertEquals(i, sent.get(chunks + i)[1]);
            }
            // The block begins with the first point the pen held, 1000 = 0x03e8.
            assertEquals((byte) 0xe8, sent.get(chunks)[2]);
            assertEquals(3, sent.get(chunks)[3]);
            await(() -> calibration.get().isFinishing());
            calibration.pause().stop().destroy();
            // Returns to the tool bar so the next style starts from the same place.
            click(R.id.toolButton);
        }
    }

    @Test
    @Frame(TouchFrame.HIR)
    public void hotkeySettingsAreSentAndKeptAndCaptureSendsFourFrames() throws Exception {
        awaitReady();
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.hotkeysettings);
        click(R.id.hotkeyOn);
        click(R.id.reversal);
        // Each toggle sends one command, 'J' for hotkeyOn and 'K' for reversal, and stores its
        // state in Config.
        assertEquals(1, sent('J').size());
        assertEquals(1, sent('K').size());
        assertEquals("false", new Config(app).getValue("hotkeyOn", ""));
        assertEquals("true", new Config(app).getValue("reversal", ""));
        click(R.id.capture);
        ActivityController<CalibrationActivity> capture = calibrationStarted();
        assertTrue(content(capture) instanceof DrawHotKeyView);
        await(() -> sent(66).size() == 1);
        // Eight points in one row, 200 apart: x from 300 to 1700 at y = 500.
        touchPoints(8, 300, 500, 200, 0);
        // Eight hotkeys go out two to a 0x91 frame, so there are four frames.
        await(() -> sent(0x91).size() == 4 && sent(68).size() == 2);
        // the last frame holds hotkeys 7 and 8
        assertEquals(7, sent(0x91).get(3)[1]);
        assertEquals(8, sent(0x91).get(3)[6]);
        await(() -> capture.get().isFinishing());
        capture.pause().stop().destroy();
    }

    @Test
    @Frame(TouchFrame.HIR)
    public void hotkeyCaptureEndsWhenTheFrameStopsTakingCommands() throws Exception {
        awaitReady();
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.hotkeysettings);
        click(R.id.capture);
        ActivityController<CalibrationActivity> capture = calibrationStarted();
        await(() -> sent(66).size() == 1);
        // Once the frame refuses commands, the capture must still finish rather than wait forever.
        frame.refuseCommands();
        touchPoints(8, 300, 500, 200, 0);
        await(() -> capture.get().isFinishing());
        capture.pause().stop().destroy();
    }

    @Test
    public void withoutFrameCalibrationAndHotkeySettingsSaySo() {
        // Without a frame both menus show R.string.unconnect instead of starting.
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.calibration);
        assertEquals(app.getString(R.string.unconnect), shownMessage());
        tap(ButtonTarget.SOFTWARESETTINGS);
        click(R.id.hotkeysettings);
        assertEquals(app.getString(R.string.unconnect), shownMessage());
    }
}
