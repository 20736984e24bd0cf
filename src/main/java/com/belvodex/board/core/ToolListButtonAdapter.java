/*
 * Adapter for the toolbar button list, backed by two prebuilt lists; setIsFolder points
 * currentList at one of them. The full list is CHANGE, MOVE, then configured targets from
 * BUTTON_3..BUTTON_19, then SOFTWARESETTINGS and EXIT always last. The folded list holds MOVE
 * alone. getView highlights the row at selectPosition, and both setIsFolder and reset clear that
 * highlight.
 */
package com.belvodex.board.core;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvodex.board.R;
import com.belvodex.board.ui.ToolButton;

import java.util.ArrayList;

public class ToolListButtonAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * A value of -1 means no row is highlighted.
	 */
	private int selectPosition;
	private ArrayList<ToolButton> multipeButtons,singleButton,currentList;
	private boolean isFolder;
	public ToolListButtonAdapter(Context context)
	{
		this.context = context;
		selectPosition = -1;
		multipeButtons = new ArrayList<>();
		singleButton = new ArrayList<>();
		InitArray();
	}
	public void setSelectPosition(int selectPosition)
	{
		this.selectPosition = selectPosition;
	}
	@Override
	public int getCount()
	{
		if(currentList!= null)
		{
			return currentList.size();
		}
		return 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		return currentList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// Inflated with a null parent; recycled rows arrive through convertView.
			convertView = LayoutInflater.from(context).inflate(R.layout.tool_button_item,null);
		}
		// The ToolButton objects built in InitArray are never shown. Only their target is copied
		// onto the row's own button.
		ToolButton button = convertView.findViewById(R.id.toolButton);
		button.setTarget(currentList.get(position).getTarget());
		if(position == selectPosition)
		{
			button.setBackgroundResource(R.drawable.select_shape);
		}
		else
		{
			button.setBackgroundResource(R.drawable.default_shape);
		}
		return convertView;
	}
	
	public boolean getIsFolder()
	{
		return isFolder;
	}
	
	public void setIsFolder(boolean folder)
	{
		if(folder)
		{
			currentList = singleButton;
		}
		else
		{
			currentList = multipeButtons;
		}
		isFolder = folder;
		selectPosition = -1;
	}
	
	public void reset()
	{
		InitArray();
		selectPosition = -1;
	}
	private void InitArray()
	{
		try
		{
			multipeButtons.clear();
			multipeButtons.add(new ToolButton(context,ConstVar.ButtonTarget.CHANGE));
			multipeButtons.add(new ToolButton(context,ConstVar.ButtonTarget.MOVE));
			Config config = new Config(context);
			// Reads keys BUTTON_3 to BUTTON_19, and a missing key defaults to -1, which is
			// skipped. SOFTWARESETTINGS is skipped here because it is always appended at the end.
			// A non-numeric value throws and is caught, leaving the list partly built.
			for (int i = 3; i != 20; i++)
			{
				int target = Integer.parseInt(config.getValue("BUTTON_" + i, "-1"));
				if(target  < 0 || target == ConstVar.ButtonTarget.SOFTWARESETTINGS)
					continue;
				multipeButtons.add(new ToolButton(context, target));
			}
			multipeButtons.add(new ToolButton(context,ConstVar.ButtonTarget.SOFTWARESETTINGS));
			multipeButtons.add(new ToolButton(context,ConstVar.ButtonTarget.EXIT));
			
			singleButton.clear();
			singleButton.add(new ToolButton(context,ConstVar.ButtonTarget.MOVE));
			
			// When called from the constructor, isFolder is still false, so currentList starts as
			// the full list.
			if(isFolder)
			{
				currentList = singleButton;
			}
			else
			{
				currentList = multipeButtons;
			}
		}
		catch (Exception e)
		{
			Log.e("InitArray",e.toString());
		}
	}
}
