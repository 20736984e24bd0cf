/*
 * Renders a touch-calibration target on a SurfaceView from a background thread, and reads all of
 * its state from the current Device. surfaceCreated starts run on a new thread. run polls about
 * every 50 ms. On each pass, while holding the SurfaceHolder's monitor, it refreshes the real
 * screen size, asks getCircle for the target centre and calls Draw. getCircle turns the device's
 * step count, current step, pen status and progress counters into pixel coordinates on a grid
 * inset by OFFSET from each edge. Draw paints the ring, the progress wedge and the crosshair at
 * that point. The loop ends when surfaceDestroyed clears mbloop or when the device's TASK value
 * stops being 2.
 */
package com.belvodex.board.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.device.Device;

/**
 * The same object receives the surface callbacks and also serves as the render thread's Runnable
 * body. The ViewStatus hooks are implemented but contain no code.
 */
public class DrawCalibrationView extends SurfaceView implements SurfaceHolder.Callback, Runnable, ViewStatus {
    /**
     * One Paint is shared by every draw call in a frame. Each step sets its own colour and often
     * its stroke width before drawing, so the order of the setARGB calls in Draw decides how each
     * shape looks.
     */
    private final Paint	paint = new Paint();
    /**
     * Written by surfaceCreated and surfaceDestroyed and by run when TASK changes, and read by the
     * render thread on every pass. Marking it volatile makes those writes visible across threads
     * without a lock.
     */
    private volatile boolean mbloop;
    /**
     * Obtained once in the constructor. It is also the monitor that run holds around each frame.
     */
    SurfaceHolder mSurfaceHolder =null;
    /**
     * Holds the canvas locked at the start of Draw so the finally block can post it. It stays null
     * when lockCanvas returned nothing, and then nothing is posted.
     */
    private Canvas canvas;
    /**
     * Fetched from the application once, at construction, so this view keeps reading whichever
     * device was current at that moment.
     */
    private Device dev;
    private Activity activity;
    /**
     * Refreshed from the display's real metrics on every pass of run, before getCircle and Draw
     * use it. The grid therefore follows rotation and spans the whole display, not only the
     * window's usable area.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The last CURSTEP value that run saw. Because it starts at 1, a session that begins on step 1
     * does not trigger the setDeviceParams call in run.
     */
    private int old;
    /**
     * Centre of the target, in pixels. getCircle writes it as a side effect and Draw reads it.
     * When getCircle matches no branch, the value from the previous frame carries over.
     */
    private int x;
    private int y;
    /**
     * Set to 1000 in the constructor, but run overwrites it with 50 before its first sleep. The
     * loop therefore paces itself at about 50 ms plus drawing time.
     */
    private int sleepTime;
    /**
     * Blink counter for pen status 0, cycling from 0 to 31. Values below 16 paint the short ticks
     * black; the rest paint them in the background grey, which makes them vanish against the inner
     * disc.
     */
    private int changepen = 0;

    /**
     * Casts the context to CalibrationActivity, so building this view from any other context
     * throws ClassCastException. Registering itself as the holder callback is what later lets
     * surfaceCreated start the drawing thread.
     */
    public DrawCalibrationView(Context context) {
        super(context);
        this.activity = (CalibrationActivity)context;
        this.dev = ((DonviewApp)this.activity.getApplication()).getCurDevice();
        this.mSurfaceHolder = this.getHolder();
        this.mSurfaceHolder.addCallback(this);
        this.setFocusable(true);
        this.setKeepScreenOn(true);

        this.old = 1;
        this.sleepTime = 1000;
        // Anti-aliasing and FILL style affect the circles and the arc. Canvas.drawLine ignores the
        // style and uses only the stroke width.
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Paints one frame at the current x and y. Pen status 3 gives only the plain background. Any
     * other status draws an outer ring, an optional progress wedge, an inner disc, four green
     * arms, four short ticks, a green centre cross and the app name. Every exception is swallowed,
     * so a failed frame does not end the render loop.
     */
    private void Draw() {
        try {
            // lockCanvas can return null while the surface is unavailable. The check below then
            // skips all drawing, and the finally block posts nothing.
            this.canvas = this.mSurfaceHolder.lockCanvas();
            if (this.mSurfaceHolder != null && canvas != null) {
                //背景色
                canvas.drawColor(0xff708090);
                // Pen status 3 leaves only the background, so the target disappears. PENSTATUS is
                // read again several times in this frame, so its value can change partway through
                // a frame.
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) != 3) {
                    // The ring defaults to green (0, 250, 0); only status 1 turns it near-white
                    // (255, 250, 250). font_width and font_height serve only to place the caption
                    // text.
                    int circleRed=0,circleBlue=0,circleGreen = 250,font_width=50,font_height=50;
                    switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS)) {
                        case 1:
                            circleRed = 255; circleBlue = 250;
                            break;
                    }
                    this.paint.setARGB(255, circleRed, circleGreen, circleBlue);
                    this.paint.setStrokeWidth(1);
                    // Outer disc of radius 20. The radius-10 disc drawn later in background grey
                    // covers its middle, leaving a visible band 10 pixels wide.
                    canvas.drawCircle(this.x, this.y, 20, this.paint);
                    // Only status 1 overlays the pie wedge showing how far collection has
                    // progressed at this point.
                    if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 1) {
                        this.paint.setARGB(255, 250, 128, 10);
                        RectF rectF = new RectF(this.x - 20, this.y - 20, this.x + 20 ,this.y + 20);
                        // Android measures angles clockwise from 3 o'clock, so 270 starts the
                        // wedge at 12 o'clock. The sweep is COLLECTCOUNT * 360 / OKPOINTS in
                        // integer arithmetic: 3 of 12 points gives 90 degrees, filling the
                        // top-right quarter. An OKPOINTS of 0 throws ArithmeticException, which
                        // the outer catch absorbs, so the rest of that frame is skipped but the
                        // canvas is still posted.
                        canvas.drawArc(rectF, 270, (this.dev.getDeviceParams(ConstVar.DeiviceParams.COLLECTCOUNT) * 360) / this.dev.getDeviceParams(ConstVar.DeiviceParams.OKPOINTS), true , this.paint);
                    }
                    // Background grey. These values also colour the short ticks unless the status
                    // 0 blink turns them black for this frame.
                    int red = 112, green = 128, blue = 144;
                    this.paint.setARGB(255, red, green, blue);
                    // The inner disc hides the centre of the outer disc and of the wedge, so the
                    // progress shows only as a band between radius 10 and 20.
                    canvas.drawCircle(this.x, this.y, 10, this.paint);
                    // A width of 3 applies to every line below; the circles above were drawn with
                    // width 1.
                    this.paint.setStrokeWidth(3);
                    //状态0时内圈十字线闪烁
                    if(this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 0)
                    {
                        // Only status 0 blinks. Below 16 the ticks go black for this frame and the
                        // counter climbs. From 16 to 31 they keep the grey, and the counter wraps
                        // to 0 on reaching 32. At roughly 50 ms per pass, each half lasts about
                        // 0.8 s.
                        if(this.changepen < 16)
                        {
                            red = green = blue = 0;
                        }
                        if(this.changepen < 16)
                        {
                            this.changepen++;
                        } else {
                            // The increment happens before the test, so the counter hits 32
                            // exactly once per cycle and never goes higher.
                            this.changepen++;
                            if(this.changepen == 32) {
                                this.changepen = 0;
                            }
                        }
                    }
                    // Each long arm runs from OFFSET - 12 to 24 pixels away from the centre on its
                    // axis. With OFFSET 60, the left arm spans x - 48 to x - 24. An OFFSET of 36
                    // makes its two ends meet at 24 pixels, so the arm has no length.
                    int offset=this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                    this.paint.setARGB(255, 0, 255, 0);
                    // Points are given from the outer end inward. The left and top arms subtract
                    // from the centre, while the right and bottom arms add to it.
                    canvas.drawLine(this.x - offset + 12, this.y, this.x - 24, this.y, this.paint);
                    canvas.drawLine(this.x, this.y - offset + 12, this.x, this.y - 24, this.paint);
                    canvas.drawLine(this.x + offset - 12, this.y, this.x + 24, this.y, this.paint);
                    canvas.drawLine(this.x, this.y + offset - 12, this.x, this.y + 24, this.paint);

                    this.paint.setARGB(255, red, green, blue);
                    // Short ticks from 8 to 14 pixels out from the centre, inside the ring, in the
                    // blink colour chosen above.
                    canvas.drawLine(this.x - 14, this.y, this.x - 8, this.y, this.paint);
                    canvas.drawLine(this.x, this.y - 14, this.x, this.y - 8, this.paint);
                    canvas.drawLine(this.x + 14, this.y, this.x + 8, this.y, this.paint);
                    canvas.drawLine(this.x, this.y + 14, this.x, this.y + 8, this.paint);

                    this.paint.setARGB(255, 0, 255, 0);
                    // Green centre cross, 12 pixels across. It is drawn after the inner disc and
                    // ticks, so it stays on top of them.
                    canvas.drawLine(this.x - 6, this.y, this.x + 6, this.y, this.paint);
                    canvas.drawLine(this.x, this.y - 6, this.x, this.y + 6, this.paint);
                    this.paint.setARGB(255, 140, 155, 166);
                    this.paint.setTextSize(50);
                    // The baseline of the app-name caption sits 450 pixels from the right edge and
                    // 200 from the bottom. Both offsets come from the 50-pixel constants, so the
                    // caption position and its text size of 50 do not scale with screen density.
                    canvas.drawText(this.getResources().getString(R.string.app_name), this.screenWidth - font_width*9, this.screenHeight - font_height*4, this.paint);
                }
        }}catch (Exception e) {
        } finally {
            // A frame that throws after the lock still posts the canvas, so the next lock succeeds.
            if (canvas != null) {
                this.mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


    /**
     * Nothing is needed here: run re-reads the real display metrics on every pass, so a size
     * change shows up on the next frame.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int pixelFormat, int width, int height){
        return;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Only clears the flag. The render thread sees it at its next loop check, which can come
        // after the current frame has finished.
        this.mbloop = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The flag is set before the thread starts, so the first check in run passes. Each time
        // the surface is created, a new thread running this object's run is started.
        this.mbloop = true;
        (new Thread(this)).start();
    }

    /**
     * The three ViewStatus hooks are empty. Drawing is governed only by the surface callbacks and
     * by the device's TASK value.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Render loop. It checks TASK, sleeps, then, under the holder's monitor, tells the device
     * about any step change, refreshes the screen size, recomputes the target and draws one frame.
     */
    @Override
    public void run() {
        while(this.mbloop) {
            //设备离开校准状态时结束绘制
            if (this.dev.getDeviceParams(ConstVar.DeiviceParams.TASK) != 2) {
                // A TASK value other than 2 ends the thread and clears mbloop. Drawing does not
                // resume until another surfaceCreated starts a new thread.
                this.mbloop = false;
                return;
            }

            try {
                this.sleepTime = 50;
                // An InterruptedException here is swallowed, and the loop goes straight on to draw
                // the frame.
                Thread.sleep(sleepTime);
            } catch (Exception e) {
            }

            try {
                // Holding the holder's monitor stops frames from this thread interleaving with any
                // other code that synchronizes on the same holder. Any exception in the block is
                // swallowed and the loop continues.
                synchronized(this.mSurfaceHolder) {
                    // Runs once per change of CURSTEP: the device gets setDeviceParams(15) before
                    // old is updated. A repeated CURSTEP value triggers nothing.
                    if (old != this.dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)) {
                        this.dev.setDeviceParams(15);
                        old = this.dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP);
                    }

                    WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    // getRealMetrics reports the full display, including the areas behind system
                    // bars, so the grid spans the whole display rather than only the app window.
                    display.getRealMetrics(dm);

                    this.screenWidth = dm.widthPixels;
                    this.screenHeight = dm.heightPixels;
                    // getCircle sets both x and y on each call and returns one of them, so calling
                    // it twice recomputes the position twice. Each call reads the device again, so
                    // x and y can come from readings taken a moment apart.
                    this.x = this.getCircle(0);
                    this.y = this.getCircle(1);
                    Draw();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Works out the target centre for the current step and stores it in x and y. It returns x for
     * type 0, y for type 1 and 0 for anything else. The points lie on a grid inset by OFFSET from
     * each edge and are visited column by column: down the first column, up the next, and so on.
     * Pen status 2 animates the target from the previous point toward this one by TIMES / ALLTIMES
     * of a grid gap, clamped at the destination. Any other status places it straight on the
     * destination.
     */
    private int getCircle(int type) {
        // retx and rety hold the pixel gap between neighbouring grid columns and between
        // neighbouring rows.
        int retx = 0;
        int rety = 0;
        //校准点之间的间距
        switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
            // Nine points form a 3x3 grid with two gaps per axis. On 1920x1080 with OFFSET 60,
            // retx = (1920 - 120) / 2 = 900 and rety = 480, giving columns at 60, 960 and 1860 and
            // rows at 60, 540 and 1020.
            case 9:
                retx = (this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) * 2) / 2;
                rety = (this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) * 2) / 2;
                break;
            // Sixteen points form a 4x4 grid with three gaps per axis. The same screen gives retx
            // 600 and rety 320, with columns at 60, 660, 1260 and 1860 and rows at 60, 380, 700
            // and 1020.
            case 16:
                retx = (this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) * 2) / 3;
                rety = (this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) * 2) / 3;
                break;
            // Any other count, such as 4 or 5, uses a single gap spanning the whole inset width
            // and height, so the points sit on the inset corners.
            default:
                retx = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) * 2;
                rety = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) * 2;
                break;
        }

        // Each case sets the destination for that step, and branches on ALLSTEP where the layouts
        // differ. If a step has no branch for the current ALLSTEP, x and y keep their values from
        // the previous frame.
        switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)) {
            case 1:	//左上
                // Step 1 is the top-left inset corner in every layout, with no animation.
                this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                break;
            case 2:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    case 5:
                    case 4:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        // Animated move down the left edge. The per-TIMES step is rety / ALLTIMES
                        // in integer division: rety 960 with ALLTIMES 3 gives 320, so TIMES 2 puts
                        // y at 60 + 640 = 700. Once y reaches the bottom inset, or TIMES reaches
                        // ALLTIMES, y snaps to height - OFFSET.
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                    // In the 3x3 layout, step 2 is one row down the first column: y moves from
                    // OFFSET to OFFSET + rety, which is 540 in the example grid.
                    case 9:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                        }
                        break;
                    // The 4x4 layout makes the same one-row move, ending at OFFSET + rety, which
                    // is 380 in the example grid.
                    case 16:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                        }
                        break;
                }
                break;
            case 3:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    case 5:
                    case 4:
                        // The corner layouts reach the bottom-right corner on step 3 by sliding
                        // right along the bottom edge, with y fixed at height - OFFSET.
                        this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.x >= this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                    // The 3x3 layout continues down the first column, moving from the middle row
                    // to the bottom row.
                    case 9:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                    // The 4x4 layout continues down the first column to the third row, OFFSET + 2
                    // * rety, which is 700 in the example grid.
                    case 16:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                        }
                        break;
                }
                break;
            case 4:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    case 4:
                    case 5:
                        // Step 4 of the corner layouts climbs the right edge to the top-right
                        // corner. The offset is subtracted here, so y shrinks and the clamp tests
                        // <= OFFSET.
                        this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                    case 9:
                        // 3x3 step 4 moves x right from OFFSET to OFFSET + retx along the bottom
                        // row, which the y assignment after this block fixes.
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.x > this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                            }
                        } else {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        }

                        this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        break;
                    case 16:
                        // 4x4 step 4 finishes the first column at the bottom row, height - OFFSET.
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2 + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                }
                break;
            case 5:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    // Five-point step 5 moves diagonally from the top-right corner toward the
                    // screen centre, with each axis clamped on its own at half the screen size.
                    // With 1920x1080, OFFSET 60 and ALLTIMES 4, one TIMES shifts x left by 450 and
                    // y down by 240, reaching (960, 540) at TIMES 2.
                    case 5:
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) - (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.x <= this.screenWidth / 2
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.x = this.screenWidth / 2;
                            }

                            if (this.y >= this.screenHeight / 2
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.screenHeight / 2;
                            }
                        } else {
                            this.x = this.screenWidth / 2;
                            this.y = this.screenHeight / 2;
                        }
                    // Case 5 has no break and continues into default, which only breaks.
                    // Four-point sessions have no step 5 branch and keep the previous position.
                    default:
                        break;
                    case 9:
                        // 3x3 step 5 starts up the middle column, moving from the bottom row to
                        // the centre row at OFFSET + rety.
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                        }
                        break;
                    case 16:
                        // 4x4 step 5 moves along the bottom row, from the first column to the
                        // second at OFFSET + retx.
                        this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.x >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                            }
                        } else {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        }
                        break;
                }
                break;
            case 6:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    // 3x3 step 6 finishes the middle column by climbing from the centre row to the
                    // top row.
                    case 9:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                    case 16:
                        // 4x4 step 6 climbs the second column from the bottom row to the third
                        // row. Steps 7 and 8 carry on up the same column to the top.
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                        }
                        break;
                }
                break;
            case 7:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    case 9:
                        // 3x3 step 7 moves along the top row from the middle column to the right
                        // edge, width - OFFSET.
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx + (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.x >= this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }

                        this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        break;
                    case 16:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2 - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                        }
                        break;
                }
                break;
            case 8:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    // 3x3 step 8 starts down the last column, moving from the top row to the
                    // centre row.
                    case 9:
                        this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                        }
                        break;
                    case 16:
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx;
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            // 4x4 step 8 ends the second column at the top row, so the next step
                            // starts from there.
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                }
                break;
            case 9:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    case 9:
                        // 3x3 step 9 finishes at the bottom-right corner, which completes the
                        // serpentine path.
                        this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                            }
                        } else {
                            this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        }
                        break;
                    case 16:
                        // 4x4 step 9 moves along the top row from the second column to the third
                        // at OFFSET + 2 * retx.
                        this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx + (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.x >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2;
                            }
                        } else {
                            this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2;
                        }
                        break;
                }
                break;
            case 10:
                switch (this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLSTEP)) {
                    case 16:
                        // 4x4 step 10 starts down the third column, moving from the top row to the
                        // second row.
                        this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2;
                        if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                            if (this.y >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                                    || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                                this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                            }
                        } else {
                            this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                        }
                }
                break;
            case 11:
                // Steps 11 to 16 have no ALLSTEP switch and use the gaps set by whatever ALLSTEP
                // is current. In a 4x4 session they finish the third column downward, cross the
                // bottom row to the fourth column, then climb it back to the top-right corner.
                this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2;
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                    if (this.y >= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2
                            || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                        this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                    }
                } else {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                }
                break;
            case 12:
                this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2;
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2 + (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                    if (this.y >= this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                            || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                        this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                    }
                } else {
                    this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                }
                break;
            case 13:
                this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                    // Step 13 slides along the bottom row from the third column to the right edge.
                    this.x = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + retx * 2 + (int) ((float) (retx / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                    if (this.x >= this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                            || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                        this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                    }
                } else {
                    this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                }
                break;
            case 14:
                this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                    // Steps 14 to 16 climb the right edge one row each: from the bottom row to the
                    // third, then the second, then the top.
                    this.y = this.screenHeight - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                    if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2
                            || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                        this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                    }
                } else {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2;
                }
                break;
            case 15:
                this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety * 2 - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                    if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety
                            || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                        this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                    }
                } else {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety;
                }
                break;
            case 16:
                this.x = this.screenWidth - this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                if (this.dev.getDeviceParams(ConstVar.DeiviceParams.PENSTATUS) == 2) {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET) + rety - (int) ((float) (rety / this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) * this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES));
                    if (this.y <= this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET)
                            || this.dev.getDeviceParams(ConstVar.DeiviceParams.TIMES) >= this.dev.getDeviceParams(ConstVar.DeiviceParams.ALLTIMES)) {
                        this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                    }
                } else {
                    this.y = this.dev.getDeviceParams(ConstVar.DeiviceParams.OFFSET);
                }
        }

        // type only chooses which coordinate to return; both have already been stored in the
        // fields above.
        if (type == 0) {
            return this.x;
        } else {
            return type == 1 ? this.y : 0;
        }
    }
}
