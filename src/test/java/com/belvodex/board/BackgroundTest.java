/*
 * Checks that each colour button of the background popup sets both the draw area's background and
 * the draw manager's colour, and that the picture drawn before stays.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.ConstVar.CustomizeColor;

import org.junit.Test;

/** Job 5: the background popup and its colours. */
public class BackgroundTest extends BoardTest {

    @Test
    public void backgroundPopupSetsEachColour() {
        // A red stroke first, so the last assert shows colour changes leave the bitmap untouched.
        stroke(100, 100, 200, 100, 300, 100);
        int[] ids = {R.id.whiteColor, R.id.blackColor, R.id.greenColor, R.id.blueColor, R.id.redColor,
                R.id.yellowColor, R.id.transparentColor};
        int[] colours = {Color.WHITE, Color.BLACK, CustomizeColor.GREEN, CustomizeColor.BLUE, CustomizeColor.RED,
                CustomizeColor.YELLOW, Color.TRANSPARENT};
        // ids[i] pairs with colours[i], so both arrays must keep the same order; the popup is
        // reopened for each colour.
        for (int i = 0; i < ids.length; i++) {
            tap(ButtonTarget.BACKGROUND);
            assertTrue(shown(R.id.moreBackColor));
            click(ids[i]);
            assertEquals(colours[i], background());
            assertEquals(colours[i], app.getDrawManager().getBackgroundColor());
        }
        assertEquals("the drawing stays", Color.RED, pixel(200, 100));
    }
}
