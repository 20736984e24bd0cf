/*
 * Supplies a split-screen grid with two ToolButton entries, pen settings and eraser, built once in
 * the constructor. getView inflates or reuses a cell through a ViewHolder and copies the matching
 * entry's target onto it. The cell at selectPosition gets the selected background.
 */
package com.belvodex.board.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

import java.util.ArrayList;

/**
 * 适配器
 * <p>
 * 为分屏GridView设置适配器
 *
 */
public class SplitAdapter extends BaseAdapter {

    private ArrayList<ToolButton> multipeButtons;
    private Context context;
    /**
     * -1 highlights nothing; a new value only shows up when the grid next calls getView.
     */
    private int selectPosition = -1;

    public SplitAdapter(Context context) {
        this.context = context;

        //初始化两个按钮
        multipeButtons = new ArrayList<>();
        multipeButtons.add(new ToolButton(context, ConstVar.ButtonTarget.PENSETTING));
        multipeButtons.add(new ToolButton(context, ConstVar.ButtonTarget.ERASERPEN));
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return multipeButtons.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object or id is provided, so callers must work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell caches its ToolButton in a tag; reused cells read it back instead of
        // searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tool_button_item, null);
            viewHolder.toolButton = (ToolButton) convertView.findViewById(R.id.toolButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The stored buttons only hold target ids; setTarget loads the image shown in the cell.
        viewHolder.toolButton.setTarget(multipeButtons.get(i).getTarget());

        //选中的设置背景
        if (i == selectPosition) {
            viewHolder.toolButton.setBackgroundResource(R.drawable.select_shape);
        } else {
            viewHolder.toolButton.setBackgroundResource(R.drawable.default_shape);
        }
        return convertView;
    }

    class ViewHolder {
        ToolButton toolButton;
    }

}
