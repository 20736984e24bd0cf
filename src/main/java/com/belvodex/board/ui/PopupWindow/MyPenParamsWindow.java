/*
 * Shows a popup of three pen colour buttons; a tap sets the draw manager's colour, highlights that
 * button and closes the popup. assControls inflates the layout and finds the buttons, and
 * setOnClickListen then attaches listeners to them, so it needs assControls to have run first.
 * show places the window at BOTTOM|LEFT against the cache draw board and makes its content view
 * draggable, writing the inherited offsetX and offsetY fields.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.draw.DrawManager;

public class MyPenParamsWindow extends PopupWindowEx {
	private ImageButton bluePen;
	private ImageButton redPen;
	private ImageButton blackPen;
	private DrawManager drawManager;

	public MyPenParamsWindow(Context app,DrawManager drawManager) {
		super(app);
		this.drawManager=drawManager;
	}

	@Override
	protected void assControls() {
		// Failures while inflating or finding views are only printed and not rethrown; the buttons
		// then stay unset, and setOnClickListen depends on them.
		try{
			view = LayoutInflater.from(theApp).inflate(
					R.layout.my_pen_params_selector, null);
			
			bluePen = (ImageButton) view.findViewById(R.id.bluepen);
			redPen = (ImageButton) view.findViewById(R.id.redpen);
			blackPen = (ImageButton) view.findViewById(R.id.blackpen);
			saveImage(bluePen, redPen, blackPen);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Highlights the blue button.
	 */
	public void changeButtonBG() {
		setBackgroundColor(bluePen);
	}

	@Override
	protected void setOnClickListen() {
		
		// Each colour button highlights itself, sets the matching Color constant on the draw
		// manager and dismisses the popup.
		bluePen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setBackgroundColor(bluePen);
				drawManager.setColor(Color.BLUE);
				window.dismiss();
			}
		});
		redPen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setBackgroundColor(redPen);
				drawManager.setColor(Color.RED);
				window.dismiss();
			}
		});
		blackPen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setBackgroundColor(blackPen);
				drawManager.setColor(Color.BLACK);
				window.dismiss();
			}
		});
	}
	@Override
	public void show(int x, int y){
		// py counts up from the bottom of the screen because of the BOTTOM gravity used below.
		px=x;
		py=y;
		setType();
		window.showAtLocation(
				drawManager.getCacheDrawBoard(),
				Gravity.BOTTOM | Gravity.LEFT, px, py);
		// drag to move the window
		view.setOnTouchListener(new View.OnTouchListener() {
			int orgX, orgY;
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
		            // Press point relative to the view, kept so the drag does not jump the
		            // window's corner to the finger.
		            orgX = (int) event.getX();  
		            orgY = (int) event.getY();  
					break;
				case MotionEvent.ACTION_MOVE:
		            // Example: grabbed 20px from the left and moved to raw x 220, so x becomes
		            // 200.
		            offsetX = (int) event.getRawX() - orgX;  
		            // The popup is placed from the bottom edge, so y is the gap below its bottom.
		            offsetY = drawManager.getScreenHeight() - ((int) event.getRawY() - orgY) - v.getHeight();
					// Width and height of WRAP_CONTENT keep the current size; only x and y
					// move.
					window.update(offsetX, offsetY, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				// Consuming every event keeps the MOVE stream coming to this listener.
				return true;
			}
		});
	}
	@Override
	protected void setType(){
		type=ConstVar.PopupWindowType.PENPARAMS;
	}
}
