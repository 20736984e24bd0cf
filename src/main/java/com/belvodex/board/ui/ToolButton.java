/*
 * ImageButton that carries an integer target id. The three standard constructors leave it at 0.
 * The fourth stores it without changing the image, and setTarget stores it and shows the drawable
 * listed for it.
 */
package com.belvodex.board.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belvodex.board.core.ConstVar;

/**
 * 自定义ImageButton
 *
 */
public class ToolButton extends ImageButton {


    private Context context;
    private int target;

    public ToolButton(Context context) {
        super(context);
        this.context = context;
    }

    public ToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ToolButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ToolButton(Context context, int target) {
        super(context);
        this.context = context;
        this.target = target;
    }

    public int getTarget() {
        return target;
    }

    //通过target设置图像
    public void setTarget(int target) {
        // The target indexes ConstVar.ButtonTarget.Drawables, so a value outside that array
        // throws.
        this.target = target;
        Drawable drawable = context.getResources().getDrawable(ConstVar.ButtonTarget.Drawables[target]);
        this.setImageDrawable(drawable);
    }
}
