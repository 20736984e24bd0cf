/*
 * Animates hotkey calibration on a SurfaceView by flashing two images for the current calibration
 * step, with a left or right arrow on the first image. The constructor picks eight step images by
 * device series and loads the two arrow images. surfaceCreated starts a worker thread that runs
 * run(). Every 50 ms run() advances a shared counter and calls Draw(). The loop stops when the
 * surface is destroyed or the device's TASK parameter is no longer 3.
 */
package com.belvodex.board.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.device.Device;

public class DrawHotKeyView extends SurfaceView implements SurfaceHolder.Callback, Runnable,
		ViewStatus {
	private final Paint paint = new Paint();
	SurfaceHolder mSurfaceHolder = null;
	/**
	 * Written by the surface callbacks on the UI thread and read by the worker loop, so volatile
	 * makes the stop request visible there.
	 */
	private volatile boolean mbloop;// while played
	private Canvas canvas;

	private Device dev;
	/**
	 * Frame counter that cycles through 0..39; Draw shows frame 0 of a pair for 0..20 and frame 1
	 * for 21..39.
	 */
	private int times;
	/**
	 * Rows are the four hotkey images (index (CURSTEP-1)%4); columns are the two frames of each.
	 */
	private Bitmap[][] hotkeySample;
	private int screenWidth, screenHeight;
	private Activity activity;
	private int sleepTime;
	private Bitmap left;
	private Bitmap right;

	/**
	 * Taken from the right arrow and used to place both arrows, so the two arrow images are
	 * expected to share one size.
	 */
	private int oriWidth;
	private int oriHeight;

	public DrawHotKeyView(Context context) {
		super(context);
		try {
			// The context must be a CalibrationActivity; any failure in this block is only logged,
			// leaving the later fields unset.
			this.activity = (CalibrationActivity) context;
			this.dev =  ((DonviewApp) activity
								.getApplication()).getCurDevice(); 
			// 获取mSurfaceHolder对象
			mSurfaceHolder = getHolder();
			// 注册监听方法
			mSurfaceHolder.addCallback(this);
			// 拿焦点，保持常亮
			setFocusable(true);// 可获取焦点
			setKeepScreenOn(true);// 保持屏幕常亮

			paint.setTextSize(18);
			Resources resources = getResources();

			DisplayMetrics dm = context.getApplicationContext().getResources()
					.getDisplayMetrics();
			screenWidth = dm.widthPixels; // 获取屏幕的宽度
			screenHeight = dm.heightPixels; // 获取屏幕的高度

			hotkeySample = new Bitmap[4][2];

			// Series 'H' and 'R' use the h* images; any other series uses the i* set.
			if (dev.getSeries() == 'H' || dev.getSeries() == 'R') {
				hotkeySample[0][0] = BitmapFactory.decodeResource(resources,
						R.drawable.h1a);
				hotkeySample[0][1] = BitmapFactory.decodeResource(resources,
						R.drawable.h1b);
				hotkeySample[1][0] = BitmapFactory.decodeResource(resources,
						R.drawable.h6a);
				hotkeySample[1][1] = BitmapFactory.decodeResource(resources,
						R.drawable.h6b);
				hotkeySample[2][0] = BitmapFactory.decodeResource(resources,
						R.drawable.h13a);
				hotkeySample[2][1] = BitmapFactory.decodeResource(resources,
						R.drawable.h13b);
				hotkeySample[3][0] = BitmapFactory.decodeResource(resources,
						R.drawable.h18a);
				hotkeySample[3][1] = BitmapFactory.decodeResource(resources,
						R.drawable.h18b);
			} else {
				hotkeySample[0][0] = BitmapFactory.decodeResource(resources,
						R.drawable.i1a);
				hotkeySample[0][1] = BitmapFactory.decodeResource(resources,
						R.drawable.i1b);
				hotkeySample[1][0] = BitmapFactory.decodeResource(resources,
						R.drawable.i6a);
				hotkeySample[1][1] = BitmapFactory.decodeResource(resources,
						R.drawable.i6b);
				hotkeySample[2][0] = BitmapFactory.decodeResource(resources,
						R.drawable.i13a);
				hotkeySample[2][1] = BitmapFactory.decodeResource(resources,
						R.drawable.i13b);
				hotkeySample[3][0] = BitmapFactory.decodeResource(resources,
						R.drawable.i18a);
				hotkeySample[3][1] = BitmapFactory.decodeResource(resources,
						R.drawable.i18b);
			}
			Bitmap bit = BitmapFactory.decodeResource(resources,
					R.drawable.left);
			left = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), null, true);
			bit = BitmapFactory.decodeResource(resources, R.drawable.right);
			right = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), null, true);

			oriWidth = right.getWidth();
			oriHeight = right.getHeight();

			// Overwritten to 50 on the first pass of run(), so this value is never slept on.
			sleepTime = 1000;

			paint.setAntiAlias(true);// 开启抗锯齿
			paint.setStyle(Paint.Style.FILL);// 填充样式
		} catch (Exception ex) {
			LogUtils.write("DrawHotKeyView", ex.toString());
		}
	}

	/**
	 * 绘图
	 */
	private void Draw() {

		// Locking fails and returns null while the surface is not ready; the frame is then
		// skipped.
		canvas = mSurfaceHolder.lockCanvas();
		if (mSurfaceHolder == null || canvas == null) {
			return;
		}
		// Clears the whole frame to an opaque fill so the previous image and arrow don't show
		// through.
		canvas.drawColor(0xff708090);

		// 参数1为热键编号
		if (dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP) <= 8) {
			if(times <= 20)
			{
				// Centered on screen: for a 1920-wide screen and a 400-wide image, x =
				// (1920-400)/2 = 760. Example: CURSTEP 6 gives row (6-1)%4 = 1.
				canvas.drawBitmap(hotkeySample[(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)-1)%4][0],
						(screenWidth  - hotkeySample[(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)-1)%4][0].getWidth())/2,
						(screenHeight  - hotkeySample[(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)-1)%4][0].getHeight())/2, paint);
				// Steps 1..4 show the left arrow 50 px from the left edge; steps 5..8 show the
				// right arrow 50 px from the right edge.
				if(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP) <=4)
			    	canvas.drawBitmap(left, 50, (screenHeight - oriHeight)/ 2, paint);	
		        else
		           	canvas.drawBitmap(right, screenWidth - oriWidth - 50, (screenHeight - oriHeight)/ 2, paint);
			}
			else
			{
				canvas.drawBitmap(hotkeySample[(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)-1)%4][1],
						(screenWidth  - hotkeySample[(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)-1)%4][1].getWidth())/2,
						(screenHeight  - hotkeySample[(dev.getDeviceParams(ConstVar.DeiviceParams.CURSTEP)-1)%4][1].getHeight())/2, paint);
			}
		}
		// Must pair with lockCanvas on every non-null canvas or the surface stays locked.
		mSurfaceHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void run() {
		while (mbloop) {
			// 参数0为校准状态，3为热键校准步骤
			if (dev.getDeviceParams(ConstVar.DeiviceParams.TASK) == 3) {
				// draw start
				try {
					sleepTime = 50;
					Thread.sleep(sleepTime);
				} catch (Exception e) {

				}
				// Counter update and drawing share the holder's monitor so only one thread draws
				// at a time. From 39 the increment reaches 40 and wraps to 0, so a full cycle is
				// 40 frames (about 2 s).
				synchronized (mSurfaceHolder) {
					times++;
					if (times >= 40)
						times = 0;
					Draw();
				}
			} else {
				// Ends the loop as soon as the device leaves calibration task 3; a new
				// surfaceCreated is needed to restart it.
				mbloop = false;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surface creation starts a fresh worker thread that runs until mbloop is cleared.
		mbloop = true;
		new Thread(this).start();// 启动一个线程
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbloop = false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

}
