/*
 * Builds the pen-settings popup of sixteen image buttons for pen kind, line style, color, size and
 * shape. Each button highlights itself and sends one ConstVar.ButtonTarget event to the tool
 * manager. All sixteen are registered with saveImage as a single group, so choosing a size also
 * clears the highlight on the chosen color or shape, and after any click exactly one button in the
 * panel is highlighted. Fifteen handlers send their event and then dismiss, while moreColor
 * dismisses first. changeButtonBG lets other code move the highlight to one of the three color
 * buttons without a click.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class PenParamsWindow extends PopupWindowEx{
	
	/**
	 * assControls fills all sixteen handles. Each must be non-null before setOnClickListen runs,
	 * because that method attaches a listener to every one.
	 */
	private ImageButton defaultPen,eraser, solid, dotted,bluePen,redPen,blackPen,
	moreColor, size_5, size_20, size_50, moreSize,path,line,text,moreShape;
	
	public PenParamsWindow(Context con) {
		super(con);
	}

	@Override
	protected void assControls() {
		// An exception during inflation or lookup is only printed. Handles assigned before the
		// failure keep their values, later ones stay null, and saveImage is skipped, so
		// highlighting stays off.
		try{
			view =LayoutInflater.from(theApp).inflate(R.layout.pen_params_selector, null);
			
			defaultPen = (ImageButton) view.findViewById(R.id.defaultpen);
			eraser = (ImageButton) view.findViewById(R.id.eraser);
			solid = (ImageButton) view.findViewById(R.id.solid);
			dotted = (ImageButton) view.findViewById(R.id.dotted);
			bluePen = (ImageButton) view.findViewById(R.id.bluepen);
			redPen = (ImageButton) view.findViewById(R.id.redpen);
			blackPen = (ImageButton) view.findViewById(R.id.blackpen);
			moreColor = (ImageButton) view.findViewById(R.id.morecolor);
			size_5 = (ImageButton) view.findViewById(R.id.size_5);
			size_20 = (ImageButton) view.findViewById(R.id.size_20);
			size_50 = (ImageButton) view.findViewById(R.id.size_50);
			moreSize = (ImageButton) view.findViewById(R.id.moresize);
			path = (ImageButton) view.findViewById(R.id.path);
			line = (ImageButton) view.findViewById(R.id.line);
			text = (ImageButton) view.findViewById(R.id.textpen);
			moreShape = (ImageButton) view.findViewById(R.id.moreshape);

            // The group is registered once. saveImage ignores later calls, so the group stays
            // fixed to these sixteen buttons for the life of this window.
            saveImage(defaultPen, eraser, solid, dotted, bluePen, redPen,
                    blackPen, moreColor, size_5, size_20, size_50, moreSize,
                    path, line, text, moreShape);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Here type is a ConstVar.VKey code, not a ButtonTarget. Only BLUEPEN, REDPEN and BLACKPEN
	 * move the highlight, and any other code leaves the buttons unchanged. Called before create,
	 * it does nothing, because setBackgroundColor returns while no group is saved.
	 */
	public void changeButtonBG(int type){
		switch (type) {
			case ConstVar.VKey.BLUEPEN:
				setBackgroundColor(bluePen);
				break;
			case ConstVar.VKey.REDPEN:
				setBackgroundColor(redPen);
				break;
			case ConstVar.VKey.BLACKPEN:
				setBackgroundColor(blackPen);
				break;
	
			default:
				break;
		}
		
	}
	
	@Override
	protected void setOnClickListen() {
		// Each handler highlights first, then sends its event, then dismisses, so the new
		// highlight is already in place the next time this popup is shown.
		defaultPen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(defaultPen);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.DEFAULTPEN);
                window.dismiss();
			}
		});
		
		eraser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(eraser);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.ERASERPEN);
                window.dismiss();
			}
		});
		
		solid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(solid);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.SOLIDPEN);
                window.dismiss();
			}
		});
		dotted.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(dotted);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.DOTTEDPEN);
                window.dismiss();
			}
		});
		
		bluePen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(bluePen);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.BLUEPEN);
                window.dismiss();
			}
		});
		
		redPen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(redPen);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.REDPEN);
                window.dismiss();
			}
		});
		
		blackPen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(blackPen);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.BLACKPEN);
                window.dismiss();
			}
		});
		
		moreColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		setBackgroundColor(moreColor);
				// This handler dismisses before sending PENCOLOR, so the popup is already closed
				// when the event is handled. An exception from either call is caught and printed.
				try {

						window.dismiss();
						toolManager.ProcessEvent(ConstVar.ButtonTarget.PENCOLOR);
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The three fixed size buttons send SIZE_5, SIZE_20 and SIZE_50, while moreSize sends
		// SIZE_SELECT rather than a value.
		size_5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(size_5);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.SIZE_5);
                window.dismiss();
			}
		});
		
		size_20.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(size_20);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.SIZE_20);
                window.dismiss();
            }
		});
		
		size_50.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackgroundColor(size_50);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.SIZE_50);
                window.dismiss();
            }
		});
		moreSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		setBackgroundColor(moreSize);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.SIZE_SELECT);
                window.dismiss();
			}
		});

		path.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		setBackgroundColor(path);
        		toolManager.ProcessEvent(ConstVar.ButtonTarget.PATHSHAPE);
                window.dismiss();
			}
		});
		
		line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                setBackgroundColor(line);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.LINESHAPE);
                window.dismiss();
			}
		});
		
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		setBackgroundColor(text);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.TEXTSHAPE);
                window.dismiss();
			}
		});

		// moreShape sends SHAPESELECT. ShapeWindow's buttons are a separate highlight group on
		// another object, so picking a shape there does not change the highlight here.
		moreShape.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		setBackgroundColor(moreShape);
				toolManager.ProcessEvent(ConstVar.ButtonTarget.SHAPESELECT);
                window.dismiss();
            }
		});
	}

	@Override
	protected void setType() {
		// The type is tagged PENPARAMS on each show and reset to EMPTY when the popup is
		// dismissed.
		type = ConstVar.PopupWindowType.PENPARAMS;
	}

}
