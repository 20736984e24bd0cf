/*
 * Lets the user choose which tool buttons appear in the current list by moving them between two
 * grids: one holds all unselected buttons and the other holds the current list. assControls
 * inflates the layout and gives each grid its own ToolListSettingsButtonAdapter. setOnClickListen
 * then wires the grids and buttons, so it relies on assControls having already run. Each move
 * updates both adapters and refreshes both grids. complete saves only the current list, refreshes
 * the tool manager's view and closes the window.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvodex.board.R;
import com.belvodex.board.core.Config;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.ToolListSettingsButtonAdapter;
import com.belvodex.board.ui.ToolButton;

public class ToolListButtonSettingsWindow extends PopupWindowEx {

	GridView curButtonPanel;
	GridView allButtonPanel;
	TextView message;
	Button acquiescent;
	Button close;
	Button complete;

	/**
	 * Position in the all-buttons grid of the highlighted button, or -1 when nothing is
	 * highlighted; clicking the same position a second time adds that button and resets this to
	 * -1.
	 */
	private int curSelect=-1;

	public ToolListButtonSettingsWindow(Context context) {
		super(context);
	}

	@Override
	protected void setType() {
		this.type = ConstVar.PopupWindowType.BUTTONLIST;

	}

	@Override
	protected void assControls() {
		try {

			view = LayoutInflater.from(theApp).inflate(R.layout.tool_button_setting, null);
			allButtonPanel = (GridView) view.findViewById(R.id.allbuttonGrid);
			// true marks the all-buttons adapter and false marks the current-list adapter below;
			// the listeners cast each grid's adapter back to this type.
			allButtonPanel.setAdapter(new ToolListSettingsButtonAdapter(theApp, true));

			curButtonPanel = (GridView) view.findViewById(R.id.curbuttonGrid);
			curButtonPanel.setAdapter(new ToolListSettingsButtonAdapter(theApp, false));

			message = (TextView) view.findViewById(R.id.message);
			message.setText(R.string.defaulttips);

			acquiescent = (Button) view.findViewById(R.id.acquiescent);

			complete = (Button) view.findViewById(R.id.complete);

		} catch (Exception ex) {
			Log.e("assControls", ex.toString());
		}
	}

	
	@Override
	protected void setOnClickListen() {
		// Clicking a button in the current list moves it back to the all-buttons grid.
		curButtonPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				ToolButton tb = (ToolButton) v.findViewById( R.id.toolButton );
				int target = tb.getTarget() ;
				ToolListSettingsButtonAdapter curAdapter = (ToolListSettingsButtonAdapter) curButtonPanel.getAdapter();
				// When isContain reports the target, nothing moves and only the delete_default
				// message is shown.
				if (curAdapter.isContain(target)) {
					message.setText(theApp.getResources().getString( R.string.delete_default));
					return;
				}
				curAdapter.removeFromSelectedElement(target);
				ToolListSettingsButtonAdapter allAdapter = (ToolListSettingsButtonAdapter) allButtonPanel.getAdapter();
				allAdapter.insertToUnselectedElement(target);
				// Both grids are refreshed because one adapter lost an element and the other
				// gained it.
				curAdapter.notifyDataSetChanged();
				allAdapter.notifyDataSetChanged();
			}

		});

		// First click highlights a button and shows its tip; clicking it again adds it to the current list
		allButtonPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				ToolButton tb = (ToolButton) v.findViewById( R.id.toolButton);
				int target = tb.getTarget()  ;
				if (curSelect != pos) {
					try {
						// Restore the old highlight before moving it; getChildAt takes the index among
						// the visible cells and gives null when that cell has scrolled away.
						View old = allButtonPanel.getChildAt(curSelect - allButtonPanel.getFirstVisiblePosition());
						if (curSelect != -1 && old != null)
							((ToolButton) old.findViewById( R.id.toolButton)).setBackgroundColor(theApp.
									getResources().getColor(R.color.button_background_color));

						curSelect = pos;
						// Tips is indexed by target, so target must be a valid index into it; any
						// exception is caught and logged.
						message.setText(theApp.getResources().getString(ConstVar.ButtonTarget.Tips[target]));
						tb.setBackgroundColor(theApp.getResources().getColor(R.color.buttonSelected));
					} catch (Exception ex) {
						Log.e("" ,ex.toString());
					}
				}

				else {
					// Adding is refused once the current grid holds 15 or more buttons; at 14 the
					// add goes through, leaving 15.
					if (curButtonPanel.getCount() > 14) {
						message.setText(theApp.getResources().getString(R.string.uplimit));
						return;
					}

					// Resets the highlight before the cell leaves this grid.
					tb.setBackgroundColor(theApp
							.getResources().getColor(R.color.button_background_color));
					ToolListSettingsButtonAdapter curAdapter = (ToolListSettingsButtonAdapter) curButtonPanel.getAdapter();
					curAdapter.insertToSelectedElement(target);
					ToolListSettingsButtonAdapter allAdapter = (ToolListSettingsButtonAdapter) allButtonPanel.getAdapter();
					allAdapter.removeFromUnselectedElement(target);

					curAdapter.notifyDataSetChanged();
					allAdapter.notifyDataSetChanged();

					curSelect = -1;

				}
			}

		});
		
		
		acquiescent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves a null tool target through Config, then reloads both adapters so both
				// grids show the result.
				new Config(theApp).saveToolTartget(null);
				ToolListSettingsButtonAdapter curAdapter = (ToolListSettingsButtonAdapter) curButtonPanel.getAdapter();
				curAdapter.reload();
				ToolListSettingsButtonAdapter allAdapter = (ToolListSettingsButtonAdapter) allButtonPanel.getAdapter();
				allAdapter.reload();
				curAdapter.notifyDataSetChanged();
				allAdapter.notifyDataSetChanged();
			}
		});
		
		complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolListSettingsButtonAdapter curAdapter = (ToolListSettingsButtonAdapter) curButtonPanel.getAdapter();
				// Only the current-list adapter is saved; the tool manager's view is updated
				// before shutdown closes the window.
				curAdapter.save();
				theApp.getToolManager().updateView();
				shutdown();
			}
		});
	}

}
