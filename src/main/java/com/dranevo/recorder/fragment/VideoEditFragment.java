/*
 * Shows a two-column grid of video tools, and on a tap asks for storage read and write permissions
 * before opening the chosen tool. initViews fills tools with six EditItem entries typed 1 to 6 and
 * hands the list to VideoEditUiAdapter. toolClickListener maps the tapped position back to that
 * list, and openTool routes by the item's type once the permission result arrives. A denied
 * request only shows a toast.
 */
package com.dranevo.recorder.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.VideoExtractActivity;
import com.dranevo.recorder.activity.VideoSelectedActivity;
import com.dranevo.recorder.activity.VideoSplicingChoiceActivity;
import com.dranevo.recorder.adapter.VideoEditUiAdapter;
import com.dranevo.recorder.base.BaseFragment;
import com.dranevo.recorder.bean.EditItem;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.MarketUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoEditFragment extends BaseFragment {
    @BindView(R.id.video_edit_tools) RecyclerView toolsRecView;

    /**
     * Holds only EditItem instances, which the click listener relies on when it casts each entry.
     */
    private List<MultiItemEntity> tools = new ArrayList<>();
    private FragmentActivity activity;
    private RxPermissions permissions;
    /**
     * Set inside the permission callback, only after a granted request.
     */
    private EditItem selectedTool;

    @Override
    public int getLayoutId() {
        return R.layout.frag_video_edit;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        activity = getActivity();
        // Two columns; GridSpacingItemDecoration below is given the same span count of 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        toolsRecView.setLayoutManager(gridLayoutManager);
        // Nested scrolling is turned off, so the grid does not take part in a parent's nested
        // scrolling.
        toolsRecView.setNestedScrollingEnabled(false);
        // Created here, before any tool can be tapped, because openTool uses it for every request.
        permissions = new RxPermissions(activity);

        // Cleared first so that a repeated initViews does not append a second set. Only the first
        // entry has a tag icon and texts; the rest pass -1 and empty strings. The last argument is
        // the type that openTool routes on.
        tools.clear();
        tools.add(new EditItem(R.drawable.ic_video_dy, R.mipmap.ic_tag_hot, "短视频去水印", "抖音 火山 快手 西瓜 微视等一键去水印", 1));
        tools.add(new EditItem(R.drawable.ic_extract, -1, "", "", 2));
        tools.add(new EditItem(R.drawable.ic_splicing, -1, "", "", 3));
        tools.add(new EditItem(R.drawable.ic_video_edit, -1, "", "", 4));
        tools.add(new EditItem(R.drawable.ic_video_dy2, -1, "", "", 5));
        tools.add(new EditItem(R.drawable.ic_video_dy3, -1, "", "", 6));

        VideoEditUiAdapter adapter = new VideoEditUiAdapter(R.layout.list_edit_item, tools);
        toolsRecView.setAdapter(adapter);
        toolsRecView.addItemDecoration(new GridSpacingItemDecoration(2, 60, true));
        // Clicks arrive through an item touch listener on the RecyclerView rather than through the
        // adapter.
        toolsRecView.addOnItemTouchListener(toolClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only onItemClick acts; the child-click and long-click callbacks are empty.
     */
    SimpleClickListener toolClickListener = new SimpleClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes tools directly, which holds because the adapter was built on this
            // same list.
            EditItem item = (EditItem) tools.get(position);
            openTool(item);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

        }
    };

    private void openTool(final EditItem tool) {
        // request emits a single Boolean that is true only when both permissions are granted.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            selectedTool = tool;
                            // Type 1 logs an analytics event and opens VideoExtractActivity, type
                            // 2 opens another package's market page, and type 3 opens the splicing
                            // choice screen. Any other type (4 to 6 here) opens
                            // VideoSelectedActivity with the type passed through.
                            if (selectedTool.type == 1) {
                                MobclickAgent.onEvent(getContext(), "Videoedit_To_ExtraVideo");
                                VideoExtractActivity.start(activity);
                            } else if(selectedTool.type == 2) {
                                MarketUtils.getInstance().jumpToMarket(activity,
                                        "com.dranevo.videoedit", "https://app.mi.com/details?id=com.dranevo.videoedit");
                            } else if(selectedTool.type == 3) {
                                VideoSplicingChoiceActivity.start(activity);
                            } else {
                                VideoSelectedActivity.start(getActivity(), tool.type);
                            }
                        } else {
                            // On denial, MediaUtils2 shows a fixed toast and selectedTool is left
                            // unchanged.
                            MediaUtils2.showToastOnMain("存储权限已禁止，无法获取视频列表");
                        }
                    }
                });
    }
}
