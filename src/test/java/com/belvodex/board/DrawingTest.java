/*
 * Robolectric checks of drawing on the board: freehand, line, square, circle, triangle, text,
 * dotted and eraser pens, several fingers, and undo and redo. Each draws through BoardTest's
 * stroke or its own multi-pointer touch, then reads pixels of the draw manager's bitmap, where
 * untouched pixels are transparent, and the action count from getCurAction. Pens are chosen in the
 * pen popup and undo, redo and clear in the page popup, as a user would.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.draw.MyPath;
import com.belvodex.board.stubs.Host;

import org.junit.Test;

/** Job 3: drawing by touch on the board, and the rules the drawing rests on. */
public class DrawingTest extends BoardTest {
    /**
     * The pen colour the first strokes of each test expect.
     */
    private static final int RED = Color.RED;

    /** Painted (not transparent) pixels of the board in a rectangle. */
    private int painted(int x0, int y0, int x1, int y1) {
        // Counts pixels with any alpha in x from x0 up to x1 and y from y0 up to y1; painted(0, 0,
        // 960, 540) covers the whole board these checks assume.
        int n = 0;
        Bitmap bitmap = app.getDrawManager().getBitmap();
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }

    private int actions() {
        // Expected to rise by one for each finished drawing.
        return app.getDrawManager().getCurAction();
    }

    /** A touch event with one pointer (id i) per x,y pair. */
    private void touch(int action, float... xy) {
        // Pointer i gets id i at xy[2i], xy[2i+1]; POINTER_DOWN and POINTER_UP actions must carry
        // the pointer index in their bits, as the callers do.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        // After coords come metaState 0, buttonState 0, x and y precision 1, deviceId 0, edgeFlags
        // 0, source 0 and flags 0.
        app.getDrawManager().getDrawArea().dispatchTouchEvent(
                MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        Host.idle();
    }

    private void write(String text) {
        // The text field is expected on screen after a tap with the text pen; ok confirms it.
        EditText field = find(R.id.textpen);
        field.setText(text);
        click(R.id.ok);
    }

    @Test
    public void curvesAndShapesAreDrawnWhereTheFingerWent() {
        stroke(100, 100, 150, 120, 200, 100, 300, 100, 310, 100);
        assertEquals(RED, pixel(280, 100));
        assertEquals(1, actions());

        pen(R.id.line);
        // Drawn from (100,300) to (400,300); the box round (175,375) lies on the way to the middle
        // point (250,450), where only the preview went.
        stroke(100, 300, 250, 450, 400, 300);
        assertEquals(RED, pixel(250, 300));
        assertEquals("the preview line is not kept", 0, painted(170, 370, 180, 380));

        pen(R.id.moreshape, R.id.square);
        // Corners (500,100) and (700,200): (600,100) is on the top edge, (700,150) on the right
        // edge, the inside stays empty.
        stroke(500, 100, 600, 150, 700, 200);
        assertEquals(RED, pixel(600, 100));
        assertEquals(RED, pixel(700, 150));
        assertEquals(0, painted(550, 120, 650, 180));

        pen(R.id.moreshape, R.id.circle);
        // Centre (600,400) with radius 100 to (700,400), so (600,300) is the top and (500,400) the
        // left of the circle.
        stroke(600, 400, 650, 400, 700, 400);
        assertEquals(RED, pixel(600, 300));
        assertEquals(RED, pixel(500, 400));
        assertEquals("centre and radius are guides only", 0, painted(590, 390, 690, 410));
        // Curve, line, square and circle make four actions.
        assertEquals(4, actions());
    }

    @Test
    public void triangleIsDoneAtItsThirdVertex() {
        pen(R.id.moreshape, R.id.trigon);
        stroke(100, 400);
        stroke(300, 400);
        assertEquals("two taps are not a triangle yet", 0, actions());
        stroke(200, 200);
        assertEquals(1, actions());
        // (200,400) is on the base; (150,300) and (250,300) are the midpoints of the sides up to
        // (200,200).
        assertEquals(RED, pixel(200, 400));
        assertEquals(RED, pixel(150, 300));
        assertEquals(RED, pixel(250, 300));

        // A drag gives two vertices, a tap the third; then a new triangle starts.
        stroke(500, 400, 600, 400, 700, 400);
        // The drag's vertices (500,400) and (700,400) still wait for a third.
        assertEquals(1, actions());
        stroke(600, 200);
        assertEquals(2, actions());
        // (550,300) is the midpoint from (500,400) to the third vertex (600,200).
        assertEquals(RED, pixel(550, 300));
        stroke(800, 100);
        // A lone tap now starts a new triangle, so nothing is stored.
        assertEquals(2, actions());
    }

    @Test
    public void textPenWritesWhatWasTypedAndUndoKeepsIt() {
        pen(R.id.textpen);
        stroke(200, 300);
        // Spaces only are blank: nothing is drawn or recorded.
        write("   ");
        assertEquals("blank text draws nothing", 0, painted(0, 0, 960, 540));
        assertEquals(0, actions());

        stroke(900, 300);
        write("Hello\nboard");
        assertEquals(1, actions());
        assertTrue(painted(900, 260, 960, 300) > 50);
        // Text starting at x 900 would overflow the 960 px board, so ink must also appear left of
        // 900.
        assertTrue("moved left to fit the screen", painted(820, 260, 900, 300) > 50);
        assertTrue("second line below the first", painted(820, 310, 960, 360) > 50);
        assertEquals(0, painted(0, 0, 800, 540));

        Bitmap written = app.getDrawManager().getBitmap();
        pen(R.id.path);
        stroke(100, 100, 200, 100, 300, 100);
        tap(ButtonTarget.PAGESETTING);
        click(R.id.reback);
        // sameAs compares pixels, so undoing the later stroke must redraw the text exactly as
        // before.
        assertTrue("undo replays the text as written", written.sameAs(app.getDrawManager().getBitmap()));
    }

    @Test
    public void dottedPenLeavesGapsThatGrowWithItsWidth() {
        pen(R.id.dotted);
        stroke(100, 100, 150, 100, 200, 100, 250, 100, 300, 100);
        assertEquals(RED, pixel(110, 100));
        assertEquals("gap of 20", 0, pixel(130, 100));
        assertEquals(RED, pixel(150, 100));

        pen(R.id.size_50);
        pen(R.id.dotted);
        // size_50 gives a 40 px pen once dotted is picked again; ink at 110, a gap at 165 and ink
        // at 210.
        assertEquals(40f, app.getDrawManager().getDrawArea().getPen().getStrokeWidth(), 0);
        stroke(100, 300, 150, 300, 200, 300, 250, 300, 300, 300, 350, 300);
        assertEquals(RED, pixel(110, 300));
        assertEquals("gap of 90", 0, pixel(165, 300));
        assertEquals(RED, pixel(210, 300));

        // A long stroke of small steps is kept in pieces of about 100 px, not as one growing path.
        float[] xy = new float[62];
        // 31 points 10 px apart, from x 100 to 400 at y 450.
        for (int i = 0; i < 31; i++) {
            xy[2 * i] = 100 + 10 * i;
            xy[2 * i + 1] = 450;
        }
        stroke(xy);
        RectF bounds = new RectF();
        // Every piece of the last action must be under 120 px wide, so the 300 px stroke is split.
        for (MyPath piece : app.getDrawManager().getDrawArea().getAllActions().get(actions() - 1).getPAth()) {
            piece.computeBounds(bounds, true);
            assertTrue(bounds.width() < 120);
        }
    }

    @Test
    public void eraserClearsWhatItCrossesAlsoWhenReplayed() {
        stroke(100, 200, 300, 200, 500, 200);
        tap(ButtonTarget.ERASERPEN);
        // The eraser crosses the red line at x 300 only.
        stroke(300, 150, 300, 250);
        assertEquals(0, painted(285, 195, 315, 205));
        assertEquals(RED, pixel(200, 200));
        assertEquals(RED, pixel(400, 200));

        pen(R.id.defaultpen);
        // A later stroke so undo removes it and replays the rest, eraser included.
        stroke(100, 400, 300, 400, 500, 400);
        tap(ButtonTarget.PAGESETTING);
        click(R.id.reback);
        assertEquals("the replayed eraser still clears", 0, painted(285, 195, 315, 205));
        assertEquals(RED, pixel(200, 200));
    }

    @Test
    public void severalFingersDrawSeveralCurves() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // Second finger as pointer index 1 at (500,300); both then move 20 px a step to 300 and
        // 700.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 500, 300);
        for (int x = 120; x <= 300; x += 20) {
            touch(MotionEvent.ACTION_MOVE, x, 300, x + 400, 300);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 700, 300);
        // The final up carries only the remaining pointer.
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertEquals(RED, pixel(200, 300));
        assertEquals(RED, pixel(600, 300));
        // One curve per finger.
        assertEquals(2, actions());
    }

    @Test
    public void undoAndRedoReplayTheStrokesAndTheClear() {
        stroke(100, 100, 300, 100, 500, 100);
        pen(R.id.bluepen);
        stroke(100, 300, 300, 300, 500, 300);
        tap(ButtonTarget.PAGESETTING);
        // Undo drops the blue stroke and redraws the red one.
        click(R.id.reback);
        assertEquals(RED, pixel(300, 100));
        assertEquals(0, painted(100, 295, 500, 305));
        tap(ButtonTarget.PAGESETTING);
        click(R.id.forward);
        assertEquals(Color.BLUE, pixel(300, 300));
        assertEquals(RED, pixel(300, 100));

        tap(ButtonTarget.PAGESETTING);
        // The clear is recorded too: after the next stroke, one undo returns to the cleared board
        // and a second brings back both earlier lines.
        click(R.id.clear);
        stroke(100, 450, 300, 450, 500, 450);
        tap(ButtonTarget.PAGESETTING);
        click(R.id.reback);
        assertEquals("the clear still holds", 0, painted(0, 0, 960, 540));
        tap(ButtonTarget.PAGESETTING);
        click(R.id.reback);
        assertEquals(RED, pixel(300, 100));
        assertEquals(Color.BLUE, pixel(300, 300));
    }
}
