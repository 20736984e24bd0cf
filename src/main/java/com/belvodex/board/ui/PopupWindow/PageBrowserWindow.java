/*
 * Shows a grid of page thumbnails from the page manager; in normal mode a tap opens that page, in
 * select mode it toggles the cell's checkbox. The adapter reloads filePaths, srcFilePaths and
 * backColors from the page manager whenever getCount runs, and getView and the listeners index all
 * three by grid position. Checkbox changes keep selectPaths, selectPathsNail, checkPosition and
 * checkedFilePath in step; export hands the first three to a file browser in save mode, and delete
 * removes the files and pages of the checked positions. setOnClickListen needs the controls from
 * assControls, and reads filePaths only after setAdapter has queried getCount.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PageBrowserWindow extends PopupWindowEx {
    private Button select;
    private Button export;
    private Button delete;
    private GridView pageGrid;
    private ArrayList<String> filePaths;
    private ArrayList<Integer> backColors;
    private ImageAdapter imageAdapter;
    /**
     * false means taps open pages; true means taps toggle checkboxes and the export and delete
     * buttons are shown.
     */
    private boolean isSelect = false;
    float density;

    /**
     * Every checkbox the adapter has bound, so switching mode can show or hide all of them at
     * once.
     */
    private Set<CheckBox> checkBoxSet = new HashSet<>();
    /**
     * Checkbox last bound to each grid position; onItemClick toggles the page through it.
     */
    private SparseArray<CheckBox> checkBoxSparseArray = new SparseArray<>();

    /**
     * Source paths of the checked pages, each held once.
     */
    private ArrayList<String> selectPaths = new ArrayList<>();
    /**
     * Thumbnail paths of the checked pages, each held once.
     */
    private ArrayList<String> selectPathsNail = new ArrayList<>();
    /**
     * Checked positions, each mapped to itself; it also decides whether a rebound checkbox appears
     * checked.
     */
    private SparseIntArray checkPosition = new SparseIntArray();
    /**
     * Source paths reloaded by getCount, indexed like filePaths.
     */
    private ArrayList<String> srcFilePaths = new ArrayList<>();
    /**
     * Checked position mapped to its thumbnail path; its keys, in ascending order, drive the
     * delete loop.
     */
    private SparseArray<String> checkedFilePath = new SparseArray<>();

    public PageBrowserWindow(Context app) {
        super(app);
    }

    @Override
    protected void assControls() {
        view = LayoutInflater.from(theApp).inflate(R.layout.image_selector,
                null);

        pageGrid = (GridView) view.findViewById(R.id.pages);// 显示区域
        select = (Button) view.findViewById(R.id.bt_select);// 选择按钮
        export = (Button) view.findViewById(R.id.bt_export_select);// 导出
        delete = (Button) view.findViewById(R.id.bt_delete_select);// 删除
        initView(select);
        initView(export);
        initView(delete);
        // Widths are raw pixels, set after initView swapped in the new params so they land on
        // those params.
        select.getLayoutParams().width = 40;
        export.getLayoutParams().width = 100;
        delete.getLayoutParams().width = 100;
    }

    /**
     * Copies the view's current params into LinearLayout params with a 5px left and top margin.
     */
    private void initView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                view.getLayoutParams());
        params.setMargins(5, 5, 0, 0);
        view.setLayoutParams(params);
    }

    @Override
    protected void setOnClickListen() {

        imageAdapter = new ImageAdapter();
        pageGrid.setAdapter(imageAdapter);
        // Five columns at most; fewer pages get one column each, so 3 pages give 3 columns.
        if (filePaths.size() >= 5) {
            pageGrid.setNumColumns(5);
        } else {
            pageGrid.setNumColumns(filePaths.size());
        }

        // 设置item的点击事件
        pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isSelect) {
                    // A toggle needs both a position within the array's size and a stored
                    // checkbox; setChecked fires the checkbox listener, which updates the
                    // selections.
                    if (position < checkBoxSparseArray.size()) {
                        if (checkBoxSparseArray.get(position) != null) {
                            checkBoxSparseArray.get(position).setChecked(!checkBoxSparseArray.get(position).isChecked());
                        }
                    }
                    imageAdapter.notifyDataSetChanged();
                } else {
                    if (filePaths.size() < 0) {
                        return;
                    }
                    // Tapping the page already open does nothing.
                    if (position == theApp.getPageManager().getCurIndex()) {
                        return;
                    }
                    // The page index is passed as a decimal string.
                    theApp.getPageManager().completeFileSelect(
                            ConstVar.FileSelectOP.OPENPAGE,
                            null, position + "");
                    window.dismiss();
                }
            }
        });
        // Select mode is offered only when there are at least two pages.
        select.setVisibility(pageGrid.getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
        // 设置按钮的点击事件
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Labels and visibilities follow the old value of isSelect, before it flips:
                // entering select mode shows Cancel, export, delete and the checkboxes.
                select.setText(isSelect ? R.string.select_page
                        : R.string.cancel);
                export.setVisibility(isSelect ? View.GONE : View.VISIBLE);
                delete.setVisibility(isSelect ? View.GONE : View.VISIBLE);
                for (CheckBox checkBox : checkBoxSet) {
                    checkBox.setVisibility(isSelect ? View.GONE : View.VISIBLE);
                }
                if (!isSelect) {
                    // On entering select mode the current page is saved and any earlier selection
                    // is cleared.
                    theApp.getPageManager().saveCurrentPage();
                    selectPaths.clear();
                    selectPathsNail.clear();
                    checkedFilePath.clear();
                    checkPosition.clear();
                }
                isSelect = !isSelect;
                imageAdapter.notifyDataSetChanged();
            }
        });

        // 导出
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no page chosen, export does nothing.
                if (selectPaths.size() <= 0) {
                    return;
                }
                try {
                    // Export gets source paths, thumbnail paths and the checked positions, and opens
                    // the file browser in save mode.
                    FileBrowserWindow fileBrowserWindow = new FileBrowserWindow(
                            theApp,
                            ConstVar.FileSelectOP.SAVEFILE,
                            Environment.getExternalStorageDirectory()
                                    .toString(), selectPaths, selectPathsNail,
                            checkPosition);
                    // The browser is sized 640x780 and shown at 200,200; this popup then closes.
                    fileBrowserWindow.create(640, 780);
                    fileBrowserWindow.show(200, 200);
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPaths.size() <= 0) {
                    return;
                }

                // SparseArray keys come out in ascending order, which the index shift relies on.
                // Example: pages 2 and 5 checked; page 2 is removed first, then old page 5 is
                // removed as index 5 - 1 = 4.
                for (int i = 0; i < checkedFilePath.size(); i++) {
                    /*
                     * 删除选中文件
					 */
                    File file = new File(checkedFilePath.valueAt(i));
                    // The source file is found through the checked position in srcFilePaths, the
                    // thumbnail through the stored path.
                    File sourceFile = new File(srcFilePaths.get(checkedFilePath.keyAt(i)));
                    if (sourceFile.exists()) {
                        sourceFile.delete();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    // earlier removals shift later page indices down by i
                    theApp.getPageManager().removePage(checkedFilePath.keyAt(i) - i);
                }
                // Reloads the thumbnail list after removal; the popup then closes instead of
                // redrawing.
                filePaths = theApp.getPageManager().getNailPath();
                window.dismiss();
            }
        });
    }

    @Override
    protected void setType() {
        type = ConstVar.PopupWindowType.PAGEBROWSER;
    }

    /**
     * Views of one grid cell, kept as the cell's tag so a recycled cell skips findViewById.
     */
    class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    private class ImageAdapter extends BaseAdapter {

        /**
         * Also reloads the three page lists, so each count picks up pages added or removed since
         * the last one.
         */
        @Override
        public int getCount() {// 共有多少图片
            PageBrowserWindow.this.filePaths = theApp.getPageManager().getNailPath();
            PageBrowserWindow.this.srcFilePaths = theApp.getPageManager().getSrcPath();
            PageBrowserWindow.this.backColors = theApp.getPageManager().getBackColor();
            return filePaths.size();
        }

        @Override
        public Object getItem(int position) {// 哪个图片
            // Decodes a new bitmap from the thumbnail file on each call.
            return BitmapFactory.decodeFile(filePaths.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {// 生成
            ViewHolder holder = null;
            // The listener reads the position from the checkbox's tag, which getView sets on each
            // bind, so a recycled view toggles the page it now shows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(theApp).inflate(
                        R.layout.my_image_selector, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.imageView.setFocusable(false);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                convertView.setTag(holder);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position is read from the tag at the moment of the change, not from
                        // when the listener was made.
                        int position = (Integer) buttonView.getTag();
                        try {
                            // Positions past either list are ignored, which covers a list that
                            // shrank since the cell was bound.
                            if (position >= srcFilePaths.size()) {
                                return;
                            }
                            if (position >= filePaths.size()) {
                                return;
                            }
                            if (isChecked) {
                                // Paths are added only once and the position maps are keyed, so
                                // checking the same page again changes nothing.
                                if (!selectPaths.contains(srcFilePaths.get(position))) {
                                    selectPaths.add(srcFilePaths.get(position));
                                }
                                if (!selectPathsNail.contains(filePaths.get(position))) {
                                    selectPathsNail.add(filePaths.get(position));
                                }
                                checkPosition.put(position, position);
                                checkedFilePath.put(position, filePaths.get(position));
                            } else {
                                // Unchecking removes the page from all four selections.
                                if (selectPaths.contains(srcFilePaths.get(position))) {
                                    selectPaths.remove(srcFilePaths.get(position));
                                }
                                if (selectPathsNail.contains(filePaths.get(position))) {
                                    selectPathsNail.remove(filePaths.get(position));
                                }
                                checkPosition.delete(position);
                                checkedFilePath.remove(position);
                            }
                        }catch (Exception e){
                            e.printStackTrace();;
                            Log.e("CheckPrint","e="+e.getMessage()
                                    +",position="+position+",contains="+checkPosition.get(position));
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled checkbox is already in the set, so the set grows only with new cell
            // views; the entry for this position is replaced on each bind.
            checkBoxSet.add(holder.checkBox);
            checkBoxSparseArray.put(position, holder.checkBox);
            // A recycled checkbox takes this page's position and shows whether this page is chosen.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(checkPosition.indexOfKey(position) >= 0);

            File inputFile = new File(filePaths.get(position));
            try {
                Bitmap bitmap = null;
                // A missing thumbnail leaves the image unset and bitmap null. Example: a 1280x800
                // board with no thumbnail gives a 240x150 box.
                if (inputFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(filePaths.get(position));
                    holder.imageView.setImageBitmap(bitmap);
                }
                // without a thumbnail, use a 240px-wide box with the board's aspect ratio
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        (inputFile.exists() && bitmap != null) ? bitmap.getWidth() : 240,
                        (inputFile.exists() && bitmap != null) ? bitmap.getHeight()
                                : theApp.getDrawManager().getBitmap().getHeight() * 240 / theApp.getDrawManager().getBitmap().getWidth()));
                holder.imageView.setPadding(5, 5, 5, 5);
            } catch (Exception e) {
                e.printStackTrace();
                // A decoding or sizing failure is only logged; the cell still gets its background
                // and is returned.
                Log.e("BoardPrint", e.getMessage());
            }
            // The background is the page's stored colour from backColors at the same index.
            holder.imageView.setBackgroundColor(backColors.get(position) != 0 ? backColors.get(position) : 0);
            return convertView;
        }
    }

    private void printList(SparseIntArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            Log.i("CheckPrint", "c=" + array.valueAt(i));
        }
    }
}
