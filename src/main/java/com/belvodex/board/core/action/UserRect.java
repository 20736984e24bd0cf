/*
 * Axis-aligned rectangle tool: the press anchors one corner, moves and release set the opposite
 * corner to the finger, and reDraw strokes the stored Rect. Coordinates are truncated to ints.
 */
package com.belvodex.board.core.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.draw.MyPath;

import java.util.List;

/**
 * 画方框
 */

public class UserRect extends  Shape {

    private Rect rect;

    public  UserRect(int color, int size, int status){
        super(color,size,status);
        rect=new Rect(0,0,0,0);
    }

    @Override
    public void touchDown(float x_down, float y_down, Canvas canvas, Paint paint) {
        rect.right+=size;
        rect.bottom+=size;
        rect.left=(int)x_down;
        rect.top=(int)y_down;
        // Starts as an empty rect at the press point; for example, a press at (12.7, 30.2) anchors
        // the corner at (12, 30).
        rect.right = rect.left;
        rect.bottom = rect.top;
    }

    @Override
    public void touchMove(float x_move, float y_move, Canvas canvas, Paint paint) {

        rect.right=(int) x_move;
        rect.bottom=(int)y_move;
        canvas.drawRect(rect,paint);
    }

    @Override
    public void touchUp(float x_up, float y_up, Canvas canvas, Paint paint) {
        rect.right=(int) x_up;
        rect.bottom=(int)y_up;
        canvas.drawRect(rect,paint);
        color = paint.getColor();
    }

    @Override
    public void reDraw(Canvas canvas) {
        canvas.drawRect(rect,getPaint());
    }

    @Override
    protected Paint getPaint() {
        Paint p = super.getPaint();
        // The solid pen drops the corner rounding set in Shape so corners stay sharp, matching the
        // miter join below.
        if(status==ConstVar.PenStatus.SOLID){
            p.setPathEffect(null);
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.MITER);
        p.setStrokeCap(Paint.Cap.SQUARE);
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
