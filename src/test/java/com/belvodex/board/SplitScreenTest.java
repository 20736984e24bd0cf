package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.draw.DrawBoard;
import com.belvodex.board.stubs.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 11: split screen: two or three strips, each with pen and eraser, merged on exit. */
public class SplitScreenTest extends BoardTest {

    /**
     * Opens the split menu from the tool button and picks the layout, R.id.split_two or
     * R.id.split_three.
     */
    private void split(int button) {
        tap(ButtonTarget.SPLIT_SCREEN);
        click(button);
    }

    /** Touches the pen (0) or eraser (1) of the strip's own toolbar, strips counted from 0. */
    private void stripTool(int strip, int position) {
        // Each strip's toolbar is its own window, so the grids are gathered in window order,
        // bottom first, and the strip index relies on that order.
        List<GridView> grids = new ArrayList<>();
        for (View window : Host.windows()) {
            if (window.findViewById(R.id.split_grid) != null) {
                grids.add(window.findViewById(R.id.split_grid));
            }
        }
        GridView grid = grids.get(strip);
        touch(grid, position);
    }

    /**
     * Only the RGB part is compared, and alpha must exceed 200, so faint edge pixels of a stroke
     * don't count as painted.
     */
    private static boolean painted(int pixel, int color) {
        return Color.alpha(pixel) > 200 && (pixel & 0xFFFFFF) == (color & 0xFFFFFF);
    }

    @Test
    public void twoStripsWithPenAndEraserMergeIntoANewPage() {
        split(R.id.split_two);
        assertFalse(shown(R.id.buttonList));
        assertEquals(View.GONE, find(R.id.drawArea3).getVisibility());
        DrawBoard first = find(R.id.drawArea1);
        DrawBoard second = find(R.id.drawArea2);
        stroke(first, 50, 100, 150, 100, 250, 100);
        // The first strip switches to its eraser, which then cuts the red line at x = 150, leaving
        // 80 and 185 red.
        stripTool(0, 1);
        stroke(first, 150, 50, 150, 100, 150, 150);
        // The second strip keeps its pen, switched to black.
        stripTool(1, 0);
        click(R.id.blackpen);
        stroke(second, 50, 200, 100, 200, 150, 200);

        // Leaving split mode merges the strips into a new page, so the count becomes 2 and the
        // current index 1.
        click(R.id.toolButton);
        assertTrue(shown(R.id.buttonList));
        assertFalse(shown(R.id.drawArea1));
        assertEquals(2, app.getPageManager().getPageCount());
        assertEquals(1, app.getPageManager().getCurIndex());
        assertTrue(painted(pixel(80, 100), Color.RED));
        assertEquals(0, Color.alpha(pixel(150, 100)));
        assertTrue(painted(pixel(185, 100), Color.RED));
        // The second strip begins after the first strip and its 4 px border.
        int shift = 960 / 2 + 4;
        assertTrue(painted(pixel(shift + 100, 200), Color.BLACK));
        // The black stroke must not also appear at its unshifted place.
        assertEquals(0, Color.alpha(pixel(100, 200)));
    }

    @Test
    public void threeStripsAreShiftedByTheirWidthsWhenMerged() {
        split(R.id.split_three);
        assertEquals(View.VISIBLE, find(R.id.drawArea3).getVisibility());
        int row = 100;
        for (int id : new int[] {R.id.drawArea1, R.id.drawArea2, R.id.drawArea3}) {
            // Each stroke also runs past its strip's right edge, where it stops.
            stroke(find(id), 50, row, 150, row, 400, row, 500, row);
            row += 100;
        }
        click(R.id.toolButton);
        int width = 960 / 3;
        // With width 320 the strips start at 0, 324 and 644.
        int[] shifts = {0, width + 4, 2 * width + 4};
        for (int strip = 0; strip < 3; strip++) {
            int y = 100 + 100 * strip;
            for (int other = 0; other < 3; other++) {
                // Each row is red only in its own strip, since the strokes stop at their strip's
                // edge.
                assertEquals("strip " + strip + " at " + other, strip == other,
                        painted(pixel(shifts[other] + 100, y), Color.RED));
            }
        }
        // At x = 322, between the first and second strips, the merged page stays transparent.
        assertEquals(0, Color.alpha(pixel(width + 2, 100)));
    }
}
