/*
 * Builds the page-operation popup: it inflates a layout of ten image buttons and wires each one to
 * send a single ConstVar.ButtonTarget event to the shared tool manager. The base class calls
 * assControls before setOnClickListen during create, so every button is found before a listener is
 * attached. Four buttons leave the popup open after their event. The other six close it once the
 * event has been handled, and setType tags the window as PAGEOP when it is shown.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class PageOperationWindow extends PopupWindowEx{
	    /**
	     * These handles come from the inflated layout. None is registered with saveImage, so this
	     * window never highlights a chosen button.
	     */
	    private ImageButton reback, forward,clear,pageUp, pageDown, addPage, 
	    exportPNG, saveFiles, openFile, pageSelector;
		
		
		public PageOperationWindow(Context con) {
			super(con);
		}
		
		
		@Override
		protected void assControls() {
			// The layout is inflated with no parent, so its root takes no layout parameters from a
			// container; the PopupWindow built later in createWindow supplies the size.
			view =LayoutInflater.from(theApp).inflate(R.layout.page_operation_selector, null);
			
			reback = (ImageButton) view.findViewById(R.id.reback);
			forward = (ImageButton) view.findViewById(R.id.forward);
			clear = (ImageButton)view.findViewById(R.id.clear);
			pageUp = (ImageButton) view.findViewById(R.id.pageUp);
			pageDown = (ImageButton) view.findViewById(R.id.pageDown);
			addPage = (ImageButton) view.findViewById(R.id.addPage);
			exportPNG = (ImageButton) view.findViewById(R.id.exportPNG);
			saveFiles = (ImageButton) view.findViewById(R.id.saveFiles);
			openFile = (ImageButton) view.findViewById(R.id.openFile);
			pageSelector = (ImageButton)view.findViewById(R.id.selectPage);
		}

		@Override
		protected void setOnClickListen() {
			// The reback, forward, pageUp and pageDown handlers do not dismiss, so the popup stays
			// visible and these actions can be pressed again without reopening it.
			reback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.REBACK);
					
				}
			});
			
			forward.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.FORWARD);
					
				}
			});

			pageUp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.PAGEUP);
					
				}
			});
			pageDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.PAGEDOWN);
				}
			});
			
			// From here on, each handler dismisses only after ProcessEvent returns. If
			// ProcessEvent throws, the dismiss is skipped and the exception propagates out of
			// onClick.
			clear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.CLEAR);
					window.dismiss();
				};
			});
			
			addPage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.ADDPAGE);
					window.dismiss();
				};
			});
			
			exportPNG.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.EXPORT);
					window.dismiss();
				};
			});
			
			saveFiles.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toolManager.ProcessEvent(ConstVar.ButtonTarget.SAVEFILE);
					window.dismiss();
				};
			});
			
			
			openFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Unlike the other handlers, this one catches and prints a failure while
                    // opening. That also skips the dismiss, so the popup stays open.
                    try {

                            toolManager.ProcessEvent(ConstVar.ButtonTarget.OPEN);
                            window.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            });

			pageSelector.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The selectPage button sends the LOADPAGE target.
					toolManager.ProcessEvent(ConstVar.ButtonTarget.LOADPAGE);
					window.dismiss();
				};
			});

		}

		@Override
		protected void setType() {
			// The type is set on each show and reset to EMPTY by the base class's dismiss
			// listener, so getType reports PAGEOP only while the popup is up.
			type = ConstVar.PopupWindowType.PAGEOP;
		}
}
