/*
 * Holds an ordered list of MyPage entries, each pairing a Page with an int key and a stored
 * insertIndex. Lookups go either by list position or by key. Misses return -1, or a new empty Page
 * instead of null. moveIndex and remove shift the stored insertIndex of entries from a position
 * onward by +1 or -1, which keeps those numbers in step when pages are inserted or deleted.
 */
package com.belvodex.board.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PageList
{
	private List<MyPage> myPages = new ArrayList<>();
	
	public PageList()
	{
	
	}
	public void clear()
	{
		myPages.clear();
	}
	
	/**
	 * Only renumbers: every entry at list position index or later gets insertIndex+1. No entry is
	 * added or moved.
	 */
	public void moveIndex(int index)
	{
		for (int i = index; i < myPages.size(); i++)
		{
			myPages.get(i).setInsertIndex(myPages.get(i).getInsertIndex() + 1);
		}
	}
	public int size()
	{
		return myPages.size();
	}
	public void remove(int index)
	{
		try
		{
			// Entries from index on are decremented, including the one about to be removed. If
			// index is out of range, the loop does nothing and list.remove throws, which is caught
			// and logged.
			for (int i = index; i < myPages.size(); i++)
			{
				myPages.get(i).setInsertIndex(myPages.get(i).getInsertIndex() - 1);
			}
			myPages.remove(index);
		}
		catch (Exception re)
		{
			re.printStackTrace();
			Log.e("ScrollPrint", "Exception:" + re.getMessage());
		}
	}
	public void add(int index, MyPage theMyPage)
	{
		try
		{
			// If an existing entry already carries insertIndex == index, it is replaced at its own
			// list position and nothing shifts. Otherwise the new entry is inserted at list
			// position index without renumbering. An index past size throws, which is logged, and
			// nothing is added.
			for (MyPage mp : myPages)
			{
				if(mp.getInsertIndex() == index)
				{
					myPages.set(myPages.indexOf(mp),theMyPage);
					return;
				}
			}
			
			myPages.add(index, theMyPage);
			
		}
		catch (IndexOutOfBoundsException re)
		{
			Log.e("ScrollPrint", "IndexOutOfBoundsException:" + re.getMessage());
		}
	}
	
	public void add(MyPage theMyPage)
	{
		try
		{
			myPages.add(theMyPage);
		}
		catch (IndexOutOfBoundsException re)
		{
			Log.e("DonviewPrint", "IndexOutOfBoundsException:" + re.getMessage());
		}
	}
	
	public int indexAtIndex(int index)
	{
		if (index < myPages.size())
		{
			// Returns the stored insertIndex, which can differ from the list position if
			// renumbering was skipped. Positions at or past size return -1.
			return myPages.get(index).getInsertIndex();
		}
		return -1;
	}
	
	public int indexAtKey(int key)
	{
		for (MyPage mp : myPages)
		{
			if (mp.getKey() == key)
			{
				return mp.getInsertIndex();
			}
		}
		return -1;
	}
	
	public Page valueAtKey(int key)
	{
		for (MyPage mp : myPages)
		{
			if (mp.getKey() == key)
			{
				return mp.getPage();
			}
		}
		// A missing key yields a fresh empty Page, so callers cannot detect a miss by checking for
		// null; indexAtKey returning -1 can detect it instead.
		return new Page();
	}
	
	public Page valueAtIndex(int index)
	{
		if (index < myPages.size())
		{
			return myPages.get(index).getPage();
		}
		return new Page();
	}
	
	public int keyAtIndex(int index)
	{
		if (index < myPages.size())
		{
			return myPages.get(index).getKey();
		}
		return -1;
	}
	
	public void printPage()
	{
		for (MyPage mp : myPages)
		{
			Log.e("DonviewPrint", "myPage=" + mp.toString());
		}
	}
	public static class MyPage
	{
		private Page page;
		private int key, insertIndex;
		
		public MyPage(Page page, int key, int insertIndex)
		{
			setPage(page);
			setKey(key);
			setInsertIndex(insertIndex);
		}
		public Page getPage()
		{
			return page;
		}
		public void setPage(Page page)
		{
			this.page = page;
		}
		public int getKey()
		{
			return key;
		}
		public void setKey(int key)
		{
			this.key = key;
		}
		public int getInsertIndex()
		{
			return insertIndex;
		}
		public void setInsertIndex(int insertIndex)
		{
			this.insertIndex = insertIndex;
		}
		@Override
		public String toString()
		{
			return "insertIndex=" + insertIndex + ",key=" + key + ",page=" + page;
		}
	}
	public List<MyPage> getMyPages()
	{
		return myPages;
	}
	public void setMyPages(List<MyPage> myPages)
	{
		this.myPages = myPages;
	}
}
