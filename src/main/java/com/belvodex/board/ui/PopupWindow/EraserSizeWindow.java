/*
 * Offers three eraser widths. A press sets the draw manager's erase size, calls setBackgroundColor
 * with the pressed button and closes the popup. changeButtonBG lets other code mark the middle
 * button without changing the size.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class EraserSizeWindow extends PopupWindowEx {
	private ImageButton size_10;
	private ImageButton size_20;
	private ImageButton size_50;

	public EraserSizeWindow(Context context) {
		super(context);
	}

	@Override
	protected void setType() {
		type = ConstVar.PopupWindowType.ERASERPEN;
	}

	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(R.layout.eraser_size, null);
		size_10 = (ImageButton) view.findViewById(R.id.erasersize_10);
		size_20 = (ImageButton) view.findViewById(R.id.erasersize_20);
		size_50 = (ImageButton) view.findViewById(R.id.erasersize_50);
		// Registers the three buttons with the base class, so setBackgroundColor can later be
		// called with one of them.
		saveImage(size_10, size_20, size_50);
	}

	@Override
	protected void setOnClickListen() {
		size_10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(size_10);
				// The value passed is not the number in the button's name: size_10 sets 20,
				// size_20 sets 40 and size_50 sets 60.
				theApp.getDrawManager().setEraseSize(20);
				window.dismiss();
			}
		});

		size_20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(size_20);
				theApp.getDrawManager().setEraseSize(40);
				window.dismiss();
			}
		});

		size_50.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(size_50);
				theApp.getDrawManager().setEraseSize(60);
				window.dismiss();
			}
		});
	}

	/**
	 * Only calls setBackgroundColor on size_20, whose click sets 40. The erase size itself is left
	 * as it is.
	 */
	public void changeButtonBG() {
		this.setBackgroundColor(size_20);
	}

}
