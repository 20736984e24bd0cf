/*
 * Shows a small popup with three buttons that each set the eraser size on the draw manager,
 * highlight the pressed button and close the popup. assControls must run before setOnClickListen,
 * because the listeners are attached to the buttons it finds. show places the window against the
 * cache draw board and lets the user drag it by its content view. The drag handler writes the
 * shared offsetX and offsetY fields inherited from the base window.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.draw.DrawManager;

public class MyEraserSizeWindow extends PopupWindowEx {
	private ImageButton size_10;
	private ImageButton size_20;
	private ImageButton size_50;
	private DrawManager drawManager;
	public MyEraserSizeWindow(Context app,DrawManager drawManager) {
		super(app);
		this.drawManager=drawManager;
	}
	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(R.layout.my_eraser_size, null);
		size_10 = (ImageButton) view.findViewById(R.id.erasersize_10);
		size_20 = (ImageButton) view.findViewById(R.id.erasersize_20);
		size_50 = (ImageButton) view.findViewById(R.id.erasersize_50);
		
		saveImage(size_10, size_20, size_50);
	}

	/**
	 * Highlights the middle button, the one whose click sets size 40.
	 */
	public void changeButtonBG() {
		setBackgroundColor(size_20);
	}
	
	@Override
	protected void setOnClickListen() {
		size_10.setOnClickListener(new View.OnClickListener() {

			// Each handler marks its button, sets the size (20, 40 and 60 for the three buttons in
			// order) and closes the popup, so one tap picks a size.
			public void onClick(View v) {
				setBackgroundColor(size_10);
				theApp.getDrawManager().setMyEraseSize(20);
				window.dismiss();
			}
		});
		size_20.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setBackgroundColor(size_20);
				theApp.getDrawManager().setMyEraseSize(40);
				window.dismiss();
			}
		});

		size_50.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setBackgroundColor(size_50);
				theApp.getDrawManager().setMyEraseSize(60);
				window.dismiss();
			}
		});

	}
	@Override
	public void show(int x, int y){
		// px and py go into the base fields; with BOTTOM|LEFT gravity, py is measured up from the
		// bottom edge of the screen.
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
		            // Touch point inside the view at press time; it is subtracted on each move so
		            // the same spot of the window stays under the finger.
		            orgX = (int) event.getX();  
		            orgY = (int) event.getY();  
					break;
				case MotionEvent.ACTION_MOVE:
		            // Example: pressed 30px into the view and now at raw x 300, so the window's
		            // left edge moves to 270.
		            offsetX = (int) event.getRawX() - orgX;  
		            // The popup is placed from the bottom edge, so y is the gap below its bottom.
		            offsetY = drawManager.getScreenHeight() - ((int) event.getRawY() - orgY) - v.getHeight();
					// WRAP_CONTENT for both, so the size stays as it is and only the position
					// changes.
					window.update(offsetX, offsetY, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				// Returning true consumes the whole gesture, so MOVE events keep arriving after
				// DOWN.
				return true;
			}
		});
	}
	@Override
	protected void setType(){
		type=ConstVar.PopupWindowType.ERASERPEN;
	}
}
