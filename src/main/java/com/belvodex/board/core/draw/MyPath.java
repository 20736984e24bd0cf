package com.belvodex.board.core.draw;

import android.graphics.Path;

/**
 * A stroke's path that also remembers one point of it, and whether the stroke is that lone dot.
 */
public class MyPath extends Path {
    private float x;
    private float y;
    private boolean point;

    public MyPath() {
        super();
    }

    /**
     * Copies the given path's contours only; x, y and point keep their defaults of 0, 0 and false.
     */
    public MyPath(Path path) {
        super(path);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isPoint() {
        return point;
    }

    public void setPoint(boolean point) {
        this.point = point;
    }
}
