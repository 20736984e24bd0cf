/*
 * Touch-driven whiteboard view. Touch events build Shape objects on one shared Canvas, and each
 * finished shape is appended as an Action to a numbered history that undo, redo and createNew
 * replay onto a fresh bitmap. The canvas is pointed either at resultBitmap, the committed picture,
 * or at draingBitmap, a throwaway copy used to preview shape types whose constant is above CURVE;
 * such shapes are only drawn into resultBitmap when pointUp runs. createNew must run before any
 * touch, undo, redo or clear, because it creates the canvas and resultBitmap, and setPen must run
 * before drawing because every shape reads the pen's color and width.
 */
package com.belvodex.board.core.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.action.Action;
import com.belvodex.board.core.action.Shape;
import com.belvodex.board.core.action.UndrawAction;
import com.belvodex.board.core.action.UserCircle;
import com.belvodex.board.core.action.UserCurve;
import com.belvodex.board.core.action.UserLine;
import com.belvodex.board.core.action.UserRect;
import com.belvodex.board.core.action.UserText;
import com.belvodex.board.core.action.UserTrigon;

import java.util.HashMap;

/**
 * Drawing view that keeps every stroke as an Action keyed by its index, 0 up to curAction, and
 * rebuilds the picture by replaying actions 0..curAction-1 onto a fresh bitmap; undo and redo only
 * move curAction, so later entries stay in allActions until a new action drops them.
 */
public class DrawBoard extends AppCompatImageView {
    // 存放当前所有画笔动作
    private HashMap<Integer, Action> allActions;

    /**
     * The bitmap onDraw paints and the canvas writes into: resultBitmap normally, draingBitmap
     * while a preview is in progress.
     */
    private Bitmap bitmap;
    /**
     * Committed picture: a copy of underBitmap, or a blank screen-sized bitmap, with the applied
     * actions drawn on it.
     */
    private Bitmap resultBitmap;
    /**
     * Scratch copy of resultBitmap that is remade on every preview step so a dragged shape leaves
     * no trail; getBitmap also reuses this field for the copy it returns.
     */
    private Bitmap draingBitmap;
    /**
     * Private copy of the image given to createNew; each rebuild starts from a new copy of it, so
     * strokes never land on it.
     */
    private Bitmap underBitmap;
    private Canvas canvas;
    private Paint pen;
    private Context context;
    /**
     * Count of actions currently applied; the next new action is stored at this key, and the redo
     * entries from there on are dropped.
     */
    private int curAction;
    /**
     * Pointer id of the first finger; single-pointer shapes and the eraser follow only this
     * pointer.
     */
    private int singlePointId;
    private int screenWidth, screenHeight; // 屏幕宽高
    private HashMap<Integer, Shape> curShapes; // 当前正在绘制物体
    /**
     * Passed to every new shape; the ERASER value makes moves follow only the first finger.
     */
    private int penStatus;
    private int penShape;

    private boolean isChange; // 画板是否变化
    private boolean isMoving; // 笔是否落在白板上
    private int penColor; // 当前用户画笔颜色
    Shape userShape;

    private boolean isSpilt = false; // 是否分屏
    private int count = 0; // 分屏数量

    public DrawBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        curShapes = new HashMap<Integer, Shape>();
        allActions = new HashMap<Integer, Action>();

        // 获取屏幕真实宽高
        WindowManager windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        isChange = false;
        // Curves are drawn until setPenParam picks another shape.
        penShape = ConstVar.PenShape.CURVE;
    }

    /**
     * 创建新的白板
     *
     * @param allActions    所有的白板动作
     * @param bgColor       白板颜色
     * @param curAction     白板当前活动
     * @param bitmap        底部的图片
     * @param isSpilt       是否是分屏
     * @param splitCount    分屏数量
     */
    public void createNew(HashMap<Integer, Action> allActions, int bgColor, int curAction, Bitmap bitmap, boolean isSpilt, int splitCount) {
        this.count = splitCount;
        this.isSpilt = isSpilt;
        this.allActions = allActions;
        this.curAction = curAction;
        // With no image, the base is a transparent screen-sized bitmap, and the colour from
        // setBackgroundColor shows through it.
        if (bitmap == null) {
            underBitmap = null;
            resultBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        } else {
            // The image is copied, and resultBitmap is copied again from that copy, so drawing
            // never alters the caller's bitmap or the clean base kept for undo and redo.
            underBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultBitmap = underBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        this.bitmap = resultBitmap;
        canvas = new Canvas(this.bitmap);
        // The filter turns on anti-aliasing and bitmap filtering for every paint used on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 去锯齿
        int i = 0;
        // Replays keys 0 up to curAction-1 and skips missing keys; for example, curAction 3
        // replays actions 0, 1 and 2.
        while (i != this.curAction) {
            if (this.allActions.get(i) != null) {
                this.allActions.get(i).reDraw(canvas);
            }
            i++;
        }
        setBackgroundColor(bgColor);
        // A board that has just been loaded counts as unchanged.
        isChange = false;
        invalidate();
    }

    public void setPen(Paint pen) {
        this.pen = pen;
    }

    public Paint getPen() {
        return pen;
    }

    public int getPenStatus() {
        return penStatus;
    }

    public void setPenParam(int status, int shape) {
        penStatus = status;
        penShape = shape;
    }

    /**
     * @function 回退功能
     */
    public void reBack() {
        // Undo at curAction 0 does nothing.
        if (curAction > 0) {
            curAction--;
            // Pixels on a canvas cannot be taken back, so undo rebuilds the picture from the clean
            // base.
            if (underBitmap != null) {
                resultBitmap = underBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                resultBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            }
            bitmap = resultBitmap;
            canvas.setBitmap(bitmap);
            for (int i = 0; i != curAction; i++) {
                // A clear action is replayed by swapping in a blank bitmap, which drops everything
                // drawn before it; other actions draw themselves. Example: line, clear, curve with
                // curAction 3 becomes curAction 2, and the replay of line then clear ends on a
                // blank board.
                if (allActions.get(i) != null && allActions.get(i).getClass() == UndrawAction.class) {
                    processUnDraw(allActions.get(i));
                } else {
                    allActions.get(i).reDraw(canvas);
                }
            }
            isChange = true;
            invalidate();
        }
    }

    /**
     * @function 前进功能
     */
    public void forward() {
        // When the keys run 0..n-1, size n is one past the last action, so redo stops once every
        // stored action is applied.
        if (curAction < allActions.size()) {
            curAction++;
            if (underBitmap != null) {
                resultBitmap = underBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                resultBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            }
            bitmap = resultBitmap;
            canvas.setBitmap(bitmap);
            for (int i = 0; i != curAction; i++) {
                if (allActions.get(i) != null) {
                    if (allActions.get(i).getClass() == UndrawAction.class) {
                        processUnDraw(allActions.get(i));
                    } else {
                        allActions.get(i).reDraw(canvas);
                    }
                } else {
                    // Replay stops at the first missing key.
                    break;
                }
            }
            isChange = true;
            invalidate();
        }
    }

    /**
     * @function 清除功能
     */
    public void clear() {
        // Wipes whatever bitmap the canvas targets at once, then records an UndrawAction with tag
        // 1 so later replays repeat the wipe; the replayed wipe also drops the underlying image.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        addAction(new UndrawAction(context, 1));
        isChange = true;
        invalidate();
    }

    /**
     * @return 当前动作的索引
     */
    public int getAllcurIndex() {
        return curAction;
    }

    /**
     * @return 当前白板状态的图片
     */
    public Bitmap getBitmap() {
        // Returns a copy, so the caller cannot change the committed picture.
        draingBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return draingBitmap;
    }

    /**
     * @return 白板是否有变化的标识
     */
    public boolean getChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    /**
     * @return 返回笔是否是落在白板上的标识
     */
    public boolean getMoving() {
        return isMoving;
    }

    /**
     * @param color 设置白板颜色
     */
    public void changeBackground(int color) {
        setBackgroundColor(color);
        isChange = true;
    }


    /**
     * @param id 接收id值
     * @param x  接受x轴的值
     * @param y  接受y轴的值
     * @function 绘制文字
     */
    public void drawText(int id, float x, float y) {
        // userShape must already be the UserText that pointUp created; it is registered under this
        // id, drawn by touchUp and then committed.
        curShapes.put(id, userShape);
        userShape.touchUp(x, y, canvas, pen);
        addAction(curShapes.get(id));
        invalidate();
    }

    /**
     * Stores a new action at curAction. The undone actions above it can no longer be redone, so
     * they are dropped.
     */
    private void addAction(Action action) {
        // Post-increment stores the action at the old curAction and then advances it. The loop
        // removes keys from the new curAction upward until the first absent key. Example: keys 0
        // to 4 with curAction 2 store the action at 2, move curAction to 3, remove 3 and 4, and
        // stop at 5.
        allActions.put(curAction++, action);
        for (int i = curAction; allActions.remove(i) != null; i++) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locks on the view while a touch event is handled.
        synchronized (this) {
            // Masking strips the pointer-index bits, so pointer down and up match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    actionDown(event);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    pointDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    pointMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    pointUp(event);
                    break;
            }
            // Every touch event, even one a handler ignored, marks the board changed and redraws
            // it.
            isChange = true;
            invalidate();
            return true;
        }
    }

    /**
     * 关闭键盘的接口
     */
    public void closeTextWindow() {
        try {
            // Acts only when the text pen is selected and the current shape is a UserText.
            if (penShape == ConstVar.PenShape.TEXT) {
                if (userShape instanceof UserText) {
                    ((UserText) userShape).cancel();
                }
            }
        } catch (Exception e) {
            LogUtils.write("closeTextWindow", e.toString());
        }
    }

    // 第一根手指按下事件
    private void actionDown(MotionEvent event) {
        try {
            isMoving = true;
            int id = event.getPointerId(event.getActionIndex());
            float x = event.getX();
            float y = event.getY();
            // A coordinate above the screen size becomes size-1 and one below 1 becomes 1; for
            // example, x = -5 becomes 1.
            if (x > screenWidth) {
                x = screenWidth - 1;
            } else if (x < 1) {
                x = 1;
            }
            if (y > screenHeight) {
                y = screenHeight - 1;
            } else if (y < 1) {
                y = 1;
            }
            switch (penShape) {
                case ConstVar.PenShape.CURVE: // 曲线
                    userShape = new UserCurve(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                    break;
                case ConstVar.PenShape.LINE: // 线条
                    userShape = new UserLine(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                    break;
                case ConstVar.PenShape.RECT: // 矩形
                    userShape = new UserRect(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                    break;
                case ConstVar.PenShape.CIRCLE: // 圆形
                    userShape = new UserCircle(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                    break;
                case ConstVar.PenShape.TRIGON: // 三角
                    // A triangle takes several taps: a new one starts only when there is none or
                    // the last one is complete; otherwise the same triangle goes on, and its entry
                    // under the previous first-finger id is removed.
                    if (userShape == null || userShape.isCompleted()) {
                        userShape = new UserTrigon(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                    } else {
                        curShapes.remove(singlePointId);
                    }
                    break;
                case ConstVar.PenShape.TEXT: // 文本
                    // Text creates nothing on down; pointUp creates it when the finger lifts.
                    return;

            }
            // Preview shapes begin on a fresh copy of the committed picture.
            if (penShape > ConstVar.PenShape.CURVE) {
                draingBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap = draingBitmap;
                canvas.setBitmap(bitmap);
            }
            // A first finger starts a new gesture and drops shapes left by earlier pointers.
            curShapes.clear();
            curShapes.put(id, userShape);
            singlePointId = id;
            userShape.touchDown(x, y, canvas, pen);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @function 第二根按下事件
     */
    private void pointDown(MotionEvent event) {
        try{
        // Extra fingers start shapes only for shape constants up to LINE.
        if (penShape > ConstVar.PenShape.LINE) {
            return;
        }
        // The eraser follows only one pointer.
        if (penStatus == ConstVar.PenStatus.ERASER) {
            return;
        }
        float x = event.getX(event.getActionIndex());
        float y = event.getY(event.getActionIndex());
        if (x > screenWidth) {
            x = screenWidth - 1;
        } else if (x < 1) {
            x = 1;
        }
        if (y > screenHeight) {
            y = screenHeight - 1;
        } else if (y < 1) {
            y = 1;
        }

        switch (penShape) {
            case ConstVar.PenShape.CURVE:
                userShape = new UserCurve(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                break;
            case ConstVar.PenShape.LINE:
                userShape = new UserLine(pen.getColor(), (int) pen.getStrokeWidth(), penStatus);
                // A line from a second finger also draws on a new preview copy.
                draingBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap = draingBitmap;
                canvas.setBitmap(bitmap);
                break;
            default:
                break;
        }
        userShape.touchDown(x, y, canvas, pen);
        // Registered under this pointer's id so pointMove can route that finger's moves to it.
        curShapes.put(event.getPointerId(event.getActionIndex()), userShape);
    }catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * @function 移动事件
     */
    private void pointMove(MotionEvent event) {
        try {
            if (penShape == ConstVar.PenShape.TEXT) {
                return;
            }
            // Single-pointer path for preview shapes and the eraser.
            if (penShape > ConstVar.PenShape.LINE || penStatus == ConstVar.PenStatus.ERASER) {
                // Finds where the first finger sits in this event; indexes change as other fingers
                // come and go.
                int pointerIndex = event.findPointerIndex(singlePointId);
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                if (x > screenWidth) {
                    x = screenWidth - 1;
                } else if (x < 1) {
                    x = 1;
                }
                if (y > screenHeight) {
                    y = screenHeight - 1;
                } else if (y < 1) {
                    y = 1;
                }
                // The preview restarts from the committed picture on each move, so only the
                // shape's latest position shows.
                if (penShape > ConstVar.PenShape.CURVE) {
                    draingBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmap = draingBitmap;
                    canvas.setBitmap(bitmap);
                }
                if (curShapes.get(singlePointId) != null) {
                    curShapes.get(singlePointId).touchMove(x, y, canvas, pen);
                }
            } else {
                // One scratch copy per move event is shared, so every finger's line is drawn onto
                // the same preview.
                if (penShape == ConstVar.PenShape.LINE) {
                    draingBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmap = draingBitmap;
                    canvas.setBitmap(bitmap);
                }
                // Each pointer moves its own shape, found by pointer id.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) event.getX(i);
                    int y = (int) event.getY(i);
                    if (x > screenWidth) {
                        x = screenWidth - 1;
                    } else if (x < 1) {
                        x = 1;
                    }
                    if (y > screenHeight) {
                        y = screenHeight - 1;
                    } else if (y < 1) {
                        y = 1;
                    }
                    // 分屏时限制在第一块分屏区域内
                    if (isSpilt && x >= (screenWidth / count) - 3) {
                        x = (screenWidth / count) - 3;
                    }
                    if (curShapes.get(event.getPointerId(i)) != null) {
                        curShapes.get(event.getPointerId(i)).touchMove(x, y, canvas, pen);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.write("pointMove", e.toString());
        }
    }

    /**
     * @function 离开事件
     */
    private void pointUp(MotionEvent event) {
        try {
        // The preview ends: the canvas goes back to the committed bitmap, so touchUp draws the
        // final shape there.
        if (penShape > ConstVar.PenShape.CURVE) {
            bitmap = resultBitmap;
            canvas.setBitmap(bitmap);
        }
        int id = event.getPointerId(event.getActionIndex());
        if (penShape == ConstVar.PenShape.TEXT) {
            // Text is created only when the last finger lifts, anchored at that finger's position.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                userShape = new UserText(context, this, id, pen.getColor(), (int) pen.getTextSize(), penStatus);
                userShape.touchDown(event.getX(), event.getY(), canvas, pen);
                isMoving = false;
            }
            return;
        }
        if (curShapes.get(id) != null) {
            // The shape ends at the lifting pointer's own coordinates.
            curShapes.get(id).touchUp(event.getX(event.getActionIndex()),
                    event.getY(event.getActionIndex()), canvas, pen);
        }


        // Only completed shapes become actions; a triangle that is not yet complete stays in
        // userShape for the next actionDown.
        if (curShapes.get(id) != null && curShapes.get(id).isCompleted()) {
            addAction(curShapes.get(id));
        }
        // isMoving clears only when the last finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isMoving = false;
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints the current bitmap over the background; during a preview this is draingBitmap.
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    /**
     * @function 处理清除
     */
    private void processUnDraw(Action action) {
        int type = ((UndrawAction) action).getTag();
        // Tag 1 is the one clear() records; it swaps in a blank screen-sized bitmap without the
        // underlying image, and any other tag does nothing.
        if (type == 1) {
            resultBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            bitmap = resultBitmap;
            canvas.setBitmap(bitmap);
        }
    }

    /**
     * @return 所有操作
     */
    public HashMap<Integer, Action> getAllActions() {
        // Returns the live map, so changes to it change the undo and redo history.
        return allActions;
    }

    /**
     * Only stored here; shapes take their colour from the pen.
     */
    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }
}
