/*
 * Shows a colour wheel with its bars and writes the chosen colour to the draw manager as either
 * the pen colour or the background colour. The popup's type decides all of this: the layout,
 * whether an opacity bar is used, the starting colour and which setter complete calls. Close
 * dismisses without applying anything.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorPickerWindow extends PopupWindowEx {

	ColorPicker picker;
	SVBar svBar;
	OpacityBar opacityBar;
	Button complete;
	Button close;

	public ColorPickerWindow(Context context) {
		super(context);
	}

	/**
	 * Left empty, so the one-argument constructor keeps whatever type the base class sets.
	 */
	@Override
	protected void setType() {
	}

	/**
	 * Passing 1 selects the pen picker and 2 the background picker. Any other value leaves type
	 * unchanged.
	 */
	public ColorPickerWindow(Context context, int _tpye) {
		super(context);
		if (_tpye == 1) {
			type = ConstVar.PopupWindowType.PENCOLORPICKER;
		} else if (_tpye == 2) {
			type = ConstVar.PopupWindowType.BACKGROUNDCOLORPICKER;
		}
	}

	@Override
	protected void assControls() {
		if (type == ConstVar.PopupWindowType.PENCOLORPICKER) {
			view = LayoutInflater.from(theApp).inflate(
					R.layout.colorpick_simple, null);
		} else if (type == ConstVar.PopupWindowType.BACKGROUNDCOLORPICKER) {
			view = LayoutInflater.from(theApp).inflate(
					R.layout.colorpick_advanced, null);
			opacityBar = (OpacityBar) view.findViewById(R.id.opacity);
		}
		picker = (ColorPicker) view.findViewById(R.id.colorpicker);
		svBar = (SVBar) view.findViewById(R.id.sv);
		// The SV bar is linked before setColor, so the starting colour also sets the bar's
		// position.
		picker.addSVBar(svBar);
		if (type == ConstVar.PopupWindowType.PENCOLORPICKER) {
			picker.setColor(theApp.getDrawManager().getCurPenColor());
		} else {
			picker.addOpacityBar(opacityBar);
			picker.setColor(theApp.getDrawManager().getBackgroundColor());

		}
		complete = (Button) view.findViewById(R.id.complete);
		close = (Button) view.findViewById(R.id.close);

	}

	@Override
	protected void setOnClickListen() {
		complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (type == ConstVar.PopupWindowType.PENCOLORPICKER) {
					// The colour is read from the picker only when complete is pressed. Moving the
					// wheel alone changes nothing in the draw manager.
					theApp.getDrawManager().setPenColor(picker.getColor());
				} else if (type == ConstVar.PopupWindowType.BACKGROUNDCOLORPICKER) {
					theApp.getDrawManager().setBackgroundColor(
							picker.getColor());
				}
				window.dismiss();
			}

		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}

		});
	}

}
