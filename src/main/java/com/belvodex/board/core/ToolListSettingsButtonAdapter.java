/*
 * Adapter for the settings screen that edits which buttons occupy the toolbar slots. With isAll
 * false, curButtons holds the configured targets in slot order. With isAll true, it holds every
 * target from 2 to 50 that is not configured, in ascending order. Each insert and remove method
 * checks isAll and returns early on the wrong kind of instance. save writes the configured list
 * back to the config.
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
import java.util.HashMap;

public class ToolListSettingsButtonAdapter extends BaseAdapter
{
	private DonviewApp theApp;
	private boolean isAll;
	private ArrayList<ToolButton> curButtons;
	/**
	 * A fixed set of eight targets, built once, that isContain checks membership against.
	 */
	private ArrayList<Integer> defaultButtonsTag;
	public ToolListSettingsButtonAdapter(Context context,boolean isAll)
	{
		theApp = (DonviewApp) context.getApplicationContext();
		this.isAll = isAll;
		InitArray();
	}
	
	public void reload()
	{
		InitArray();
	}
	
	private void  InitArray()
	{
		saveDefaultTag();
		try
		{
			ArrayList<ToolButton> selectedToolButtons = new ArrayList<>();
			Config config = new Config(theApp);
			// Unlike the toolbar adapter, this keeps SOFTWARESETTINGS when it is configured; only
			// negative and missing values are dropped.
			for (int i = 3; i != 20; i++)
			{
				int target = Integer.parseInt(config.getValue("BUTTON_"+i,"-1"));
				if(target  >= 0)
				{
					selectedToolButtons.add(new ToolButton(theApp, target));
				}
			}
			if(isAll)
			{
				curButtons = new ArrayList<>();
				// Loops over targets 2 to 50, keeping only those not found among the configured
				// buttons, so the pool stays in ascending order.
				for (int i = 2; i != 51; i++)
				{
					boolean isExist = false;
					for (int j = 0; j != selectedToolButtons.size();j++)
					{
						if (selectedToolButtons.get(j).getTarget() == i)
						{
							isExist = true;
							break;
						}
					}
					if(!isExist)
					{
						curButtons.add(new ToolButton(theApp,i));
					}
				}
			}
			else
			{
				curButtons = selectedToolButtons;
			}
			
		}
		catch (Exception e)
		{
			Log.e("init",e.toString());
		}
	}
	
	@Override
	public int getCount()
	{
		if(curButtons != null)
		{
			return curButtons.size();
		}
		return 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		return curButtons.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(theApp).inflate(R.layout.tool_button_setting_item, null);
			}
			ToolButton button = convertView.findViewById(R.id.toolButton);
			button.setTarget(curButtons.get(position).getTarget());
		}
		catch (Exception e)
		{
			Log.e("tag",e.toString());
		}
		return convertView;
	}
	private void saveDefaultTag()
	{
		if (defaultButtonsTag == null)
		{
			defaultButtonsTag = new ArrayList<>();
			defaultButtonsTag.add(ConstVar.ButtonTarget.DEFAULTPEN);
			defaultButtonsTag.add(ConstVar.ButtonTarget.PENSETTING);
			defaultButtonsTag.add(ConstVar.ButtonTarget.ERASERPEN);
			defaultButtonsTag.add(ConstVar.ButtonTarget.ADDPAGE);
			defaultButtonsTag.add(ConstVar.ButtonTarget.BACKGROUND);
			defaultButtonsTag.add(ConstVar.ButtonTarget.PAGESETTING);
			defaultButtonsTag.add(ConstVar.ButtonTarget.SPLIT_SCREEN);
			defaultButtonsTag.add(ConstVar.ButtonTarget.SOFTWARESETTINGS);
		}
	}
	public boolean isContain(int tag)
	{
		return defaultButtonsTag.contains(tag);
	}
	public void insertToSelectedElement(int data)
	{
		if(isAll){return;}
		// 17 is the number of slots from BUTTON_3 through BUTTON_19, so further inserts are
		// ignored.
		if (curButtons == null || curButtons.size() == 17) return;
		curButtons.add(new ToolButton(theApp,data));
	}
	
	public void removeFromSelectedElement(int data)
	{
		if(isAll){return;}
		if (curButtons == null) return;
		for (int i = 0;i != curButtons.size(); i++)
		{
			if(curButtons.get(i).getTarget() == data)
			{
				curButtons.remove(i);
				return;
			}
		}
	}
	/**
	 * Inserts data so the pool stays ascending. For [2,5,9] and 7, the backward scan stops at 5,
	 * giving position 2 and the list [2,5,7,9]. Data below the first target goes to position 0. A
	 * duplicate found during the scan returns without adding. An empty list throws at get(0),
	 * which is caught, so nothing is added.
	 */
	public void insertToUnselectedElement(int data)
	{
		try
		{
			if (!isAll) return;
			if (curButtons == null) return;
			int position = 0;
			if (data >= curButtons.get(0).getTarget())
			{
				for (int i = curButtons.size() - 1; i >= 0; i--)
				{
					if (data == curButtons.get(i).getTarget())
					{
						return;
					}
					else if (data > curButtons.get(i).getTarget())
					{
						position = i + 1;
						break;
					}
				}
			}
			curButtons.add(position, new ToolButton(theApp, data));
		}
		catch (Exception e)
		{
			Log.e("insertToUnselectedElement",e.toString());
		}
	}
	
	public void removeFromUnselectedElement(int data)
	{
		if(!isAll) return;
		if (curButtons == null) return;
		for (int i = 0;i != curButtons.size(); i++)
		{
			if(curButtons.get(i).getTarget() == data)
			{
				curButtons.remove(i);
				break;
			}
		}
	}

	/**
	 * List position i is saved as BUTTON_(i+3); for example, three buttons write BUTTON_3,
	 * BUTTON_4 and BUTTON_5.
	 */
	public void save()
	{
		if(isAll){return;}
		Config config = new Config(theApp);
		HashMap<String,Integer> buttons = new HashMap<>();
		for (int i = 0;i != curButtons.size(); i++)
		{
			buttons.put(String.format("BUTTON_%d", i + 3), curButtons.get(i).getTarget());
		}
		config.saveToolTartget(buttons);
	}
}
