/*
 * Shows a titled list of SelectableOption rows in a RecyclerView with a close button. The
 * constructor copies the options; onCreate inflates the layout, and initViews binds the views,
 * SelectAdapter and a touch listener. Tapping a row dismisses the dialog and hands that option to
 * the OnItemSelectedListener from setOnSelectedListener, which can be set any time before the tap.
 */
package com.dranevo.recorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.SelectableOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private ImageView closeView;
    private RecyclerView recyclerView;
    String title;
    protected Context context;

    /**
     * Holds the constructor's options. SelectAdapter.convert and onItemClick cast entries back to
     * SelectableOption, so only that type belongs here.
     */
    private List<MultiItemEntity> items = new ArrayList<>();
    private SelectAdapter adapter;

    /**
     * Only onItemClick acts; child clicks and long presses are ignored.
     */
    SimpleClickListener itemClickListener = new SimpleClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            SelectDialog.this.dismiss();
            if (listener != null){
                // The adapter was built on this same list, so position indexes the tapped option
                // directly.
                listener.onItemSelected((SelectableOption) items.get(position));
            }
        }
    };

    /**
     * Must run after setContentView, since every lookup here reads the inflated dialog_select
     * layout.
     */
    private void initViews() {
        titleView = findViewById(R.id.dlg_select_title);
        closeView = findViewById(R.id.dlg_select_close);
        recyclerView = findViewById(R.id.dlg_select_itemList);

        closeView.setOnClickListener(this);

        titleView.setText(title);
        adapter = new SelectAdapter(context, R.layout.dialog_select_item, items);
        // use LinearLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setAdapter(adapter);

        // Row taps arrive through this touch listener rather than through adapter click handlers.
        recyclerView.addOnItemTouchListener(itemClickListener);
    }



    public SelectDialog(@NonNull Context context, String title, List<SelectableOption> list) {
        super(context, R.style.SelectDialog);
        this.context = context;
        this.title = title;
        // Clearing and then copying means later changes to the caller's list do not reach the
        // dialog; a null list throws NullPointerException in addAll.
        this.items.clear();
        this.items.addAll(list);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The close view is the only view registered with this listener.
        switch (viewId){
            case R.id.dlg_select_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select);
        initViews();
    }

    /**
     * When null, a tapped row only dismisses the dialog.
     */
    public OnItemSelectedListener listener;

    public void setOnSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(SelectableOption item);
    }
}
