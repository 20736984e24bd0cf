/*
 * Freehand pencil that smooths finger motion into quadratic Bézier segments. touchDown starts with
 * a single point, each accepted touchMove extends the working path and stores a snapshot of it as
 * a MyPath in wholePath, and touchUp stores the final path. reDraw replays every stored entry and
 * draws point entries as dots. getPAth and setPath read or replace wholePath.
 */
package com.belvodex.board.core.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.draw.MyPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 铅笔曲线
 */

public class UserCurve extends Shape {
    MyPath newPath;
    /**
     * Ordered record of what was drawn: the starting point entry, one path snapshot per accepted
     * move, and a final one on release.
     */
    List<MyPath> wholePath = new ArrayList<>();
    float lastX;
    float lastY;
    float startX;
    float startY;
    /**
     * Working path that touchMove extends and resets; touchDown must run first to give it a
     * starting point.
     */
    Path path;

    public UserCurve(int color, int size, int status) {
        super(color, size, status);
        path = new Path();
    }


    @Override
    public void reDraw(Canvas canvas) {
        for (MyPath p : wholePath) {
            if (p.isPoint()) {
                canvas.drawPoint(p.getX(), p.getY(), getPaint());
            } else {
                canvas.drawPath(p, getPaint());
            }
        }
    }

    @Override
    public void touchDown(float x, float y, Canvas canvas, Paint paint) {

        try {
            path.reset();
            startX = x;
            startY = y;
            lastX = x;
            lastY = y;
            path.moveTo(x, y);
            canvas.drawPoint(x, y, paint);
            MyPath p = new MyPath();
            p.setX(x);
            p.setY(y);
            // The press alone is recorded as a point, so a tap without movement still redraws as a
            // dot.
            p.setPoint(true);
            wholePath.add(p);
        } catch (Exception e) {

            LogUtils.write("curve" +
                    " touchDown", e.toString());
        }
    }

    @Override
    public void touchMove(float x, float y, Canvas canvas, Paint paint) {

        try {
            //如果移动距离太小，就不执行操作了
            if (!isMoved(x, y)) {
                return;
            }
            // Uses the previous finger position as the control point and the midpoint to the new
            // position as the end point; for example, last (0,0) and new (10,4) curve toward
            // (5,2).
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            canvas.drawPath(path, paint);
            newPath = new MyPath(path);
            newPath.setX((lastX + x) / 2);
            newPath.setY((lastY + y) / 2);
            wholePath.add(newPath);

            // Dashed strokes keep one path for up to 100 px from where it started, so the dash
            // pattern does not restart on every short segment.
            if (status == ConstVar.PenStatus.DOTTED) {
                // 超过一定长度重新生成新的path画
                if (Math.abs(x - startX) > 100 || Math.abs(y - startY) > 100) {
                    path.reset();
                    path.moveTo((lastX + x) / 2, (lastY + y) / 2);
                    startX = x;
                    startY = y;
                }
            } else {
                // Non-dotted pens restart the path at the midpoint after each move, so each stored
                // snapshot holds only its newest segment.
                path.reset();
                path.moveTo((lastX + x) / 2, (lastY + y) / 2);
            }
            lastX = x;
            lastY = y;
        } catch (Exception e) {
            LogUtils.write("curve" +
                    " touchMove", e.toString());
        }
    }

    @Override
    public void touchUp(float x, float y, Canvas canvas, Paint paint) {
        MyPath np = new MyPath(path);
        wholePath.add(np);
        color = paint.getColor();
    }

    @Override
    public void setPath(List<MyPath> wholePath) {
        this.wholePath = wholePath;
    }

    @Override
    public List<MyPath> getPAth() {
        return wholePath;
    }

    @Override
    protected Paint getPaint() {
        Paint p = super.getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setAntiAlias(true);
        return p;
    }

    /**
     * A move counts once either axis changes by at least 1, so a shift of (0.5, 0.8) is ignored.
     */
    private boolean isMoved(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        return dx >= 1 || dy >= 1;
    }

    private void drawBeziercurve(float x, float y) {
    }
}
