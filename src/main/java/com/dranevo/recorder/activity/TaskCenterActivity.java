/*
 * Shows six reward-video tasks below a header with the stored extra video count, and lets the user
 * claim each task once by watching a reward ad. initViews builds the list, restores each task's
 * done flag from SettingsPrefs, and wires the adapter, header and touch listener. onResume
 * re-reads the count and redraws the list. Tapping a task row that is not yet done asks the
 * AdLoader for a reward ad. Its callback adds one to the stored count and marks the task done in
 * prefs and on the item.
 */
package com.dranevo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdLoadListener;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.adapter.TaskCenterAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.TaskItem;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心
 */
public class TaskCenterActivity extends BaseActivity {

    @BindView(R.id.back_btn) ImageView backBtn;
    @BindView(R.id.content_view) RecyclerView contentView;
    private TaskCenterAdapter adapter;
    private AdLoader adLoader;
    private TextView countView;

    /**
     * Backing list handed to the adapter; the click listener reads and updates tasks in it by
     * position.
     */
    private List<MultiItemEntity> taskList = new ArrayList<>();

    /**
     * Starts the page with no extras, so all state comes from SettingsPrefs.
     */
    public static void start(Context cxt) {
        Intent i = new Intent(cxt, TaskCenterActivity.class);
        cxt.startActivity(i);
    }

    @Override
    public void initViews() {
        adLoader = new AdLoader(TaskCenterActivity.this);
        // Prepared up front so the loader is ready before the first task tap asks for an ad.
        adLoader.prepare();

        // Clearing first keeps a repeated initViews from appending a second set of six tasks.
        taskList.clear();

        // The last argument runs 0 to 5 in list order. Restoring uses the list index i while the
        // click handler keys prefs by item.id, so the two must stay equal if tasks are added or
        // reordered.
        taskList.add(new TaskItem(R.drawable.ic_task, "看视频免费领次数", "完成任务，可领取1次提取机会", "07:00", 0));
        taskList.add(new TaskItem(R.drawable.ic_task, "看视频免费领次数", "完成任务，可领取1次提取机会", "08:00", 1));
        taskList.add(new TaskItem(R.drawable.ic_task, "看视频免费领次数", "完成任务，可领取1次提取机会", "09:00", 2));
        taskList.add(new TaskItem(R.drawable.ic_task, "看视频免费领次数", "完成任务，可领取1次提取机会", "10:00", 3));
        taskList.add(new TaskItem(R.drawable.ic_task, "看视频免费领次数", "完成任务，可领取1次提取机会", "11:00", 4));
        taskList.add(new TaskItem(R.drawable.ic_task, "看视频免费领次数", "完成任务，可领取1次提取机会", "12:00", 5));

        // Done flags are read per index, so a task claimed in an earlier session shows as done on
        // every later visit.
        for (int i = 0; i < taskList.size(); i++) {
            TaskItem item = (TaskItem) taskList.get(i);
            item.setDone(SettingsPrefs.isTaskItemDone(TaskCenterActivity.this, i));
            taskList.set(i, item);
        }

        adapter = new TaskCenterAdapter(R.layout.item_task_view, taskList);

        // Inflated with no parent; the adapter attaches it as a header above the task rows.
        View headerView = View.inflate(this, R.layout.task_center_header_view, null);
        countView = headerView.findViewById(R.id.count_tv);

        adapter.addHeaderView(headerView, 0);

        contentView.setLayoutManager(new LinearLayoutManager(this));
        contentView.setAdapter(adapter);
        // Clicks are dispatched by a touch listener on the RecyclerView, which routes child-view
        // taps to clickListener.onItemChildClick.
        contentView.addOnItemTouchListener(clickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_center;
    }

    @OnClick(R.id.back_btn)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count lives only in prefs. It is formatted into the string resource each time the
        // page returns to the foreground, which picks up credits granted while an ad was showing.
        countView.setText(getString(R.string.extra_video_count, String.valueOf(SettingsPrefs.getExtraVideoCount(TaskCenterActivity.this))));
        // Redraws rows so done flags set in the ad callback become visible.
        adapter.notifyDataSetChanged();
    }

    SimpleClickListener clickListener = new SimpleClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {
            // Only taps on the task_ll child react; other children and whole-row clicks do
            // nothing.
            if (view.getId() == R.id.task_ll) {
                final TaskItem item = (TaskItem) taskList.get(i);
                // Checks the persisted flag rather than the item, so a task already claimed never
                // requests another ad.
                if (!SettingsPrefs.isTaskItemDone(TaskCenterActivity.this, item.id)) {
                    MediaUtils2.showToast(TaskCenterActivity.this, "正在加载中，精彩马上呈现~~");
                    adLoader.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, new AdLoadListener() {
                        @Override
                        public void onResult(boolean success, int errorCode, String msg) {
                            // Credits one video, persists the task as done, and updates the
                            // in-memory item; the header count itself is refreshed in onResume.
                            SettingsPrefs.addExtraVideoCount(TaskCenterActivity.this, 1);
                            SettingsPrefs.setTaskItem(TaskCenterActivity.this, item.id, true);
                            item.setDone(true);
                            taskList.set(i, item);
                        }
                    });
                }
            }
        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        }

        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        }

        @Override
        public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        }
    };

}
