/*
 * Runs a full-screen overlay drawing window and keeps its one Paint in step with the current
 * color, sizes, status and shape; each pen setter stores its field and then rebuilds that Paint
 * through setPen. It also has a split mode: splitScreen hides the main overlay and adds two or
 * three side-by-side boards, each with its own floating grid toolbar and its own Paint. exitSplit
 * merges the boards' actions into one map in full-screen coordinates and passes them to the page
 * manager as a new page. It then removes the split windows. Toolbar taps set cacheDrawBoard, which
 * setColor and setMyEraseSize then change, so a tap must come before those calls.
 */
package com.belvodex.board.core.draw;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.Manager;
import com.belvodex.board.core.Page;
import com.belvodex.board.core.action.Action;
import com.belvodex.board.ui.PopupWindow.MyEraserSizeWindow;
import com.belvodex.board.ui.PopupWindow.MyPenParamsWindow;
import com.belvodex.board.ui.PopupWindow.PopupWindowEx;
import com.belvodex.board.ui.SplitAdapter;
import com.belvodex.board.ui.ToolButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawManager implements Manager{

    /**
     * Full-screen, centered overlay parameters. They are used for the main view and also for the
     * split parentView, both when it is first added and when showScreen adds it again.
     */
    private WindowManager.LayoutParams wmParams;
    /**
     * Kept as fields so showScreen can add the views again at the same place: 2 and 3 are for the
     * first two toolbars, 4 for the third and 5 for the exit button.
     */
    private WindowManager.LayoutParams wmParams2,wmParams3,wmParams4,wmParams5;
    private WindowManager windowManager;
    private DonviewApp theApp;
    private LinearLayout linearLayout;
    private LinearLayout ll_last_view;
    private View view;
    private View view1,view2,view3;
    /**
     * Set in the constructor: the application-overlay type from Android O on, TYPE_PHONE before
     * that. Every window this class adds uses it.
     */
    private int wmType;
    /**
     * The board in the main overlay. Most getters and undo, redo and clear pass straight through
     * to it.
     */
    private DrawBoard drawArea;
    /**
     * Boards from the split layout. drawBoard3 is still created when count is 2, but it is set to
     * GONE.
     */
    private DrawBoard drawBoard1,drawBoard2,drawBoard3;
    private int penColor;
    /**
     * Created by the first setPen call and after that changed in place with reset, so the object
     * handed to drawArea in the constructor stays the one being configured.
     */
    private Paint pen;
    private int penSize;
    private int textSize;
    private int eraseSize;
    /**
     * One of the ConstVar.PenStatus values. It is only written inside setPen.
     */
    private int penStatus;
    private int penShape;
    private int backgroundColor;
    //屏幕的宽高
    private int screenWidth,screenHeight;
    private GridView gridView1,gridView2,gridView3;
    /**
     * The split board whose toolbar was tapped last. It is null until the first tap, and setColor
     * and setMyEraseSize read it without a check.
     */
    private DrawBoard cacheDrawBoard;
    /**
     * Holds the Paint built by the latest initNyPaint call. Each call makes a new object, so each
     * split board gets its own Paint.
     */
    private Paint myPaint;

    /**
     * Set by splitScreen. It picks the strip width for toolbar placement and for the merge in
     * combinePath.
     */
    private int count;//分屏数量 分两屏或3屏

    /**
     * Rebuilt from scratch by each combinePath call when split mode is left.
     */
    private HashMap<Integer,Action>allActions;
    private View exit;
    private View parentView;

    /**
     * The steps run in a fixed order. drawArea must be found before initPen, because setPen calls
     * drawArea.setPenParam. initPen must run before drawArea.setPen, because the Paint only exists
     * once setPen has run.
     */
    public DrawManager(Context context) {
        this.theApp = (DonviewApp) context.getApplicationContext();
        penColor = Color.RED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        windowManager = (WindowManager) theApp.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = wmType;
        // A window that cannot take focus does not take key input, so the window under it keeps
        // the keyboard.
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.CENTER;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.format = PixelFormat.RGBA_8888;
        // The overlay stays in landscape, turning with the sensor between the two landscape
        // directions.
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        view = LayoutInflater.from(theApp).inflate(R.layout.drawboard, null);
        linearLayout = view.findViewById(R.id.ll_board);
        ll_last_view = view.findViewById(R.id.ll_last_view);
        drawArea = view.findViewById(R.id.drawArea);
        initPen();
        drawArea.setPen(pen);
        //获取屏幕宽高
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full physical display size, including areas used by system
        // bars. The split layout and the merge offsets are derived from these two numbers.
        display.getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    /**
     * penShape is set before setPenStatus(SOLID), because that call passes the current penShape to
     * setPen.
     */
    private void initPen() {
        penColor = Color.RED;
        penSize = 5;
        eraseSize = 40;
        textSize = 50;
        penShape = ConstVar.PenShape.CURVE;
        setPenStatus(ConstVar.PenStatus.SOLID);
    }

    /**
     * If the view is already attached, addView throws. The error is only printed and logged, so a
     * second show without a hide has no other effect.
     */
    public void show() {
        try {
            windowManager.addView(view, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DonviewPrint", "show:" + e.toString());
            LogUtils.write("drawManager:show",e.toString());
        }

    }

    /**
     * Removing a view that is not attached throws. The error is caught and only written to the
     * log.
     */
    public void hide(){
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            LogUtils.write("drawManager:hide",e.toString());
        }
    }

    /**
     * The sizes are the laid-out view sizes, so both are 0 before the first layout pass.
     */
    public int getWidth() {
        return drawArea.getWidth();
    }

    public int getHeight() {
        return drawArea.getHeight();
    }

    //当前的颜色值
    public int getCurPenColor() {
        return penColor;
    }

    //当前画笔大小
    public int getCurPenSize() {
        return penSize;
    }
    //当前擦除大小
    public int getCurEraserSize(){
        return eraseSize;
    }
    //文本大小
    public int getTextSize() {
        return textSize;
    }

    public int getCurPenStatus() {
        return penStatus;
    }

    public int getCurPenShape() {
        return penShape;
    }

    /**
     * Leaving the eraser first rebuilds a solid pen in the old penColor. The new color is then set
     * on the Paint and stored. For example, with the eraser active, setPenColor(BLUE) gives a
     * solid pen that draws in blue.
     */
    public void setPenColor(int color) {
        if (penStatus == ConstVar.PenStatus.ERASER) {
            setPenStatus(ConstVar.PenStatus.SOLID);
        }
        pen.setColor(color);

        penColor = color;
    }

    /**
     * The size is stored in every status. While erasing the stroke width does not change, because
     * eraseSize governs it, but the new size applies once solid or dotted drawing resumes. For
     * dotted, setPen rebuilds the Paint so that the 40-pixel cap and the dash pattern are worked
     * out again. Its reset also replaces the width set just before it.
     */
    public void setPenSize(int penSize) {
        this.penSize = penSize;
        if (penStatus == ConstVar.PenStatus.SOLID) {
            pen.setStrokeWidth(penSize);

        }
        else if(penStatus == ConstVar.PenStatus.DOTTED)
        {
            pen.setStrokeWidth(penSize);
            setPen(penStatus, penShape);
        }
    }

    /**
     * Applied to the Paint whatever the shape. setPenShape sets it again for TEXT after each
     * rebuild, because reset clears it.
     */
    public void setTextSize(int textSize){
        this.textSize = textSize;
        pen.setTextSize(this.textSize);
    }

    /**
     * Takes effect at once only while erasing. Otherwise it is kept for the next rebuild in ERASER
     * status.
     */
    public void setEraseSize(int eraseSize){
        this.eraseSize = eraseSize;
        if(penStatus == ConstVar.PenStatus.ERASER){
            pen.setStrokeWidth(eraseSize);
        }
    }

    /**
     * The eraser always uses CURVE. Because setPen stores that shape, leaving the eraser later
     * keeps CURVE rather than the shape used before.
     */
    public void setPenStatus(int penStatus) {
        if (penStatus == ConstVar.PenStatus.ERASER) {
            setPen(penStatus, ConstVar.PenShape.CURVE);
        } else {
            setPen(penStatus, penShape);
        }
    }

    /**
     * Choosing a shape while erasing switches to a solid pen.
     */
    public void setPenShape(int penShape) {
        if (penStatus == ConstVar.PenStatus.ERASER) {
            setPen(ConstVar.PenStatus.SOLID, penShape);
        } else {
            setPen(penStatus, penShape);
        }

    }

    /**
     * reset clears everything set before, including xfermode, path effect and mask filter. The
     * base properties are then applied, then the status settings, then the shape settings. The
     * fields are stored first, so an exception logged later leaves them holding the requested
     * values even if the Paint is only partly configured.
     */
    public void setPen(int status,int penShape) {
        try {
            if (pen == null) {
                pen = new Paint();
            }
            this.penStatus = status;
            this.penShape = penShape;
            pen.reset();
            pen.setAntiAlias(true);
            pen.setDither(true);
            pen.setColor(penColor);

            drawArea.setPenParam(status, penShape);

            setPenStatus();
            setPenShape();
        } catch (Exception e) {
            LogUtils.write("setPen",e.toString());
        }
    }

    /**
     * Sets the stroke width and effects for the stored penStatus. Any other status value leaves
     * the Paint with only the base settings.
     */
    private void setPenStatus() {
        try {
            switch (penStatus) {
                case ConstVar.PenStatus.ERASER:
                    pen.setStrokeWidth(eraseSize);
                    // With DST_OUT the stroke lowers the alpha of what is already drawn, so pixels
                    // turn transparent instead of taking a color.
                    pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    break;
                case ConstVar.PenStatus.DOTTED: {
                    int width = penSize;
                    float interval[];
                    // The width is capped at 40 and its tens digit picks the dash pattern. penSize
                    // 5 gives z 0, so 20 on and 20 off. 15 or 25 gives 20 on and 40 off. 35, or
                    // 100 capped to 40, gives 20 on and 90 off.
                    if (width > 40) {
                        width = 40;
                    }
                    int z = width / 10;
                    switch (z) {
                        case 0:
                            interval = new float[]{20, 20, 20, 20};
                            break;
                        case 1:
                        case 2:
                            interval = new float[]{20, 40, 20, 40};
                            break;

                        default:
                            interval = new float[]{20, 90, 20, 90};
                            break;
                    }
                    pen.setStrokeWidth(width);
                    // The intervals alternate between drawn and skipped lengths in pixels. Phase 0
                    // starts the line with a drawn dash.
                    DashPathEffect effects = new DashPathEffect(interval, 0);
                    pen.setPathEffect(effects);
                }
                break;
                case ConstVar.PenStatus.SOLID:
                    pen.setStrokeWidth(penSize);
                    pen.setSubpixelText(true);
                    // A SOLID blur with radius 0.5 keeps the inside of the stroke solid and
                    // softens only a thin band outside the edge.
                    BlurMaskFilter maskFilter = new BlurMaskFilter(0.5f, BlurMaskFilter.Blur.SOLID);
                    pen.setMaskFilter(maskFilter);
                    // Shapes whose constant is below RECT get corners rounded with radius 20. The
                    // others keep the joins set in setPenShape.
                    if (penShape < ConstVar.PenShape.RECT) {
                        pen.setPathEffect(new CornerPathEffect(20));
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            LogUtils.write("setPenStatus",e.toString());
        }

    }

    /**
     * Sets the style, join and cap for the stored penShape. TEXT uses FILL so that glyphs are
     * filled, and it sets textSize again after the reset. CIRCLE leaves the join at the reset
     * default. Unknown shapes still stroke.
     */
    private void setPenShape() {
        try {
            switch (penShape) {
                case ConstVar.PenShape.CURVE:
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeJoin(Paint.Join.ROUND);
                    pen.setStrokeCap(Paint.Cap.ROUND);
                    break;
                case ConstVar.PenShape.LINE:
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeJoin(Paint.Join.ROUND);
                    pen.setStrokeCap(Paint.Cap.ROUND);
                    break;
                case ConstVar.PenShape.RECT:
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeJoin(Paint.Join.MITER);
                    pen.setStrokeCap(Paint.Cap.SQUARE);
                    break;
                case ConstVar.PenShape.CIRCLE:
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeCap(Paint.Cap.ROUND);
                    break;
                case ConstVar.PenShape.TRIGON:
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeJoin(Paint.Join.ROUND);
                    pen.setStrokeCap(Paint.Cap.ROUND);
                    break;
                case ConstVar.PenShape.TEXT:
                    //使用字体
                    pen.setStyle(Paint.Style.FILL);
                    pen.setStrokeJoin(Paint.Join.ROUND);
                    pen.setStrokeCap(Paint.Cap.ROUND);
                    pen.setTextSize(textSize);
                    break;
                default:
                    pen.setStyle(Paint.Style.STROKE);
            }
        }catch (Exception e){
            LogUtils.write("setPenShape",e.toString());
        }
    }

    /**
     * The color goes to drawArea and is also stored here for getBackgroundColor.
     */
    public void setBackgroundColor(int color) {
        drawArea.changeBackground(color);
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public DrawBoard getDrawArea() {
        return drawArea;
    }

    public void reBack(){
        drawArea.reBack();
    }

    public void forward(){
        drawArea.forward();
    }

    public void clear(){
        drawArea.clear();
    }

    /**
     * A null page is ignored. ll_last_view is shown only for split pages whose count is not 2, and
     * the split container only for split pages. drawArea is always loaded with the split flag
     * false and a count of 0.
     */
    public void createNewDrawBoard(Page page) {
        if (page == null) {
            return;
        }
        if (page.isSplit() && page.getCount() != 2) {
            ll_last_view.setVisibility(View.VISIBLE);
        }
        else {
            ll_last_view.setVisibility(View.GONE);
        }
        linearLayout.setVisibility(page.isSplit() ? View.VISIBLE:View.GONE);
        drawArea.createNew(page.getActions(), page.getBackColor(), page.getCurAction(), page.getUnderBitmap(),false,0);
        backgroundColor = page.getBackColor();
    }

    /**
     * The index comes from drawArea, so it follows its undo and redo position.
     */
    public int getCurAction() {
        return drawArea.getAllcurIndex();
    }

    public Bitmap getBitmap() {
        return drawArea.getBitmap();
    }

    public boolean getChange() {
        return drawArea.getChange();
    }

    public void setChange(boolean change) {
        drawArea.setChange(change);
    }

    public boolean getMoving() {
        return drawArea.getMoving();
    }

    /**
     * These Manager hooks do nothing here.
     */
    @Override
    public void setRelevance() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void afterRelevance() {

    }

    public void closeTextPenWindow(){
        drawArea.closeTextWindow();
    }

    /**
     * count is set before the boards are created, because createNewDrawBoard passes it to each
     * board. Each toolbar sits at its strip's start plus half of (strip width − 80), 60 pixels
     * above the bottom edge. For a width of 1920 and count 3 the positions are 280, 920 and 1560.
     * For count 2 they are 440 and 1400.
     */
    public void splitScreen(int count){
        //开始分屏 隐藏原画板
        this.count = count;
        hide();
        parentView = LayoutInflater.from(theApp).inflate(R.layout.drawboard_split,null);
        drawBoard1 = parentView.findViewById(R.id.drawArea1);
        drawBoard2 = parentView.findViewById(R.id.drawArea2);
        drawBoard3 = parentView.findViewById(R.id.drawArea3);
        // Each board starts from an empty Page(-1,-1), which the helper marks as split.
        createNewDrawBoard(drawBoard1,new Page(-1,-1));
        createNewDrawBoard(drawBoard2,new Page(-1,-1));
        createNewDrawBoard(drawBoard3,new Page(-1,-1));
        // Each board gets a separate Paint, so color and eraser changes on one strip leave the
        // others as they are.
        drawBoard1.setPen(initNyPaint());
        drawBoard2.setPen(initNyPaint());
        drawBoard3.setPen(initNyPaint());
        try {
            windowManager.addView(parentView,wmParams);
        }catch (Exception e) {
            Log.i("DonviewPrint", e.toString());
        }

        //第一个悬浮窗
        view1 = LayoutInflater.from(theApp).inflate(R.layout.split_screen, null);
        gridView1 = view1.findViewById(R.id.split_grid);
        int x;
        if (count == 3){
            x = screenWidth / 3;
        }else {
            x = screenWidth / 2;
        }
        // The first toolbar's offset is (strip width − 80) / 2. For example, (960 − 80) / 2 = 440
        // when the width is 1920 and count is 2.
        x = x-80;
        wmParams2 = initParam(x / 2,60,gridView1);
        try {
            windowManager.addView(view1, wmParams2);
        } catch (Exception e) {
            Log.i("DonviewPrint", e.toString());
        }

        //第二个悬浮窗
        view2 = LayoutInflater.from(theApp).inflate(R.layout.split_screen, null);
        gridView2 = view2.findViewById(R.id.split_grid);
        if (count == 3){
            // The second toolbar is one strip width further right than the first. For width 1920
            // and count 3 that is 640 + 280 = 920.
            x = screenWidth / 3 + (screenWidth / 3 - 80) / 2;
        }else {
            x = screenWidth / 2 + (screenWidth / 2 - 80) / 2;
        }
        wmParams3 = initParam(x,60,gridView2);
        try {
            windowManager.addView(view2, wmParams3);
        } catch (Exception e) {
            Log.i("DonviewPrint", e.toString());
        }

        // With two strips, the third board and its divider line_3 are hidden and no third toolbar
        // is added. view3 stays null, so hideScreen and showScreen skip it.
        if (count == 2){
            //2分屏 会将第三屏幕隐藏
            if (drawBoard3 != null){
                drawBoard3.setVisibility(View.GONE);
            }
            View line3 = parentView.findViewById(R.id.line_3);
            line3.setVisibility(View.GONE);
        }else {
            //第三个悬浮窗
            view3 = LayoutInflater.from(theApp).inflate(R.layout.split_screen, null);
            gridView3 = view3.findViewById(R.id.split_grid);
            x = screenWidth/3 * 2 + (screenWidth/3 - 80) / 2;
            wmParams4 = initParam(x,60,gridView3);
            try {
                windowManager.addView(view3, wmParams4);
            } catch (Exception e) {
                Log.i("DonviewPrint", e.toString());
            }
            // The x given to the listener is the same as the toolbar's own x, so its popups open
            // above that toolbar.
            gridView3.setOnItemClickListener(new MyOnItemClickListener(drawBoard3,(SplitAdapter) gridView3.getAdapter(),gridView3,screenWidth/3 * 2 + (screenWidth/3 - 80) / 2));
        }

        //退出分屏状态的小窗口
        initExitView();

        // These work out the same x values as wmParams2 and wmParams3. If the toolbar placement
        // changes, these must change with it.
        gridView1.setOnItemClickListener(new MyOnItemClickListener(drawBoard1,(SplitAdapter) gridView1.getAdapter(),gridView1, ((count == 3 ? screenWidth / 3:screenWidth / 2)-80) / 2));
        gridView2.setOnItemClickListener(new MyOnItemClickListener(drawBoard2,(SplitAdapter) gridView2.getAdapter(),gridView2, count == 3 ? screenWidth / 3 + (screenWidth/3-80) / 2 : (screenWidth / 2) +(screenWidth/2 - 80) / 2));


    }

    /**
     * A small, non-focusable button in the top-left corner. Clicking it runs exitSplit.
     */
    private void initExitView(){
        try {
            exit = LayoutInflater.from(theApp).inflate(R.layout.drawboard_split_exit, null);
            exit.findViewById(R.id.toolButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitSplit();
                }
            });
            wmParams5 = new WindowManager.LayoutParams();
            wmParams5.type = wmType;
            wmParams5.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            wmParams5.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams5.gravity = Gravity.LEFT | Gravity.TOP;
            wmParams5.x = 0;
            wmParams5.y = 0;
            wmParams5.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams5.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams5.format = PixelFormat.RGBA_8888;
            addExitView();
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("DonviewPrint", "split:" + e.toString());
        }

    }

    /**
     * Used both on first creation and by showScreen. A failed addView is only logged.
     */
    private void addExitView(){
        try {
            windowManager.addView(exit, wmParams5);
        }catch (Exception e) {
            Log.i("DonviewPrint", e.toString());
        }
    }

    /**
     * Besides building the parameters, this gives the grid a new SplitAdapter. The listener reads
     * that adapter through getAdapter, so initParam must run before the listener is made.
     */
    private WindowManager.LayoutParams initParam(int x, int y, GridView gridView){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = wmType;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = x;
        params.y = y;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        gridView.setAdapter(new SplitAdapter(theApp));
        return params;
    }

    /**
     * Marks the page as split and passes count to the board. It also overwrites backgroundColor
     * with the page's color.
     */
    private void createNewDrawBoard(DrawBoard drawBoard,Page page){
        page.setSplit(true);
        drawBoard.createNew(page.getActions(), page.getBackColor(), page.getCurAction(), page.getUnderBitmap(),page.isSplit(),count);
        backgroundColor = page.getBackColor();
    }

    /**
     * All removals share one try block, so an exception from one of them skips the removals after
     * it.
     */
    public void hideScreen(){
        try {
            if (view1 != null)
                windowManager.removeView(view1);
            if (view2 != null)
                windowManager.removeView(view2);
            if (parentView != null)
                windowManager.removeView(parentView);
            if (view3 != null)
                windowManager.removeView(view3);
            if (exit != null)
                windowManager.removeView(exit);
        }catch (Exception e){
            Log.e("DonviewPrint","隐藏分屏:内" + e.toString());
        }
    }

    /**
     * Adds the split views again with their stored parameters. The single try block also means one
     * failure stops the additions after it.
     */
    public void showScreen(){
        try {
            if (parentView != null)
                windowManager.addView(parentView,wmParams);
            if (view1 != null)
                windowManager.addView(view1,wmParams2);
            if (view2 != null)
                windowManager.addView(view2,wmParams3);
            if (view3 != null)
                windowManager.addView(view3,wmParams4);
            addExitView();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DonviewPrint", "show:" + e.toString());
        }
    }

    /**
     * The main overlay is shown again first. The merge runs while the split boards can still be
     * reached. The views are then removed and set to null so later hideScreen and showScreen calls
     * skip them. Last, the tool bar is added back. drawBoard3 is read even when count is 2,
     * because it exists and is only hidden.
     */
    private void exitSplit(){
        show();
        //将分屏数据处理 计算绘制到一张图上
        combinePath(drawBoard1.getAllActions(),drawBoard2.getAllActions(),drawBoard3.getAllActions());
        //隐藏所有分屏小窗口
        hideScreen();
        //清空
        view1 = null;
        view2 = null;
        parentView = null;
        view3 = null;
        exit = null;
        //将原工具条重新添加到屏幕上
        theApp.getToolManager().addBarView();
    }

    /**
     * Rebuilds each action's path list in place, so the split boards' own actions are changed.
     * Paths whose x falls outside their strip are dropped. Second-strip paths move right by strip
     * width + 4, and third-strip paths by 2 × (width / 3) + 4. For width 1920 and count 2, a
     * second-strip path at x 100 moves to 1064. For count 3, a third-strip path at x 100 moves to
     * 1384.
     */
    private void combinePath(HashMap<Integer, Action> first, HashMap<Integer, Action> second, HashMap<Integer, Action> third){
        allActions = new HashMap<>();
        if (first != null) {
            for (Map.Entry<Integer, Action> actionEntry : first.entrySet()) {
                if (actionEntry.getValue()  != null) {
                    // A new list for each action keeps only the paths that pass the x check.
                    List<MyPath>list = new ArrayList<>();
                    if (actionEntry.getValue().getPAth() != null) {
                        for (MyPath path : actionEntry.getValue().getPAth()) {
                            //如果PATH 的X 超出此屏幕 丢弃此PATH
                            if (path.getX() > (screenWidth / count) - 3) {
                            }else {
                                list.add(path);
                            }
                        }
                        actionEntry.getValue().setPath(list);
                    }
                }
            }
            addAll(first);
        }
        if (second != null) {
            for (Map.Entry<Integer, Action> actionEntry : second.entrySet()) {
                if (actionEntry.getValue()  != null) {
                    List<MyPath>list = new ArrayList<>();
                    if (actionEntry.getValue().getPAth() != null) {
                        for (MyPath path : actionEntry.getValue().getPAth()) {
                            if (path.getX() >= (count == 2 ? screenWidth / 2:screenWidth / 3)) {
                            }else {
                                // offset moves the path's geometry, and setX moves its stored x by
                                // the same amount, so later x checks agree with where the path is
                                // drawn.
                                path.offset(4 +(count == 2 ? screenWidth / 2:screenWidth / 3), 0);
                                path.setX(path.getX() + (4 +(count == 2 ? screenWidth / 2:screenWidth / 3)));
                                list.add(path);
                            }
                        }
                        actionEntry.getValue().setPath(list);
                    }
                }
            }

            addAll(second);
        }
        if (third != null) {
            for (Map.Entry<Integer, Action> actionEntry : third.entrySet()) {
                if (actionEntry.getValue()  != null) {
                    List<MyPath>list = new ArrayList<>();
                    if (actionEntry.getValue().getPAth() != null) {
                        for (MyPath path : actionEntry.getValue().getPAth()) {
                            if (path.getX() >= (count == 2 ? screenWidth / 2:screenWidth / 3)) {
                            }else {
                                path.offset(4 + 2 * (screenWidth / 3), 0);
                                path.setX(path.getX() + 2 * (screenWidth / 3) + 4.0f);
                                list.add(path);
                            }
                        }
                        actionEntry.getValue().setPath(list);
                    }
                }
            }
            addAll(third);
        }

        //将Action进行重绘到pageManager
        redrawAllBoard();
    }

    /**
     * Each key is shifted by the map's size before the loop. For example, if allActions holds keys
     * 0 to 4, then keys 0 and 2 from the next map become 5 and 7.
     */
    private void addAll(HashMap<Integer, Action> others){
        int size = allActions.size();
        for (Map.Entry<Integer, Action> temp : others.entrySet()) {
            allActions.put(size + temp.getKey(), temp.getValue());
        }
    }

    /**
     * The merged page is marked as split, keeps count, and puts its current action at the end of
     * the merged actions. It is then handed to the page manager.
     */
    private void redrawAllBoard() {
        Page page = new Page(-1,-1);
        page.setSplit(true);
        page.setPageAction(allActions);
        page.setCount(count);
        page.setCurAction(allActions.size());
        theApp.getPageManager().addPage(page);
    }

    /**
     * There is one listener for each split toolbar, bound to that toolbar's board, adapter, grid
     * and x. Each listener builds its own pen-settings and eraser popups when it is constructed.
     */
    class  MyOnItemClickListener implements AdapterView.OnItemClickListener {

        DrawBoard drawBoard;
        SplitAdapter adapter;
        GridView gridView;
        MyPenParamsWindow penParamsWindow;
        MyEraserSizeWindow eraserSizeWindow;
        PopupWindowEx curShow;
        float x;

        MyOnItemClickListener(DrawBoard drawBoard,SplitAdapter adapter,GridView gridView,int x){
            this.drawBoard = drawBoard;
            this.adapter = adapter;
            this.gridView = gridView;
            //创建窗口
            penParamsWindow = new MyPenParamsWindow(theApp,DrawManager.this);
            penParamsWindow.create();

            eraserSizeWindow = new MyEraserSizeWindow(theApp,DrawManager.this);
            eraserSizeWindow.create();

            this.x = x;

        }

        /**
         * cacheDrawBoard is set before the event is handled, because setColor and setMyEraseSize
         * act on it.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            adapter.setSelectPosition(i);
            adapter.notifyDataSetInvalidated();
            setCacheDrawBoard(drawBoard);
            ToolButton toolButton = view.findViewById(R.id.toolButton);
            ProcessEvent(toolButton.getTarget());
        }

        /**
         * PENSETTING opens the pen window and switches the board to blue. ERASERPEN sets a
         * 40-pixel eraser and then opens its window. Any other target only closes the earlier
         * popup.
         */
        private void ProcessEvent (int target){
            // A popup of type EMPTY is already closed, so only an open one is shut.
            if (curShow != null && curShow.getType() != ConstVar.PopupWindowType.EMPTY){
                curShow.shutdown();
            }
            switch (target){
                case ConstVar.ButtonTarget.PENSETTING:{
                    //显示画笔
                    showSecondMenu(penParamsWindow);
                    penParamsWindow.changeButtonBG();
                    setColor(Color.BLUE);
                }
                break;
                case ConstVar.ButtonTarget.ERASERPEN:{
                    eraserSizeWindow.changeButtonBG();
                    setMyEraseSize(40);
                    showSecondMenu(eraserSizeWindow);
                }
                break;
                default:
                    break;
            }
        }

        /**
         * x places the popup over this strip's toolbar. Storing curShow lets the next tap close
         * it.
         */
        private void showSecondMenu(PopupWindowEx window){
            setGridView(gridView);
            curShow = window;
            // y 180 is the popup's offset above the bottom edge. x is the strip's toolbar position.
            curShow.show((int) x, 180);
        }
    }

    private void setGridView(GridView gridView){
    }

    /**
     * Returns null until a split toolbar has been tapped.
     */
    public DrawBoard getCacheDrawBoard() {
        return cacheDrawBoard;
    }

    private void setCacheDrawBoard(DrawBoard cacheDrawBoard) {
        this.cacheDrawBoard = cacheDrawBoard;
    }

    /**
     * Matches the defaults in initPen: red, width 5, text 50, solid blur, round stroke. It has no
     * CornerPathEffect.
     */
    private Paint initNyPaint(){
        myPaint = new Paint();
        myPaint.setColor(Color.RED);
        myPaint.setStrokeWidth(5);
        myPaint.setAntiAlias(true);
        myPaint.setDither(true);
        myPaint.setTextSize(50);
        myPaint.setSubpixelText(true);
        BlurMaskFilter maskFilter = new BlurMaskFilter(0.5f, BlurMaskFilter.Blur.SOLID);
        myPaint.setMaskFilter(maskFilter);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeJoin(Paint.Join.ROUND);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        return myPaint;
    }

    /**
     * Changes the board's Paint in place. The board's color is kept, and 0 becomes red, so the
     * Paint still carries a color while erasing. The board is told it is an ERASER with CURVE
     * before width and DST_OUT are set.
     */
    public void setMyEraseSize(int eraseSize){
        Paint mPen = cacheDrawBoard.getPen();
        int color = cacheDrawBoard.getPenColor();
        mPen.reset();
        mPen.setAntiAlias(true);
        mPen.setDither(true);
        color = color == 0 ? Color.RED:color;
        mPen.setColor(color);

        cacheDrawBoard.setPenParam(ConstVar.PenStatus.ERASER, ConstVar.PenShape.CURVE);
        mPen.setStrokeWidth(eraseSize);
        mPen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        BlurMaskFilter maskFilter = new BlurMaskFilter(0.5f, BlurMaskFilter.Blur.SOLID);
        mPen.setMaskFilter(maskFilter);
        mPen.setStyle(Paint.Style.STROKE);
        mPen.setStrokeJoin(Paint.Join.ROUND);
        mPen.setStrokeCap(Paint.Cap.ROUND);
        mPen.setSubpixelText(true);
        mPen.setTextSize(50f);
    }

    /**
     * Only a board that is erasing gets its Paint rebuilt, as a solid curve of fixed width 5. In
     * every case the color is stored on the board and set on the Paint.
     */
    public void setColor(int color){
        Paint mPen = cacheDrawBoard.getPen();

        if (cacheDrawBoard.getPenStatus() == ConstVar.PenStatus.ERASER) {
            mPen.reset();
            mPen.setAntiAlias(true);
            mPen.setDither(true);
            cacheDrawBoard.setPenParam(ConstVar.PenStatus.SOLID, ConstVar.PenShape.CURVE);
            mPen.setStrokeWidth(5);
            mPen.setSubpixelText(true);
            BlurMaskFilter maskFilter = new BlurMaskFilter(0.5f, BlurMaskFilter.Blur.SOLID);
            mPen.setMaskFilter(maskFilter);
            // 设置路径效果，使画笔更加流畅
            mPen.setPathEffect(new CornerPathEffect(20));
            mPen.setStyle(Paint.Style.STROKE);
            mPen.setStrokeJoin(Paint.Join.ROUND);
            mPen.setStrokeCap(Paint.Cap.ROUND);

        }
        cacheDrawBoard.setPenColor(color);

        mPen.setColor(color);
    }

    /**
     * The real display size measured in the constructor. It is not measured again after that.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
