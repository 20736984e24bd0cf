/*
 * Action that clears the canvas: when its type is 1, replaying it wipes every pixel to
 * transparent, so actions replayed after it draw on an empty canvas. It carries no path segments.
 */
package com.belvodex.board.core.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.belvodex.board.core.draw.MyPath;

import java.util.List;

/**
 * 清空画布，type 为 1 时清空
 */

public class UndrawAction extends Action {
    private Context context;
    int type;


    public UndrawAction(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void reDraw(Canvas canvas) {
        // Any other type makes the replay do nothing.
        if (type == 1)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public int getTag() {
        return type;
    }

    @Override
    public List<MyPath> getPAth() {
        return null;
    }

    @Override
    public void setPath(List<MyPath> wholePath) {

    }
}
