/*
 * Shows a popup of background choices and turns each pick into a tool event. assControls inflates
 * the selector layout, looks up the eight image buttons and hands them to saveImage.
 * setOnClickListen then wires each button: it calls setBackgroundColor with the pressed button,
 * then sends a ButtonTarget event to toolManager. setOnClickListen reads the button fields, and
 * only assControls assigns them, so assControls must run first or the listener setup fails with a
 * null reference.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class BackgroundWindow extends PopupWindowEx {
	private ImageButton transparent;
	private ImageButton white;
	private ImageButton black;
	private ImageButton green;
	private ImageButton blue;
	private ImageButton red;
	private ImageButton yellow;
	private ImageButton more;

	public BackgroundWindow(Context context) {
		super(context);
	}

	@Override
	protected void setType() {
		// Type tag inherited from PopupWindowEx, set to the background-colour kind for this popup.
		type = ConstVar.PopupWindowType.BACKCOLOR;
	}

	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(
				R.layout.background_color_selector, null);
		transparent = (ImageButton) view.findViewById(R.id.transparentColor);
		white = (ImageButton) view.findViewById(R.id.whiteColor);
		black = (ImageButton) view.findViewById(R.id.blackColor);
		green = (ImageButton) view.findViewById(R.id.greenColor);
		blue = (ImageButton) view.findViewById(R.id.blueColor);
		red = (ImageButton) view.findViewById(R.id.redColor);
		yellow = (ImageButton) view.findViewById(R.id.yellowColor);
		more = (ImageButton) view.findViewById(R.id.moreBackColor);

		// All eight buttons are passed, including more, so it is handled the same way as the
		// colour buttons.
		saveImage(transparent, white, black, green, blue, red, yellow, more);
	}

	@Override
	protected void setOnClickListen() {

		transparent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed button is passed first, then the event is sent, so the popup's own
				// state is updated before toolManager acts.
				setBackgroundColor(transparent);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.TRANSPARENT);
			}
		});
		white.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(white);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.WHITEBACK);
			}
		});

		black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(black);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.BLACKBACK);
			}
		});

		green.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(green);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.GREENBACK);
			}
		});

		blue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(blue);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.BLUEBACK);
			}
		});

		red.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(red);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.REDBACK);
			}
		});
		yellow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(yellow);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.YELLOWBACK);
			}
		});

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the colour buttons, more also closes this popup, and it does so before
				// sending MOREBACK, so whatever that event opens does not appear under a
				// still-open popup.
				setBackgroundColor(more);
				window.dismiss();
				toolManager
						.ProcessEvent(ConstVar.ButtonTarget.MOREBACK);
			}
		});
	}
}
