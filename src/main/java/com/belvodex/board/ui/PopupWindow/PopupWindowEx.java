/*
 * Base for the board's floating tool popups. A subclass inflates its layout into view and finds
 * its buttons in assControls, attaches listeners in setOnClickListen, and names its kind in
 * setType. create runs the first two in that order and then wraps view in a focusable PopupWindow,
 * so create must be called before show. show places the popup over the draw area, sets the type
 * and makes the content draggable, and any dismissal resets the type to EMPTY. An optional
 * highlight group of image buttons lets one of them be marked as selected.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.ui.ToolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PopupWindowEx {

	protected View view;
	protected PopupWindow window;

	protected ToolManager toolManager;
	/**
	 * Position passed to the most recent show; dragging does not change these.
	 */
	protected int px,py;
	protected int type;

	private List<ImageButton> imageButtons;
	/**
	 * Zero width and height mean wrap content, both when the window is built and when it is
	 * resized while dragging.
	 */
	public void create() {
		width = 0;
		height = 0;
		
		// The tool manager is fetched before the subclass hooks run, so the click handlers they
		// attach find it set.
		toolManager = theApp.getToolManager();
		assControls();
		setOnClickListen();
		// Needs view, which assControls must already have assigned.
		createWindow(0, 0);
	}
	
	public void create(int width, int height) {
		this.width = width;
		this.height = height;
		
		toolManager = theApp.getToolManager();
		assControls();
		setOnClickListen();
		createWindow(width, height);
	}
	
	protected abstract void assControls();

	protected abstract void setOnClickListen();
	protected abstract void setType();
	
	public void show(int x, int y) {
		px = x;
		py = y;
		
		// The type is assigned here rather than in create, so it only takes the subclass's value
		// once the popup is shown.
		setType();


		// With LEFT|TOP gravity, x and y give the popup's top-left corner; the draw area supplies
		// the window the popup attaches to.
		window.showAtLocation(theApp.getDrawManager().getDrawArea(),
				Gravity.LEFT | Gravity.TOP, px, py);

		// Dragging the content view moves the popup
		view.setOnTouchListener(new View.OnTouchListener() {
			// Touch point inside the content, recorded at ACTION_DOWN. Keeping it stops the popup
			// from jumping to put its corner under the finger.
			int orgX, orgY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eid = event.getAction();
				
				switch (eid) {
					case MotionEvent.ACTION_DOWN:
						orgX = (int) event.getX();
						orgY = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// The new top-left is the finger's screen position minus the grab point.
						// For example, a grab at x 30 with the finger at raw x 230 puts the popup
						// at x 200.
						offsetX = (int) event.getRawX() - orgX;
						offsetY = (int) event.getRawY() - orgY;
						
						window.update(offsetX, offsetY,
								(width == 0 ? LayoutParams.WRAP_CONTENT : width),
								(height == 0 ? LayoutParams.WRAP_CONTENT : height),
								true);
						break;
					default:
						break;
				}
				// Returning true consumes every touch this listener receives, including actions
				// other than down and move.
				return true;
			}
		});	
	}
	
	public void shutdown() {
		window.dismiss();
	}

	/**
	 * Last position reached by dragging; show does not reset these.
	 */
	protected int offsetX,offsetY;
	DonviewApp theApp;
	private int width = 0;
	private int height = 0;

	public PopupWindowEx(Context con) {
		// The cast requires the application object to be a DonviewApp; any other application class
		// throws ClassCastException.
		theApp = (DonviewApp) con.getApplicationContext();
	}
	
	public int getType() {
		return type;
	}
	
	public int getWidth()
	{
		// The measured size is filled only when createWindow measured the view, because a width or
		// height was zero, or after the view has been laid out. Until then it reads 0.
		return this.view.getMeasuredWidth();
	}
	
	public int getHeight()
	{
		return this.view.getMeasuredHeight();
	}

	private void createWindow(int width, int height) {
		final int w = width > 0 ? width : LayoutParams.WRAP_CONTENT;
		final int h = height > 0 ? height : LayoutParams.WRAP_CONTENT;
		// The window is focusable, so it takes input focus while open.
		window = new PopupWindow(view, w, h, true);
		
		if (width == 0 || height == 0) {
			// A zero spec means UNSPECIFIED mode, so the view reports its natural content size,
			// which getWidth and getHeight then return.
			view.measure(0, 0);
		}

		// A fully transparent background is set together with outside touchability, so a touch
		// outside the popup dismisses it without drawing a backdrop.
		window.setBackgroundDrawable(new PaintDrawable(0x00000000));
		window.setOutsideTouchable(true);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a button, shutdown or an outside touch.
                type = ConstVar.PopupWindowType.EMPTY;
            }
        });
	}

    /**
     * Only the first call stores a group; later calls are ignored, so a window's group never
     * changes.
     */
    void saveImage(ImageButton... imageButton) {
        if (this.imageButtons == null) {
            this.imageButtons = new ArrayList<ImageButton>();
            this.imageButtons.addAll(Arrays.asList(imageButton));
        }

    }

    /**
     * With no saved group it returns without touching the button. The button need not be in the
     * group: if it is not, it is still highlighted while every group member is reset.
     */
    public void setBackgroundColor(ImageButton button) {
        if (imageButtons == null) {
            return;
        }
        button.setBackgroundColor(Color.parseColor("#c7c7c7"));
        uncheckOthers(imageButtons, button);
    }

    private void uncheckOthers(List<ImageButton> list, ImageButton checked) {
        for (ImageButton button : list) {
            if (button != checked) {
                button.setBackgroundColor(Color.parseColor("#f9f9f9"));
            }
        }
    }
}
