/*
 * Circle tool: the press sets the centre, dragging previews a circle whose radius is the distance
 * to the finger, and release fixes the radius used by later redraws.
 */
package com.belvodex.board.core.action;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.belvodex.board.core.draw.MyPath;

import java.util.List;

/**
 * 画圆
 */

public class UserCircle extends Shape {
    private float x;
    private float y;
    private float r;

    public UserCircle(int color, int size, int status) {
        super(color, size, status);
    }

    @Override
    public void touchDown(float x_down, float y_down, Canvas canvas, Paint paint) {
        x = x_down;
        y = y_down;
        canvas.drawCircle(x, y, 1, paint);
    }

    @Override
    public void touchMove(float x_move, float y_move, Canvas canvas, Paint paint) {

        // The radius is the Euclidean distance, so a centre at (0,0) and a finger at (3,4) give r
        // = 5.
        r = (float) Math.sqrt(Math.pow(x_move - x, 2) + Math.pow(y_move - y, 2));

        canvas.drawCircle(x, y, r, paint);
        // While dragging, the preview also marks the centre with a radius-1 dot and draws a line
        // to the finger to show the radius.
        canvas.drawCircle(x, y, 1, paint);
        canvas.drawLine(x, y, x_move, y_move, paint);
    }

    @Override
    public void touchUp(float x_up, float y_up, Canvas canvas, Paint paint) {
        r = (float) Math.sqrt(Math.pow(x_up - x, 2) + Math.pow(y_up - y, 2));
        // Keeps the color of the live paint so that reDraw replays in the color actually used.
        color = paint.getColor();
        canvas.drawCircle(x, y, r, paint);
    }

    @Override
    public void reDraw(Canvas canvas) {
        canvas.drawCircle(x, y, r, getPaint());
    }

    @Override
    protected Paint getPaint() {
        Paint p = super.getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }

    @Override
    public List<MyPath> getPAth() {
        return null;
    }

    @Override
    public void setPath(List<MyPath> wholePath) {

    }
}
