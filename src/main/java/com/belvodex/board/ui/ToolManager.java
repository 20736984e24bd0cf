/*
 * Builds a floating toolbar for the drawing board and runs it as overlay windows added straight to
 * the WindowManager. The toolbar is either an expanded list of tool buttons or a draggable ball,
 * and both share one layout, so they keep the same screen position. Each list click goes through
 * ProcessEvent: it closes any open popup, expands the ball if needed, then calls DrawManager or
 * PageManager, or opens a popup placed beside the bar from the anchor sx/sy. The expected order is
 * constructor, setRelevance, afterRelevance (which builds the popups), and finally exit. A handler
 * adds and removes a separate progress overlay.
 */
package com.belvodex.board.ui;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belvodex.board.R;
import com.belvodex.board.core.Config;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.Manager;
import com.belvodex.board.core.PageManager;
import com.belvodex.board.core.ToolListButtonAdapter;
import com.belvodex.board.core.draw.DrawManager;
import com.belvodex.board.device.HIRDevice;
import com.belvodex.board.ui.PopupWindow.BackgroundWindow;
import com.belvodex.board.ui.PopupWindow.CalStyleWindow;
import com.belvodex.board.ui.PopupWindow.ColorPickerWindow;
import com.belvodex.board.ui.PopupWindow.EraserSizeWindow;
import com.belvodex.board.ui.PopupWindow.FileBrowserWindow;
import com.belvodex.board.ui.PopupWindow.HotkeySettingsWindow;
import com.belvodex.board.ui.PopupWindow.PageBrowserWindow;
import com.belvodex.board.ui.PopupWindow.PageOperationWindow;
import com.belvodex.board.ui.PopupWindow.PenParamsWindow;
import com.belvodex.board.ui.PopupWindow.PopupWindowEx;
import com.belvodex.board.ui.PopupWindow.ShapeWindow;
import com.belvodex.board.ui.PopupWindow.SoftwareSettingsWindow;
import com.belvodex.board.ui.PopupWindow.SplitScreenWindow;
import com.belvodex.board.ui.PopupWindow.TextSizewWindow;
import com.belvodex.board.ui.PopupWindow.ToolListButtonSettingsWindow;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToolManager implements Manager {
	
	/**
	 * System window service that every overlay in this class is added to, moved with, and removed
	 * from.
	 */
	private WindowManager windowManager;
	/**
	 * Layout shared by ballView and barView; its x/y is the toolbar's screen position, so a drag
	 * of either form moves both. Its width switches between toolEleWidth for the bar and
	 * WRAP_CONTENT for the ball.
	 */
	private WindowManager.LayoutParams wmParams;
	private WindowManager.LayoutParams wmParams2;//加载提示信息
	/**
	 * Overlay window type picked by SDK level: TYPE_APPLICATION_OVERLAY from Android O on,
	 * TYPE_PHONE before. The size selector window reuses it.
	 */
	private int wmType;
	private DonviewApp theApp;
	DrawManager drawManager;
	PageManager pageManager;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Collapsed form of the toolbar; isBall tells whether it or barView is the one attached.
	 */
	View ballView;
	View barView;
	private View messageView;
	ImageView up;
	ImageView down;
	/**
	 * Guard set while addView or viewChange swap windows; nested calls return early and removeView
	 * waits for it to clear.
	 */
	boolean isViewChanging;
	ToolListButtonAdapter buttonAdapter;
	Button ball;
	private boolean isShow=false;//加载提示信息是否显示
	
	/**
	 * message提示信息
	 */
	@SuppressLint("HandlerLeak")
    private MyHandler  myHandler = new MyHandler(this);
    /**
     * Handles the progress overlay: message 1 adds it and message 0 removes it. The ToolManager is
     * read through getTarget, and a null result is ignored.
     */
    private static class MyHandler extends BaseHandler<ToolManager> {
        MyHandler(ToolManager manager) {
            super(manager);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ToolManager manager = getTarget();
            if (manager == null) return;
            switch(msg.what)
            {
              case 0:
            	  try{
                	  // isShow is cleared before the removal, so a removeView that throws still
                	  // leaves the flag false.
                	  manager.isShow=false;
                	  manager.windowManager.removeView(manager.messageView);
                      }catch(Exception e)
                      {
                          e.printStackTrace();
                          Log.e("MyPrintView","e="+e.getMessage());
                      }
            	break;
            	case 1:
            		// While the overlay is shown a second show keeps it, so message 0 can remove it.
            		if (manager.isShow) break;
            		// The overlay is centred, sized to its content, and made not focusable, so it
            		// does not take key input from other windows.
            		manager.wmParams2 = new WindowManager.LayoutParams();
            		manager.wmParams2.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            		manager.wmParams2.screenOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            		manager.wmParams2.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
            		manager.wmParams2.gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;   
            		manager.wmParams2.x = 0;
            		manager.wmParams2.y = 0;
            	        //设置悬浮窗口长宽数据  
            		manager.wmParams2.width =  WindowManager.LayoutParams.WRAP_CONTENT;
            		manager.wmParams2.height = WindowManager.LayoutParams.WRAP_CONTENT;
            		manager.wmParams2.format = PixelFormat.RGBA_8888;
            		// A fresh view is inflated for each show; messageView then points at it, so
            		// message 0 and viewChange remove this same instance.
            		manager.messageView = LayoutInflater.from(manager.theApp).inflate(R.layout.activity_progress, null); 
                     //窗口实现  
                      try{
                    	  // The flag is set before addView, so it stays true even when addView
                    	  // throws.
                    	  manager.isShow=true;
                    	  manager.windowManager.addView(manager.messageView, manager.wmParams2);
                      }catch(Exception e)
                      {
                          e.printStackTrace();
                          Log.e("MyPrintView","e="+e.getMessage());
                      }
                      break;
            }
            
			
        }
    }
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams", "CutPasteId" })
	public ToolManager(Context context) {
		try {
			// The application context must be a DonviewApp. Any exception in this constructor is
			// only logged, so fields set after the failing step stay null.
			theApp=(DonviewApp)context.getApplicationContext();
			DisplayMetrics dm = theApp.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight=dm.heightPixels;
			
			// Starts expanded (not a ball), with no drag in progress and nothing selected.
			isBall=false;
			isMoving=false;
			startY=0;
			startX=0;
			lastSelectId=-1;
			
			wmType=Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
			windowManager=(WindowManager)theApp.getSystemService(Context.WINDOW_SERVICE);
			wmParams=new WindowManager.LayoutParams();
			wmParams.type=wmType;
			wmParams.screenOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// With top-left gravity, x and y are plain offsets from the screen's top-left corner,
			// which the drag handlers add deltas to.
			wmParams.gravity=Gravity.LEFT|Gravity.TOP;
			wmParams.x=0;
			wmParams.y=0;
			wmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.format = PixelFormat.RGBA_8888;
			
			ballView=LayoutInflater.from(theApp).inflate(R.layout.ball, null);
			ball=(Button) ballView.findViewById(R.id.toolButton);
			// The "German" version uses its own ball background.
			if (theApp.Version().equalsIgnoreCase("German")) {
				ball.setBackgroundResource(R.drawable.digitale);
			}
			drawManager=theApp.getDrawManager();
			// A click expands the ball back into the bar, then calls reboot on the current device
			// if one is connected.
			ball.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					viewChange(false);
					if (theApp.getCurDevice()!=null) {
						theApp.getCurDevice().reboot();
					}
				}
			});
			// Drags the ball once the pointer has moved more than 20 px on either axis. Returning
			// isMoving consumes the event, which keeps a drag from also counting as a click.
			// Example: press at (100,100) and move to (115,110), and nothing moves; at (125,100)
			// dx is 25, so x grows by 25 and the start point resets to 125.
			ball.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try
					{
						switch(event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							isMoving=false;
							startX=event.getRawX();
							startY=event.getRawY();
							break;
							case MotionEvent.ACTION_MOVE:
								if(!isMoving)
								{
									if(Math.abs(event.getRawX()-startX)>20||
											Math.abs(event.getRawY()-startY)>20)
									{
										isMoving=true;
										// The first step moves by the full distance travelled,
										// slop included, so the ball lands under the finger.
										wmParams.x+=(int)(event.getRawX()-startX);
										wmParams.y+=(int)(event.getRawY()-startY);
										windowManager.updateViewLayout(ballView, wmParams);
										startX=event.getRawX();
										startY=event.getRawY();
									}
								}
								else
								{
									wmParams.x+=(int)(event.getRawX()-startX);
									wmParams.y+=(int)(event.getRawY()-startY);
									windowManager.updateViewLayout(ballView, wmParams);
									startX=event.getRawX();
									startY=event.getRawY();
								}
							break;
						}
					}
					catch(Exception e)
					{
						 LogUtils.write("ball cliced", e.toString());
					}
					return isMoving;
				}
			});
			barView = LayoutInflater.from(theApp).inflate(R.layout.menu, null);
			buttonPanel = (ListView) barView.findViewById(R.id.buttonList);

			up = (ImageView) barView.findViewById(R.id.iv_up);
			down = (ImageView) barView.findViewById(R.id.iv_down);
			buttonAdapter = new ToolListButtonAdapter(context);
			buttonPanel.setAdapter(buttonAdapter);

			// Measures row 0 with no size limits to get one row's height (plus divider) and width.
			// The height is the drag band and the fold offset; the width is the bar width. The
			// adapter needs at least one row here.
			View item = buttonAdapter.getView(0, null, buttonPanel);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			toolEleHeight = item.getMeasuredHeight() + buttonPanel.getDividerHeight();
			toolEleWidth = item.getMeasuredWidth();

			// Only the CHANGE button reacts to a long click. It asks for confirmation, then clears
			// the saved tool targets and rebuilds the list through updateView.
			buttonPanel.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					ToolButton b = (ToolButton) view.findViewById(R.id.toolButton);
					if (b.getTarget() == ConstVar.ButtonTarget.CHANGE) {
						AlertDialog.Builder builder = new AlertDialog.Builder(theApp);
						builder.setTitle(R.string.warming).setMessage(R.string.resettoollist);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Config(theApp).saveToolTartget(null);
								updateView();
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog dlg = builder.create();
						// The dialog is built on the application context, so it needs an overlay
						// window type before show, or it cannot be displayed.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
						else
							dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 一定要设置window类型是WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
						dlg.show();
						return true;
					}
					return false;
				}
			});
			buttonPanel.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// While the progress overlay is shown, only rows 0 and 1 respond to clicks.
					if(position>1&&isShow){
						return;
					}
					buttonAdapter.setSelectPosition(position);
					buttonAdapter.notifyDataSetInvalidated();																																		

					ToolButton b = (ToolButton) view.findViewById(R.id.toolButton);
					// Anchor for popups: the bar's left edge and the clicked row's top on screen.
					// Example: y=100, row height 60, position 4, first visible 2, so sy = 100 +
					// 60*2 = 220.
					sx = wmParams.x;
					sy = wmParams.y + view.getHeight() * (position - buttonPanel.getFirstVisiblePosition());
					ProcessEvent(b.getTarget());
				}

			});

			// Drags the bar only when the press starts inside the second row's band (toolEleHeight
			// < y < 2*toolEleHeight), or when the list has a single row, and the move then passes
			// 20 px. With rows 60 px high, a press at y=90 can drag and one at y=30 cannot.
			buttonPanel.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							isMoving = false;
							startX = event.getX();
							startY = event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							if (!isMoving) {
								if ((((buttonPanel.getAdapter().getCount() > 1) && (startY > toolEleHeight) && (startY < (toolEleHeight * 2)))
										|| buttonPanel.getAdapter().getCount() == 1)
										&& (Math.abs(event.getX() - startX) > 20 || Math.abs(event.getY() - startY) > 20)) {
									isMoving = true;
									wmParams.x += (int) (event.getX() - startX);
									wmParams.y += (int) (event.getY() - startY);
									windowManager.updateViewLayout(barView, wmParams);
									// After the first step the start point switches from
									// view-local to raw screen coordinates, to match the raw
									// deltas used by the else branch.
									startX = event.getRawX();
									startY = event.getRawY();
								}
							} else {
								wmParams.x += (int) (event.getRawX() - startX);
								wmParams.y += (int) (event.getRawY() - startY);
								windowManager.updateViewLayout(barView, wmParams);
								startX = event.getRawX();
								startY = event.getRawY();
							}
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true during a drag keeps the list from scrolling or registering a
					// click.
					return isMoving;
				}
			});

			buttonPanel.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@SuppressLint("NewApi")
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The arrows are updated only when some rows are hidden. Example: 10 rows with
					// rows 3 to 7 visible, so up shows (3 > 0) and down shows (3+5 = 8 < 10).
					if (visibleItemCount < totalItemCount) {
						up.setVisibility(visibleItemCount != 0 && firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
						down.setVisibility(visibleItemCount != 0 && (firstVisibleItem + visibleItemCount < totalItemCount) ? View.VISIBLE
								: View.GONE);
						Log.i("CheckPrint", "scroll:firstVisibleItem=" + firstVisibleItem + ",visibleItemCount=" + visibleItemCount);
					}

				}
			});

			up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The arrow hides at once; later scroll callbacks decide whether it shows
					// again.
					buttonPanel.smoothScrollToPosition(0);
					Log.i("CheckPrint", "up");
					up.setVisibility(View.GONE);
				}
			});

			down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last index is clamped to 0, so an empty or one-row list scrolls to
					// position 0.
					buttonPanel.smoothScrollToPosition((buttonAdapter.getCount() - 1 > 0) ? buttonAdapter.getCount() - 1 : 0);
					Log.i("CheckPrint", "down=" + (buttonAdapter.getCount() - 1 > 0 ? buttonAdapter.getCount() - 1 : 0) + ",count="
							+ buttonAdapter.getCount());
					down.setVisibility(View.GONE);
				}
			});

			// isBall is false at this point, so the bar is attached and the drawing area shown.
			addView();
		} catch (Exception e) {
			Log.e("ToolManager", e.toString());
		}
	}
	
	/**
	 * 改变锁定或去锁定按钮背景
	 * @param key
	 */	
	public void changeBackground(int key)
	{
		switch(key)
		{
		// Only keys 6–8, 11 and 14 have lock buttons. The popups must already exist from
		// createSecondLevel, or this throws NullPointerException.
		case ConstVar.VKey.BLUEPEN:
		case ConstVar.VKey.REDPEN:
		case ConstVar.VKey.BLACKPEN:
			penParamsWindow.changeButtonBG(key);
			break;
		case ConstVar.VKey.ERASER:
			eraserSizeWindow.changeButtonBG();
			break;
		case ConstVar.VKey.TEXTPEN:
			textSizewWindow.changeButtonBG();
			break;
		}
	}
	
	@Override
	public void setRelevance() {
		drawManager = theApp.getDrawManager();
		pageManager = theApp.getPageManager();
	}
	
	@Override
	public void afterRelevance() {
		// Builds the reusable popups; changeBackground and showSecondMenu use them, so this must
		// run before any of those.
		createSecondLevel();
	}

	@Override
	public void exit() {
		removeView();
	}

	/**
	 * Anchors popups at the bar's x and one third of the screen height below its y. Example:
	 * screenHeight 1080 and y=50 give sy=410.
	 */
	public void setXY() {
		try
		{
			sx = wmParams.x;
			sy = wmParams.y + screenHeight/3;
		}
		catch(Exception e)
		{
			LogUtils.write("setXY", e.toString());
		}
	}
	
	/**
	 * True while the ball, not the bar, is the attached form.
	 */
	private boolean isBall;
	/**
	 * Last pointer position for dragging, shared by the ball and list touch listeners.
	 */
	float startX;
	float startY;
	boolean isMoving;

	/**
	 *  是否处于分屏
	 */
	private boolean isSplit;
	
	/**
	 * Attaches whichever form isBall selects. The bar form also shows the drawing area. In split
	 * mode the split screens are shown first and neither form is attached.
	 */
	public void addView() {
		if (isSplit){
			drawManager.showScreen();
		}
		if (isViewChanging)
			return;
		isViewChanging = true;
		if (isBall) {
			try {
				if (!isSplit)
					windowManager.addView(ballView, wmParams);
			} catch (Exception e) {
				LogUtils.write("addView addView ballView", e.toString());
			}
		} else {
			try {
				drawManager.show();
			} catch (Exception e) {
				LogUtils.write("addView show drawArea", e.toString());
			}
			try {
				wmParams.width = toolEleWidth;
				if (!isSplit)
					windowManager.addView(barView, wmParams);
			} catch (Exception e) {
				LogUtils.write("addView addView barView", e.toString());
			}
		}
		isViewChanging = false;
	}

	/**
	 * Waits, polling every 100 ms, until no add or swap is in progress, then detaches the current
	 * form. In bar mode it also hides the drawing area.
	 */
	public void removeView() {
		if (isSplit){
			drawManager.hideScreen();
		}
		while (isViewChanging) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				LogUtils.write("removeView", e.toString());
			}
		}
		if (isBall) {
			try {
				windowManager.removeView(ballView);
			} catch (Exception e) {
				LogUtils.write("removeView ballView", e.toString());
			}
		} else {
			try {
				drawManager.hide();
			} catch (Exception e) {
				LogUtils.write("removeView drawboard", e.toString());
			}
			try {
				if (!isSplit)
					windowManager.removeView(barView);
			} catch (Exception e) {
				LogUtils.write("removeView barView", e.toString());
			}
		}
	}

	/**
	 * Reloads the button list and hides both arrows until the next scroll callback sets them
	 * again.
	 */
	public void updateView() {
		buttonAdapter.reset();
		buttonAdapter.notifyDataSetChanged();
		up.setVisibility(View.GONE);
		down.setVisibility(View.GONE);
	}

	/**
	 * Toggles the form: a ball expands into the bar and a bar collapses into the ball.
	 */
	public void viewChange()
	{
		if(isBall) viewChange(false);
		else viewChange(true);
	}
	
	/**
	 * This sums the unconstrained heights of all rows, reusing one convertView. Unlike toolEleHeight,
	 * it does not add divider heights.
	 */
	public int getHeight() {
		int pos = 0;
		View item = null;
		int height = 0;
		int w_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (pos = 0; pos < buttonAdapter.getCount(); pos++) {
			item = buttonAdapter.getView(pos, item, buttonPanel);
			item.measure(w_spec, w_spec);
			height += item.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * Popup last opened through showSecondMenu; ProcessEvent shuts it unless its type is EMPTY.
	 */
	PopupWindowEx curShow;
	/**
	 * Size selector overlay attached directly to the window manager; null whenever it is not on
	 * screen.
	 */
	View morePenSize;
	BackgroundWindow backgroundWindow;
	PageOperationWindow pageOperationWindow;
	PageBrowserWindow pageBrowserWindow;
	PopupWindowEx fileWin;
	SoftwareSettingsWindow softwareSettingsWindow;
	EraserSizeWindow eraserSizeWindow;
	ShapeWindow shapeWindow;
	TextSizewWindow textSizewWindow;
	PenParamsWindow penParamsWindow;
	SplitScreenWindow splitScreenWindow;
	/**
	 * Popup anchor in screen pixels, set by item clicks or setXY.
	 */
	float sx;
	float sy;
	private int toolEleHeight;
	private int toolEleWidth;
	
	int lastSelectId;
	ListView buttonPanel;

	/**
	 * Does nothing while the draw manager reports moving. Otherwise it closes the popup, size
	 * selector, file window and text pen window, expands the ball except for CHANGE, and runs the
	 * action for id. Unknown ids only get the closing steps.
	 */
	public void ProcessEvent(int id) {
		try {
			if (drawManager.getMoving()) {
				return;
			}
			if (null != curShow && curShow.getType() != ConstVar.PopupWindowType.EMPTY)
				curShow.shutdown();
			if (null != morePenSize) {
				windowManager.removeView(morePenSize);
				morePenSize = null;
			}
			if(null != fileWin){
				try{
					fileWin.shutdown();
				}catch(Exception e){
					LogUtils.write("fileWin shutdown", e.toString());
				}
			}
			
			if (drawManager.getCurPenShape() == ConstVar.PenShape.TEXT)
				drawManager.closeTextPenWindow();

			// CHANGE toggles on its own; expanding first would let the toggle collapse the ball
			// again.
			if (id != ConstVar.ButtonTarget.CHANGE)
				viewChange(false);
			
			switch (id) {
			case ConstVar.ButtonTarget.CHANGE:
				tagChangeClicked();
				break;
			case ConstVar.ButtonTarget.MOVE:
				tagMoveClicked();
				break;
			case ConstVar.ButtonTarget.PENSETTING:
				showSecondMenu(penParamsWindow);
				break;
			case ConstVar.ButtonTarget.BLUEPEN:
				drawManager.setPenColor(Color.BLUE);
				break;
			case ConstVar.ButtonTarget.REDPEN:
				drawManager.setPenColor(Color.RED);
				break;
			case ConstVar.ButtonTarget.BLACKPEN:
				drawManager.setPenColor(Color.BLACK);
				break;
			case ConstVar.ButtonTarget.PENCOLOR:
				showColorPicker(1);
				break;
			// The size buttons leave eraser mode, so the new size applies to the solid pen.
			case ConstVar.ButtonTarget.SIZE_5:
				if (drawManager.getCurPenStatus() == ConstVar.PenStatus.ERASER)
					drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
				drawManager.setPenSize(5);
				break;
			case ConstVar.ButtonTarget.SIZE_20:
				if (drawManager.getCurPenStatus() == ConstVar.PenStatus.ERASER)
					drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
				drawManager.setPenSize(20);
				break;
			case ConstVar.ButtonTarget.SIZE_50:
				if (drawManager.getCurPenStatus() == ConstVar.PenStatus.ERASER)
					drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
				drawManager.setPenSize(50);
				break;
			case ConstVar.ButtonTarget.SIZE_SELECT:
				if (drawManager.getCurPenStatus() == ConstVar.PenStatus.ERASER)
					drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
				showMoreSize();
				break;
			case ConstVar.ButtonTarget.DEFAULTPEN:
				drawManager.setPenColor(Color.RED);
				drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
				drawManager.setPenShape(ConstVar.PenShape.CURVE);
				drawManager.setPenSize(5);
				break;
			// The eraser starts at a fixed size of 40 before its size popup opens.
			case ConstVar.ButtonTarget.ERASERPEN:// 笔--》橡皮
				drawManager.setPenStatus(ConstVar.PenStatus.ERASER);
				theApp.getDrawManager().setEraseSize(40);
				showSecondMenu(eraserSizeWindow);
				break;
			// The switch does nothing here; SOLIDPEN gets its status set after the switch.
			case ConstVar.ButtonTarget.SOLIDPEN:
				break;
			case ConstVar.ButtonTarget.DOTTEDPEN:
				drawManager.setPenStatus(ConstVar.PenStatus.DOTTED);
				break;
			case ConstVar.ButtonTarget.PATHSHAPE:
				drawManager.setPenShape(ConstVar.PenShape.CURVE);
				break;
			case ConstVar.ButtonTarget.LINESHAPE:
				drawManager.setPenShape(ConstVar.PenShape.LINE);
				break;
			case ConstVar.ButtonTarget.RECTSHAPE:
				drawManager.setPenShape(ConstVar.PenShape.RECT);
				break;
			case ConstVar.ButtonTarget.SHAPESELECT:
				showSecondMenu(shapeWindow);
				break;
			case ConstVar.ButtonTarget.CIRCLESHAPE:
				drawManager.setPenShape(ConstVar.PenShape.CIRCLE);
				break;
			case ConstVar.ButtonTarget.TRIGONSHAPE:
				drawManager.setPenShape(ConstVar.PenShape.TRIGON);
				break;
			case ConstVar.ButtonTarget.TEXTSHAPE:
				drawManager.setPenShape(ConstVar.PenShape.TEXT);
				showSecondMenu(textSizewWindow);
				break;
			case ConstVar.ButtonTarget.BACKGROUND:
				showSecondMenu(backgroundWindow);
				break;
			case ConstVar.ButtonTarget.TRANSPARENT:
				drawManager.setBackgroundColor(Color.TRANSPARENT);
				break;
			case ConstVar.ButtonTarget.WHITEBACK:
				drawManager.setBackgroundColor(Color.WHITE);
				break;
			case ConstVar.ButtonTarget.BLACKBACK:
				drawManager.setBackgroundColor(Color.BLACK);
				break;
			case ConstVar.ButtonTarget.GREENBACK:
				drawManager.setBackgroundColor(ConstVar.CustomizeColor.GREEN);
				break;
			case ConstVar.ButtonTarget.BLUEBACK:
				drawManager.setBackgroundColor(ConstVar.CustomizeColor.BLUE);
				break;
			case ConstVar.ButtonTarget.REDBACK:
				drawManager.setBackgroundColor(ConstVar.CustomizeColor.RED);
				break;
			case ConstVar.ButtonTarget.YELLOWBACK:
				drawManager.setBackgroundColor(ConstVar.CustomizeColor.YELLOW);
				break;
			case ConstVar.ButtonTarget.MOREBACK:
				showColorPicker(2);
				break;
			case ConstVar.ButtonTarget.PAGESETTING:
				// The page operations popup is not opened while pages are being saved.
				if (!pageManager.getSaving())
					showSecondMenu(pageOperationWindow);
				break;
			case ConstVar.ButtonTarget.ADDPAGE:
				pageManager.addPage();
				break;
			case ConstVar.ButtonTarget.PAGEUP:
				pageManager.pageUp();
				break;
			case ConstVar.ButtonTarget.PAGEDOWN:
				pageManager.pageDown();
				break;
			case ConstVar.ButtonTarget.CLEAR:
				drawManager.clear();
				break;
			case ConstVar.ButtonTarget.REBACK:
				drawManager.reBack();
				break;
			case ConstVar.ButtonTarget.FORWARD:
				drawManager.forward();
				break;
			case ConstVar.ButtonTarget.EXPORT:
				pageManager.exportPNG();
				break;
			case ConstVar.ButtonTarget.SAVEFILE:
				showFileSelectWindow(ConstVar.FileSelectOP.SAVEFILE);
				break;
			case ConstVar.ButtonTarget.OPEN:
				showFileSelectWindow(ConstVar.FileSelectOP.OPENFILE);
				break;  
			case ConstVar.ButtonTarget.LOADPAGE:
				showPageSelectWindow();
				break;
			case ConstVar.ButtonTarget.SOFTWARESETTINGS:
				showSecondMenu(softwareSettingsWindow);
				break;
			case ConstVar.ButtonTarget.TOOLIST:
				showToolListSetting();
				break;
			case ConstVar.ButtonTarget.CALIBRATION:
				showCalibrationWindow();
				break;
			case ConstVar.ButtonTarget.HOTKEYSETTINGS:
				showHotkeySettingsWindow();
				break;
			case ConstVar.ButtonTarget.ABOUT:
				showAbout();
				break;
			case ConstVar.ButtonTarget.ESHARE:
				startEShare();
				break;
			case ConstVar.ButtonTarget.SPLIT_SCREEN:
				splitScreen();
				break;
			case ConstVar.ButtonTarget.SPLIT_SCREEN_TWO://左右双屏
				split(2);
				break;
			case ConstVar.ButtonTarget.SPLIT_SCREEN_THREE:
				split(3);
				break;
			case ConstVar.ButtonTarget.EXIT:
				showExit();
				break;
			}
			// Runs after the switch, so DEFAULTPEN and SOLIDPEN both end with SOLID status.
			if (id == ConstVar.ButtonTarget.DEFAULTPEN || id == ConstVar.ButtonTarget.SOLIDPEN)
				drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ProcessEvent", e.toString());
		}
	}

	private void splitScreen() {
		showSecondMenu(splitScreenWindow);
	}

	
	/**
	 * 屏幕分割
	 */
	public void split(int screenCount){
		isSplit=true;
		theApp.getPageManager().saveCurrentPage();
		theApp.getDrawManager().splitScreen(screenCount);
		try {
			windowManager.removeView(barView);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DonviewPrint", "removeView:" + e.toString());
		}
	}
	/**
	 * 添加悬浮条
	 */
	public void addBarView()
	{
		try{
			isSplit = false;
            isBall=false;
            wmParams.width = toolEleWidth;
            windowManager.addView(barView, wmParams);
          }catch (Exception e) {
  			e.printStackTrace();
  			Log.e("DonviewPrint", "addBarView:" + e.toString());
  		}
    
	}

	
	/**
	 * 显示提示信息
	 */
	public void showProgress(){
		myHandler.sendMessage(myHandler.obtainMessage(1));
	}
	public void hideMessage(){
		myHandler.sendMessage(myHandler.obtainMessage(0));
	}
	
	
	/**
	 * Passing true collapses the bar into the ball and false expands the ball into the bar; when
	 * the current form already matches, the XOR is false and nothing changes. A shown progress
	 * overlay is removed and added again after the swap. Expanding also broadcasts the ball's
	 * screen bounds.
	 */
	public void viewChange(boolean toBar) {
		try
		{
			if (isViewChanging)
				return;
			isViewChanging = true;
			if (toBar ^ isBall) {
				if (isBall) {
					try
					{
						windowManager.removeView(ballView);
						if (isShow)
							windowManager.removeView(messageView);
	                }
					catch (Exception e) {
						LogUtils.write("removeView ballView", e.toString());
					}
					try
					{
						drawManager.show();
					}
					catch (Exception e) {
						LogUtils.write("show drawArea", e.toString());
					}
					
					wmParams.width=toolEleWidth;
					try
					{
						if(!isSplit)windowManager.addView(barView, wmParams);
						// Adding the progress view after the bar stacks it above the bar.
						if(isShow)windowManager.addView(messageView, wmParams2);
					}
					catch(Exception e)
					{
						LogUtils.write("addView barView", e.toString());
					}
					
					if (isSplit){
						drawManager.showScreen();
					}
					isBall = false;
					Intent intent = new Intent("action.external.note.shrink");
					int[] location = new int[2];
					
					ball.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
					// This call overwrites what getLocationInWindow wrote, so screen coordinates
					// are sent. Example: a ball at (300,200) sized 80x80 gives x2=380 and y2=280.
					ball.getLocationOnScreen(location);
					int x1 = location[0];
					int y1 = location[1];
					int x2 = x1 + ball.getWidth();
					int y2 = y1 + ball.getHeight();
					intent.putExtra("x1", x1);
					intent.putExtra("y1", y1);
					intent.putExtra("x2", x2);
					intent.putExtra("y2", y2);
					theApp.sendBroadcast(intent);
				}
				else {
					try
					{
						if(!isSplit)windowManager.removeView(barView);
						if(isShow)windowManager.removeView(messageView);
	            }
					catch (Exception e) {
						LogUtils.write("removeView barView", e.toString());
					}
					
					try
					{
						drawManager.hide();
					}
					catch (Exception e) {
						LogUtils.write("hide drawArea", e.toString());
					}
					
					// The ball window wraps its content; only the bar uses the measured row width.
					wmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
					try
					{
						windowManager.addView(ballView, wmParams);
					}
					catch (Exception e) {
						LogUtils.write("addView ballView", e.toString());
					}
					if (isSplit){
						drawManager.hideScreen();
					}
					isBall = true;  
				}
			}
			isViewChanging = false;
		}
		catch(Exception e)
		{
			LogUtils.write("viewChange", e.toString());
		}
	}

	public String getLastPath() {
		return lastPath;
	}

	public void setLastPath(String lastPath) {
		this.lastPath = lastPath;
	}

	private String lastPath;

	/**create second level menu
	 */
	private void createSecondLevel() {

		penParamsWindow = new PenParamsWindow(theApp);
		penParamsWindow.create();

		backgroundWindow = new BackgroundWindow(theApp);
		backgroundWindow.create();

		shapeWindow = new ShapeWindow(theApp);
		shapeWindow.create();
		
		splitScreenWindow = new SplitScreenWindow(theApp);
		splitScreenWindow.create();
		pageOperationWindow = new PageOperationWindow(theApp);
		pageOperationWindow.create();

		softwareSettingsWindow = new SoftwareSettingsWindow(theApp);
		softwareSettingsWindow.create();

		eraserSizeWindow = new EraserSizeWindow(theApp);
		eraserSizeWindow.create();

		textSizewWindow = new TextSizewWindow(theApp);
		textSizewWindow.create();
	}

	private int upVisibility;
	private int downVisibility;

	/**
	 * Saves the arrow states before collapsing and restores them after expanding, because the
	 * arrows sit inside barView. isBall is read before the toggle.
	 */
	private void tagChangeClicked() {
		if (!isBall) {
			upVisibility = up.getVisibility();
			downVisibility = down.getVisibility();
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);

		} else {
			up.setVisibility(upVisibility);
			down.setVisibility(downVisibility);
		}
		viewChange();
	}

	/**
	 * Switches the adapter's folder mode and shifts the bar by one row height. Example: with 60 px
	 * rows, folding adds 60 to y and unfolding subtracts it, so a fold then unfold returns to the
	 * start position.
	 */
	private void tagMoveClicked() {
		ToolListButtonAdapter adapter = (ToolListButtonAdapter) buttonPanel.getAdapter();
		if (!adapter.getIsFolder()) {
			wmParams.y += toolEleHeight;
			adapter.setIsFolder(true);

			upVisibility = up.getVisibility();
			downVisibility = down.getVisibility();
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
		} else {
			wmParams.y -= toolEleHeight;
			adapter.setIsFolder(false);
			up.setVisibility(upVisibility);
			down.setVisibility(downVisibility);
		}
		windowManager.updateViewLayout(barView, wmParams);
		adapter.notifyDataSetChanged();
	}

	/**
	 * curId is 1 for pen colour and 2 for background colour, as ProcessEvent calls it.
	 */
	private void showColorPicker(int curId) {
		ColorPickerWindow colorPickerWindow = new ColorPickerWindow(theApp, curId);
		colorPickerWindow.create();
		showSecondMenu(colorPickerWindow);
	}
	
	private void showMoreSize() {
		// The view is kept in morePenSize so that the next ProcessEvent or the complete button can
		// remove it.
		morePenSize = LayoutInflater.from(theApp).inflate(R.layout.size_selector, null);
		final SeekBar size = (SeekBar) morePenSize.findViewById(R.id.size);
		Button c = (Button) morePenSize.findViewById(R.id.complete);
		final TextView sizeValue = (TextView) morePenSize.findViewById(R.id.sizeValue);
		size.setProgress(drawManager.getCurPenSize());
		sizeValue.setText("" + drawManager.getCurPenSize());

		// Popups open on the side of the bar facing the screen centre: to the left when the anchor
		// is in the right half, otherwise to the right of the bar. The left placement uses the
		// size selector's own measured width.
		morePenSize.measure(0, 0);
		float x = sx > drawManager.getWidth() / 2 ? sx - morePenSize.getMeasuredWidth() - 10 : sx + toolEleWidth + 10;
		float y = sy;
		// This local layout shadows the toolbar's field, so placing the selector leaves the
		// toolbar position unchanged.
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = wmType;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = (int) x;
		wmParams.y = (int) y;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		windowManager.addView(morePenSize, wmParams);
		
		size.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A value of 0 is raised to 1, so the pen size never becomes 0.
				if(progress==0) progress=1;
				drawManager.setPenSize(progress);
				sizeValue.setText("" + progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windowManager.removeView(morePenSize);
				// Clearing the field keeps ProcessEvent from removing the view a second time.
				morePenSize = null;
			}
		});
	}

	/**
	 * Records the popup as curShow and places it on the side of the bar facing the screen centre.
	 * Example: with a draw width of 1920, sx=1500 is past 960, so x = 1500 - popup width - 10;
	 * with sx=100, x = 100 + toolEleWidth + 25.
	 */
	private void showSecondMenu(PopupWindowEx win) {
		curShow = win;
		float x = sx > drawManager.getWidth() / 2 ? sx - curShow.getWidth() - 10 : sx + toolEleWidth + 25;

		float y = sy;
		curShow.show((int) x, (int) y);
	}

	private void showFileSelectWindow(int what) {
		try {
			fileWin = null;
			getStoragePath(theApp, true);
			// Both open and save browse from the external storage root; any other op starts with
			// an empty path.
			if (what == ConstVar.FileSelectOP.SAVEFILE||what == ConstVar.FileSelectOP.OPENFILE) {
				fileWin = new FileBrowserWindow(theApp, what, Environment.getExternalStorageDirectory().toString());
			} else {
				fileWin = new FileBrowserWindow(theApp, what, "");
			}

			// The browser uses a fixed 640x780 size at (200,200), not the bar anchor.
			fileWin.create(640, 780);
			fileWin.show(200, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Calls StorageManager.getVolumeList through reflection and returns the path of the first
	 * volume whose removable flag equals is_removale. It returns null when no volume matches or a
	 * listed reflection exception occurs; other exceptions propagate.
	 */
	private static String getStoragePath(final Context mContext,
			final boolean is_removale) {
		StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVolumeClazz = null;
		try {
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(storageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
				if (is_removale == removable) {
					return path;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showPageSelectWindow() {
		pageBrowserWindow = new PageBrowserWindow(theApp);
		
		int count = pageManager.getPageCount();
		// Each page column is 125 px wide. In portrait it is scaled by width/height: for
		// 1080x1920, 125*1080/1920 gives 70.
		int layoutWidth = 125;
		int layoutHeight =0;
		if(screenWidth>screenHeight){
			layoutHeight = screenHeight;
		}else{
			layoutWidth = (int)((float)layoutWidth*screenWidth/screenHeight);
		}
		// At most five columns. Example: 7 pages in landscape give 5*125 = 625.
		int width =  count < 5 ? layoutWidth * count : layoutWidth * 5;
		
		int h = count/5;
		if (count%5 != 0)
			h += 1;
		int height;
		height = h >= 2 ? 2 * layoutHeight : h * layoutHeight;
		pageBrowserWindow.create(width, 0);
		showSecondMenu(pageBrowserWindow);
	}

	
	private void showToolListSetting() {
		PopupWindowEx toolSetting = new ToolListButtonSettingsWindow(theApp);
		// Screens wider than 800 get 720 px; narrower ones get the screen width minus 80, so an
		// 800 px screen also gets 720.
		if (screenWidth > 800) {
			toolSetting.create(720, 0);
		} else {
			toolSetting.create(screenWidth - 80, 0);
		}
		showSecondMenu(toolSetting);
	}

	private void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(theApp);
		LayoutInflater inflater = LayoutInflater.from(theApp);
		View view;
		if (theApp.Version().equalsIgnoreCase("German")) {
			view = inflater.inflate(R.layout.german_about, null);
		} else {
			view = inflater.inflate(R.layout.aboutus, null);
		}
		builder.setTitle(  theApp.Version().equalsIgnoreCase("German") ?R.string.german_about:R.string.about).setView(view);
		builder.setPositiveButton(  theApp.Version().equalsIgnoreCase("German") ?R.string.german_ok:R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog messageDialog = builder.create();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		else
			messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 一定要设置window类型是WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
		messageDialog.show();
	}

	/**
	 * Calibration needs a connected device that is an HIRDevice; otherwise a message dialog
	 * explains why.
	 */
	private void showCalibrationWindow() {
		if(theApp.getCurDevice()==null){
			showMes(theApp.getResources().getString(R.string.unconnect));
			return;
		}
		if(!(theApp.getCurDevice() instanceof HIRDevice)){
			showMes(theApp.getString(R.string.cannotcal));
			return;
		}
		PopupWindowEx cal = new CalStyleWindow(theApp);
		cal.create(0, 0);
		showSecondMenu(cal);
	}

	/**
	 * Hotkey settings need a connected device of any type.
	 */
	private void showHotkeySettingsWindow(){
		
		if(theApp.getCurDevice()==null){
			showMes(theApp.getResources().getString(R.string.unconnect));
			return;
		}
			
		PopupWindowEx hotkey = new HotkeySettingsWindow(theApp);
		
		hotkey.create(0, 0);
		showSecondMenu(hotkey);
	}
	
	/**
	 * Shows info in an overlay dialog with a single OK button.
	 */
	private void showMes(String info){
		AlertDialog.Builder builder = new AlertDialog.Builder(theApp);  
        builder.setMessage(info); 
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }  
         });  
       	 Dialog messageDialog = builder.create();  
         if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
         else messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//一定要设置window类型是WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        messageDialog.show(); 
	}
	
	/**
	 * With nothing unsaved, the app exits, broadcasts a hide action and ends the process at once.
	 * Otherwise a dialog offers save, discard, or cancel, which only closes the dialog.
	 */
	private void showExit() {
		Log.e("SavePrint", "needSave=" + pageManager.isNeedSave());
		if (!pageManager.isNeedSave()) {
			theApp.exit();
			Intent intent = new Intent("action.external.note.hide");
			theApp.sendBroadcast(intent);
			System.exit(0);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(theApp);
		builder.setMessage(theApp.getResources().getString(R.string.needsaved));
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the save, then polls getSaving every 100 ms inside this click callback
				// until it reports done.
				pageManager.savaFiles(true, null, null);
				while (pageManager.getSaving()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				theApp.exit();
				try {
					// The Handler is bound to the current thread's looper and ends the process 3
					// seconds after the app's exit call.
					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 
					        @Override 
					        public void run() { 
				               System.exit(0);
					        } 
					}, 3000); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.unsave, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				theApp.exit();
				System.exit(0);
			}
		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Dialog messageDialog = builder.create();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		else
			messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 一定要设置window类型是WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
		messageDialog.show();
	}

	/**
	 * Launches an external activity by explicit component in a new task kept out of recents, then
	 * collapses the toolbar into the ball. If the launch throws, for example because the activity
	 * is not installed, the not-found message is shown and the toolbar stays as it was.
	 */
	private void startEShare() {
		try {
			Intent intent1 = new Intent(Intent.ACTION_MAIN);
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ComponentName comp=new ComponentName("com.ecloud.eshare.server", 
					"com.ecloud.eshare.server.CifsClientActivity");
			intent1.setComponent(comp);
			theApp.startActivity(intent1);
			viewChange(true);
		} catch (Exception e) {
			showMes(theApp.getResources().getString(R.string.eshareunfind));
		}

	}
}
