/*
 * Straight-line tool: the press fixes the start point, each move draws the line to the finger on
 * the given canvas, and release stores the end point and color used by reDraw.
 */
package com.belvodex.board.core.action;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.belvodex.board.core.draw.MyPath;

import java.util.List;

public class UserLine extends Shape {
    private float startX, startY, endX, endY;

    public UserLine(int color, int size, int status) {
        super(color, size, status);
    }

    @Override
    public void touchDown(float x, float y, Canvas canvas, Paint paint) {
        startX = x;
        startY = y;
    }

    @Override
    public void touchMove(float x, float y, Canvas canvas, Paint paint) {
        // The end point of a move is not stored; reDraw uses the release position.
        canvas.drawLine(startX, startY, x, y, paint);
    }

    @Override
    public void touchUp(float x, float y, Canvas canvas, Paint paint) {
        endX = x;
        endY = y;
        canvas.drawLine(startX, startY, endX, endY, paint);
        color = paint.getColor();
    }

    @Override
    public void reDraw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, getPaint());
    }

    /**
     * Round caps and joins give replayed lines rounded ends whatever the pen status.
     */
    @Override
    protected Paint getPaint() {
        Paint p = super.getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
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
