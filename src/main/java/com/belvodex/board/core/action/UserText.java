/*
 * Text tool that asks for input through a popup. The press records the position and shows an
 * editor above it. The OK button stores the entered text, closes the popup and, when the text is
 * not blank, asks the parent DrawBoard to draw it for this id. Drawing then happens through
 * touchUp or reDraw, which lay out the text line by line from the stored position. The constructor
 * reads screen metrics used to keep text within the screen width.
 */
package com.belvodex.board.core.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.draw.DrawBoard;
import com.belvodex.board.core.draw.MyPath;

import java.util.List;

/**
 * text
 */

public class UserText extends Shape {

    protected PopupWindow window;
    private View parent;
    private int id;
    private String text;
    private float x, y;
    private Context context;

    private EditText tv;
    private View view;
    private Button ok;
    private int screenHeight;
    private int screenWidth;
    private float density;

    public UserText(Context context, View parent, int id, int color, int size, int status) {
        super(color, size, status);
        this.parent = parent;
        this.id = id;
        // Keeps the application context rather than the given one, and uses it to inflate the
        // layout and read resources.
        this.context = context.getApplicationContext();
        view = LayoutInflater.from(this.context).inflate(R.layout.text_pen, null);
        tv = (EditText) view.findViewById(R.id.textpen);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created non-focusable, so tapping the editor makes it focusable to
                // let the text field take keyboard input.
                window.setFocusable(true);
                window.update();
            }
        });

        ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = tv.getText().toString();
                window.dismiss();
                if(text.trim().length() > 0)
                    ((DrawBoard)UserText.this.parent).drawText(UserText.this.id, x, y);
            }
        });

        // Created non-focusable, with a transparent background and outside touches allowed; it
        // resizes when the soft keyboard appears.
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        window.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;

    }

    @Override
    public void reDraw(Canvas canvas) {
        drawText(canvas, getPaint(), text);
    }

    @Override
    public void touchDown(float x_down, float y_down, Canvas canvas, Paint paint) {
        x = x_down;
        y = y_down;
        // The popup is placed this many pixels above the touch point: 45, or 53 when the display
        // density is 1.5.
        int off = 45;
        if(density == 1.5f)
            off = 53;
        window.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, (int) x_down, (int) y_down - off);
        tv.setTextColor(paint.getColor());
    }

    @Override
    public void touchMove(float x_move, float y_move, Canvas canvas, Paint paint) {

    }

    @Override
    public void touchUp(float x_up, float y_up, Canvas canvas, Paint paint) {
        drawText(canvas, paint, text);
        color = paint.getColor();
    }


    private void drawText(Canvas canvas, Paint paint, String str) {
        float oy = y;
        float ox = x;
        // Splits on Unix or Windows line endings so each line is drawn separately.
        String[] array = str.split("\\r?\\n");
        String maxWidthStr = "";
        for (String text : array) {
            if(paint.measureText(text) > paint.measureText(maxWidthStr))
                maxWidthStr = text;
        }

        // If the widest line would run past the right screen edge, all lines shift left by the
        // overflow; for example, width 300 at x 900 on a 1080 screen moves x to 780.
        if(paint.measureText(maxWidthStr) + ox > screenWidth)
            ox = ox - (paint.measureText(maxWidthStr) + ox - screenWidth);

        for (String text : array) {
            canvas.drawText(text, ox, oy, paint);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Each following line starts its text height plus 10 below the previous baseline.
            oy += bounds.height() + 10;
        }
    }

    @Override
    protected Paint getPaint() {
        Paint p = super.getPaint();
        if (status == ConstVar.PenStatus.SOLID) {
            p.setPathEffect(null);
        }
        p.setStyle(Paint.Style.FILL);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        // The text height follows the pen size.
        p.setTextSize(size);
        return p;
    }

    public void cancel() {
        window.dismiss();
    }

    @Override
    public List<MyPath> getPAth() {
        return null;
    }

    @Override
    public void setPath(List<MyPath> wholePath) {

    }
}
