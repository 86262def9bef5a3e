/*
 * A focusable PopupWindow listing icon-and-label rows. The constructor turns the IconItem list
 * into SimpleAdapter rows, sizes the list to its widest row, then installs the content and window
 * settings. A tapped row reports its index to OnPositionSelectListener and closes the popup, and
 * showBelow anchors the popup to a view.
 */
package com.dranevo.recorder.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;

import com.dranevo.recorder.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带图标的条目PopupWindow
 */

public class IconListPopup extends PopupWindow {

    private Context context;
    private List<IconItem> items;
    private OnPositionSelectListener listener;

    private final ListView listView;

    public IconListPopup(@NonNull Context context, @NonNull List<IconItem> items, @NonNull OnPositionSelectListener listener) {
        this.context = context;
        // The fields are set before setupList runs because it reads both items and context.
        this.items = items;
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.dialog_list_item, null);
        listView = contentView.findViewById(R.id.dialog_list_listView);

        setupList();

        // 设置弹出窗体的宽
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 实例化一个ColorDrawable颜色为透明
        setBackgroundDrawable(new ColorDrawable());
        // 设置可触
        setFocusable(true);
        // 设置点击外部可隐藏
        setOutsideTouchable(true);
    }

    private void setupList() {
        // 设置adapter
        List<Map<String, Object>> listData = new ArrayList<>();
        Map<String, Object> data;
        // Items are copied into maps here, so later IconItem setter calls do not change the rows
        // already shown.
        for (IconItem item : this.items) {
            data = new HashMap<String, Object>();
            // The keys match the from array below, pairing icon with dlg_item_icon and name with
            // dlg_item_title; SimpleAdapter treats the int icon as a drawable resource id.
            data.put("icon", item.getIcon());
            data.put("name", item.getName());
            listData.add(data);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, listData, R.layout.select_dialog_item,
                new String[]{"icon", "name"}, new int[]{R.id.dlg_item_icon, R.id.dlg_item_title});
        listView.setAdapter(adapter);
        listView.setDividerHeight(2);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (listener != null) {
                    // position indexes the items list in its original order.
                    listener.onPositionSelected(position);
                }
                dismiss();
            }
        });

        //设置自适应大小
        adjustWidth();
    }

    //自适应大小
    private void adjustWidth() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        //listView的最大宽度
        int maxWidth = 0;
        View itemView = null;
        //计算最大宽度
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated afresh with no recycled view, so the cost grows with the item
            // count.
            itemView = adapter.getView(i, null, listView);
            //手动测量
            itemView.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so each width is the row's natural width;
            // rows of 180, 240 and 200 px leave maxWidth at 240.
            int itemWidth = itemView.getMeasuredWidth();
            //获取最大宽度
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        //设置listView的宽度
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // An empty list leaves the width at 0.
        layoutParams.width = maxWidth;
        listView.setLayoutParams(layoutParams);
    }

    public void showBelow(View view) {
        View contentView = getContentView();
        int offset_x = -50;
        // Example: a 300 px tall content view lifts the popup 150 px so it overlaps the anchor,
        // and the x offset shifts it 50 px left.
        int offset_y = -contentView.getMeasuredHeight() / 2;

        showAsDropDown(view, offset_x, offset_y);
    }

    public interface OnPositionSelectListener{
        void onPositionSelected(int position);
    }

    /**
     * icon holds a drawable resource id, because SimpleAdapter binds it to an ImageView.
     */
    public static class IconItem implements Serializable {
        int icon;
        String name;

        public IconItem(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
