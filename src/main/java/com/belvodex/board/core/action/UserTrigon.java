/*
 * Triangle tool built over several gestures. A tap places one vertex and links it to earlier ones,
 * while a drag of at least 10 on either axis places two vertices, its start and its end. vertex
 * counts the placed corners, and isCompleted reports true once it reaches 3. reDraw then strokes
 * the three sides from point_x and point_y.
 */
package com.belvodex.board.core.action;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.draw.MyPath;

import java.util.List;

/**
 * 画三角形
 */

public class UserTrigon extends Shape {

    private float temp_x;
    private float temp_y;
    private float[] point_x = {0, 0, 0};
    private float[] point_y = {0, 0, 0};
    private int vertex = 0;
    private boolean isMoing;

    public UserTrigon(int color, int size, int status) {
        super(color, size, status);
    }

    @Override
    public void touchDown(float x_down, float y_down, Canvas canvas, Paint paint) {
        temp_x = x_down;
        temp_y = y_down;
        isMoing = false;
    }

    @Override
    public void touchMove(float x_move, float y_move, Canvas canvas, Paint paint) {
        float dx = Math.abs(x_move - temp_x);
        float dy = Math.abs(y_move - temp_y);
        // A drag is recognised once either axis moves 10 or more from the press; smaller moves
        // count as a tap on release.
        isMoing = (dx >= 10 || dy >= 10);
        if (isMoing) {
            canvas.drawLine(temp_x, temp_y, x_move, y_move, paint);
        }
    }

    @Override
    public void touchUp(float x_up, float y_up, Canvas canvas, Paint paint) {
        if (!isMoing) {

            point_x[vertex] = x_up;
            point_y[vertex] = y_up;
            // Links the new vertex to each earlier one; for example, the third tap draws lines to
            // vertices 1 and 0.
            for (int i = vertex; i > 0; i--)
                canvas.drawLine(point_x[i - 1], point_y[i - 1], x_up, y_up, paint);
            canvas.drawCircle(x_up, y_up, 0.5f, paint);
            vertex++;
        } else {
            // With no vertices placed, the drag supplies corners 0 and 1.
            if (vertex == 0) {
                point_x[0] = temp_x;
                point_y[0] = temp_y;
                point_x[1] = x_up;
                point_y[1] = y_up;
                canvas.drawLine(point_x[0], point_y[0], x_up, y_up, paint);
            } else if (vertex == 1) {
                point_x[1] = temp_x;
                point_y[1] = temp_y;
                point_x[2] = x_up;
                point_y[2] = y_up;
                canvas.drawLine(point_x[0], point_y[0], point_x[1], point_y[1], paint);
                canvas.drawLine(point_x[0], point_y[0], point_x[2], point_y[2], paint);
                canvas.drawLine(point_x[1], point_y[1], point_x[2], point_y[2], paint);
            } else if (vertex == 2) {
                point_x[2] = x_up;
                point_y[2] = y_up;
                canvas.drawLine(point_x[0], point_y[0], point_x[2], point_y[2], paint);
                canvas.drawLine(point_x[1], point_y[1], point_x[2], point_y[2], paint);
            }
            // A drag adds two to vertex, so the count can go past 3.
            vertex += 2;
        }
        color = paint.getColor();
    }

    @Override
    public void reDraw(Canvas canvas) {
        Paint paint = getPaint();
        // Draws sides 0-1 and 1-2, and the next line closes side 2-0.
        for (int i = 0; i != point_x.length - 1; ++i)
            canvas.drawLine(point_x[i], point_y[i], point_x[i + 1], point_y[i + 1], paint);
        canvas.drawLine(point_x[0], point_y[0], point_x[point_x.length - 1], point_y[point_y.length - 1], paint);
    }

    @Override
    protected Paint getPaint() {
        Paint p = super.getPaint();
        if (status == ConstVar.PenStatus.SOLID) {
            p.setPathEffect(null);
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }

    @Override
    public boolean isCompleted() {
        return vertex >= 3;
    }

    @Override
    public List<MyPath> getPAth() {
        return null;
    }

    @Override
    public void setPath(List<MyPath> wholePath) {

    }
}
