/*
 * Robolectric checks of the activation screen shown at launch: the feature code format, refusal of
 * codes by length and by the online check, and the Automatic button with no touch frame. Each
 * check ends by confirming that no service was started, so the program stays locked.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.belvodex.board.stubs.Host;
import com.belvodex.board.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the activation screen, which stays locked. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private MainActivity activity;
    private EditText code;

    @Before
    public void launch() throws Exception {
        activity = Host.launch();
        code = activity.findViewById(R.id.regCode);
    }

    /**
     * Types the code, presses Activation and polls up to 100 times, 100 ms apart, running the
     * looper through Host.idle, until the field shows an error; null after about 10 seconds makes
     * the caller's toString throw.
     */
    private CharSequence activate(String text) throws Exception {
        code.setText(text);
        activity.findViewById(R.id.Activation).performClick();
        for (int i = 0; i < 100 && code.getError() == null; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        return code.getError();
    }

    @Test
    public void showsFeatureCodeAndStaysLocked() {
        String featureCode = ((TextView) activity.findViewById(R.id.feaCode)).getText().toString();
        // Four groups of five word characters joined by dashes, 23 characters in all.
        assertTrue(featureCode, featureCode.matches("\\w{5}(-\\w{5}){3}"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void codeOfWrongLengthIsRefused() throws Exception {
        // Eleven characters are refused by the length check.
        assertEquals(activity.getString(R.string.lenerror), activate("12345-12345").toString());
    }

    @Test
    public void codesOfRightLengthAreCheckedOnlineAndRefused() throws Exception {
        String refused = activate("ABCDE-FGHJK-LMNPQ-RSTUV").toString();
        assertTrue(refused, refused.contains("ABCDE-FGHJK-LMNPQ-RSTUV is not known"));
        // 32 characters pass the screen's check; the online check takes 23 only.
        assertEquals(activity.getString(R.string.lenerror), activate("ABCDEFGHJKLMNPQRSTUVWXYZ23456789").toString());
        // Neither refusal starts a service, and getRunnig stays false.
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertFalse(Host.app().getRunnig());
    }

    @Test
    public void automaticWithoutTouchFrameSaysSo() {
        activity.findViewById(R.id.Automatic).performClick();
        // With no touch frame the code field gets the unconnect text instead of a code.
        assertEquals(activity.getString(R.string.unconnect), code.getText().toString());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }
}
