/*
 * Builds the shape popup of three image buttons, which form their own highlight group. Each click
 * highlights its button, dismisses the popup and then sends TRIGONSHAPE, CIRCLESHAPE or RECTSHAPE
 * to the tool manager.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class ShapeWindow extends PopupWindowEx{
	private ImageButton trigon ,circle,square;
	
	public ShapeWindow(Context con) {
		super(con);
	}
	
	@Override
	protected void assControls() {
		view =LayoutInflater.from(theApp).inflate(R.layout.shape_more, null);
		trigon = (ImageButton) view.findViewById(R.id.trigon);
		circle = (ImageButton) view.findViewById(R.id.circle);
		square = (ImageButton) view.findViewById(R.id.square);
	    saveImage(trigon, circle, square);
	}
	@Override
	protected void setOnClickListen() {
		
		trigon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        	// In all three handlers the dismiss comes before ProcessEvent, so the popup is
		        	// already closed when the shape event is handled.
		        	setBackgroundColor(trigon);
		        	window.dismiss();
					toolManager.ProcessEvent(ConstVar.ButtonTarget.TRIGONSHAPE);
			}
		});
		
		circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	setBackgroundColor(circle);
	        	window.dismiss();
				toolManager.ProcessEvent(ConstVar.ButtonTarget.CIRCLESHAPE);
			}
		});
		
		square.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        		setBackgroundColor(square);
					window.dismiss();
				toolManager.ProcessEvent(ConstVar.ButtonTarget.RECTSHAPE);
			}
		});
	}
	@Override
	protected void setType() {
		// The type is tagged MORESHAPE on each show and reset to EMPTY on dismissal.
		type = ConstVar.PopupWindowType.MORESHAPE;
	}
}
