/*
 * Base for pen-driven shapes that store a color, stroke size and pen status, and build a Paint
 * from them. While drawing, subclasses receive touchDown, touchMove and touchUp with a live canvas
 * and paint. Later they repaint through reDraw with getPaint, so the stored fields, not the live
 * paint, decide how a replay looks. isCompleted lets multi-step shapes report when they are
 * finished.
 */
package com.belvodex.board.core.action;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.belvodex.board.core.ConstVar;

/**
 * basicShape
 */

public abstract class Shape extends Action {
    protected int color;
    protected int size;
    protected int status;

    Shape(int color, int size, int status) {
        this.color = color;
        this.size = size;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public abstract void touchDown(float x, float y, Canvas canvas, Paint paint);

    public abstract void touchUp(float x, float y, Canvas canvas, Paint paint);

    public abstract void touchMove(float x, float y, Canvas canvas, Paint paint);

    /**
     * Builds a fresh Paint on every call, so callers may change it freely; subclasses call this
     * first and then set style, caps and joins.
     */
    protected Paint getPaint() {
        Paint p = new Paint();
        p.reset();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(color);
        p.setStrokeWidth(size);
        switch (status) {
            case ConstVar.PenStatus.SOLID:
                p.setSubpixelText(true);
                p.setMaskFilter(new BlurMaskFilter(0.5f, BlurMaskFilter.Blur.SOLID));
                p.setPathEffect(new CornerPathEffect(20));
                break;
            case ConstVar.PenStatus.DOTTED:
                // Sizes above 40 are capped. For example, size 25 gives 25 / 10 = 2 and the 20/40
                // intervals, while size 60 becomes 40 and falls to the default 20/90 intervals.
                int width = size > 40 ? 40 : size;
                float[] intervals;
                //虚线笔，笔触宽度上限为40，按笔触粗细选择虚线间隔
                switch (width / 10) {
                    case 0:
                        intervals = new float[]{20, 20, 20, 20};
                        break;
                    case 1:
                    case 2:
                        intervals = new float[]{20, 40, 20, 40};
                        break;
                    default:
                        intervals = new float[]{20, 90, 20, 90};
                        break;
                }
                // The capped width replaces the stroke width set above, so dotted strokes are
                // never wider than 40.
                p.setStrokeWidth(width);
                p.setPathEffect(new DashPathEffect(intervals, 0));
                break;
            case ConstVar.PenStatus.ERASER:
                //橡皮擦
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                break;
        }
        return p;
    }

    //判断图形是否绘制完成
    public boolean isCompleted() {
        // One touch sequence finishes the shape unless a subclass overrides this, as UserTrigon
        // does.
        return true;
    }
}
