/*
 * Base for board actions, each repainting itself on a canvas and optionally exposing a list of
 * path segments.
 */
package com.belvodex.board.core.action;

import android.graphics.Canvas;

import com.belvodex.board.core.draw.MyPath;

import java.util.List;

public abstract class Action {

    public abstract void reDraw(Canvas  canvas);

    public abstract List<MyPath> getPAth();

    public abstract void setPath(List<MyPath> wholePath);
}
