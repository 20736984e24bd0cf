/*
 * Checks the pen's Paint as set by the pen popup, the size slider, the colour pickers, the eraser,
 * the dotted and solid styles, shapes and text sizes. Every check reads the draw area's pen back
 * through paint(). Erasing shows as the DST_OUT blend mode. The tests also pin down how settings
 * interact: the eraser's width follows the pen size, and a pen size, colour or shape leaves eraser
 * mode.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.stubs.Host;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;

/** Job 4: the pen tools, reached through the tool bar and the pen popup. */
public class PenToolsTest extends BoardTest {

    private Paint paint() {
        return app.getDrawManager().getDrawArea().getPen();
    }

    private boolean erasing() {
        return paint().getBlendMode() == BlendMode.DST_OUT;
    }

    @Test
    public void penPopupSetsColoursAndSizes() {
        tap(ButtonTarget.PENSETTING);
        assertTrue(shown(R.id.defaultpen));
        click(R.id.bluepen);
        // Choosing a colour closes the popup.
        assertFalse("the popup closes", shown(R.id.defaultpen));
        assertEquals(Color.BLUE, paint().getColor());
        stroke(100, 100, 200, 100, 300, 100);
        // The line is drawn in exact blue, so its pixel equals Color.BLUE.
        assertEquals(Color.BLUE, pixel(200, 100));
        pen(R.id.blackpen);
        assertEquals(Color.BLACK, paint().getColor());
        pen(R.id.redpen);
        assertEquals(Color.RED, paint().getColor());

        pen(R.id.size_20);
        assertEquals(20f, paint().getStrokeWidth(), 0);
        pen(R.id.size_50);
        assertEquals(50f, paint().getStrokeWidth(), 0);
        pen(R.id.size_5);
        assertEquals(5f, paint().getStrokeWidth(), 0);
    }

    @Test
    public void sizeSliderSetsThePenSizeAndNeverZero() {
        pen(R.id.moresize);
        SeekBar size = find(R.id.size);
        // The slider opens at the current size, 5.
        assertEquals(5, size.getProgress());
        size.setProgress(30);
        assertEquals(30f, paint().getStrokeWidth(), 0);
        size.setProgress(0);
        // Progress 0 gives a width of 1, never 0.
        assertEquals(1f, paint().getStrokeWidth(), 0);
        click(R.id.complete);
        assertFalse(shown(R.id.size));

        // With the bar dragged to the right half, the slider opens 10 px left of it.
        ListView bar = find(R.id.buttonList);
        // At 1.5 rows down the touch falls in the bar's second row, and the drag moves the bar 800
        // pixels right.
        float row = bar.getChildAt(0).getHeight() * 1.5f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, row, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 810, row, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 810, row, 0));
        Host.idle();
        pen(R.id.moresize);
        View slider = find(R.id.size).getRootView();
        int x = ((WindowManager.LayoutParams) bar.getRootView().getLayoutParams()).x;
        assertEquals(800, x);
        // The bar's window x is 800. The slider window's right edge, its x plus its width, must
        // sit at 790.
        assertEquals(x - 10, ((WindowManager.LayoutParams) slider.getLayoutParams()).x + slider.getWidth());
    }

    @Test
    public void colourPickersSetPenAndBackground() {
        pen(R.id.morecolor);
        ColorPicker picker = find(R.id.colorpicker);
        picker.setColor(0xFF00FF00);
        // The pen must get the colour read back from the picker, not the one set. The channel
        // checks only require a mostly green colour.
        int picked = picker.getColor();
        click(R.id.complete);
        assertFalse(shown(R.id.colorpicker));
        assertEquals(picked, paint().getColor());
        assertTrue(Color.green(picked) > 200 && Color.red(picked) < 50);

        tap(ButtonTarget.BACKGROUND);
        click(R.id.moreBackColor);
        picker = find(R.id.colorpicker);
        // The background picker also shows an opacity control.
        assertTrue(shown(R.id.opacity));
        picker.setColor(0xFF0000FF);
        picked = picker.getColor();
        click(R.id.complete);
        assertEquals(picked, ((ColorDrawable) app.getDrawManager().getDrawArea().getBackground()).getColor());
        assertTrue(Color.blue(picked) > 200 && Color.red(picked) < 50);
    }

    @Test
    public void eraserAndItsSizesAndTheWayBack() {
        pen(R.id.size_20);
        tap(ButtonTarget.ERASERPEN);
        assertTrue(erasing());
        // With pen size 20 the eraser is 40 wide. erasersize_10 then sets 20, and after tapping
        // the eraser again, erasersize_50 sets 60.
        assertEquals(40f, paint().getStrokeWidth(), 0);
        click(R.id.erasersize_10);
        assertEquals(20f, paint().getStrokeWidth(), 0);
        tap(ButtonTarget.ERASERPEN);
        click(R.id.erasersize_50);
        assertEquals(60f, paint().getStrokeWidth(), 0);

        // A pen size, a colour or a shape leaves the eraser.
        pen(R.id.size_50);
        assertFalse(erasing());
        // Leaving the eraser through size_50 gives a width of 50.
        assertEquals(50f, paint().getStrokeWidth(), 0);
        pen(R.id.eraser);
        assertTrue(erasing());
        pen(R.id.bluepen);
        assertFalse(erasing());
        assertEquals(Color.BLUE, paint().getColor());
        tap(ButtonTarget.ERASERPEN);
        pen(R.id.line);
        assertFalse(erasing());
        // Choosing line ends erasing and sets shape 1.
        assertEquals(1, app.getDrawManager().getCurPenShape());
    }

    @Test
    public void dottedSolidAndDefaultPen() {
        pen(R.id.size_20);
        pen(R.id.bluepen);
        pen(R.id.dotted);
        assertTrue(paint().getPathEffect() instanceof DashPathEffect);
        assertEquals(20f, paint().getStrokeWidth(), 0);
        pen(R.id.size_50);
        // Dotted keeps a width of 20 but turns 50 into 40, and solid brings back the full 50.
        assertEquals("dotted width is capped", 40f, paint().getStrokeWidth(), 0);
        pen(R.id.solid);
        assertFalse(paint().getPathEffect() instanceof DashPathEffect);
        assertEquals(50f, paint().getStrokeWidth(), 0);

        pen(R.id.dotted);
        pen(R.id.moreshape, R.id.circle);
        tap(ButtonTarget.DEFAULTPEN);
        // DEFAULTPEN undoes dotted and circle: red, width 5, no dash, shape 0.
        assertEquals(Color.RED, paint().getColor());
        assertEquals(5f, paint().getStrokeWidth(), 0);
        assertFalse(paint().getPathEffect() instanceof DashPathEffect);
        assertEquals(0, app.getDrawManager().getCurPenShape());
    }

    @Test
    public void shapeAndTextPopups() {
        pen(R.id.moreshape);
        assertTrue(shown(R.id.trigon));
        click(R.id.square);
        assertFalse(shown(R.id.trigon));
        // square sets a MITER join, and path goes back to shape 0.
        assertEquals(Paint.Join.MITER, paint().getStrokeJoin());
        pen(R.id.path);
        assertEquals(0, app.getDrawManager().getCurPenShape());

        pen(R.id.textpen);
        assertTrue(shown(R.id.textsize_20));
        click(R.id.textsize_20);
        // textsize_20 gives a text size of 200 and the FILL style.
        assertEquals(200f, paint().getTextSize(), 0);
        assertEquals(Paint.Style.FILL, paint().getStyle());
    }
}
