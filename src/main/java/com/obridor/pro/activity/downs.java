/*
 * Shows the downloads screen with two tabs. Tab wba lists finished download folders under the
 * Downloads storage directory inside a pull-to-refresh layout, and tab wbb lists
 * VideoDownloadManager's tasks by task id. onCreate fills the static fields so that the static
 * Allhcvods and Allprogress can rebuild either list from elsewhere. Both methods need onCreate to
 * have run and onDestroy not yet to have cleared the views, because they use those views directly.
 */
package com.obridor.pro.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.adapter.downsadapter;
import com.obridor.pro.adapter.downvodadapter;
import com.obridor.pro.list.list_downprogress;
import com.obridor.pro.list.list_downvod;
import com.obridor.pro.tool.GradientUtils;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.VideoDownloadManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class downs extends AppCompatActivity {
    private TextView wba;
    private TextView wbb;
    /**
     * These are static so the static rebuild methods and other classes can reach this screen's
     * state, and each is replaced on every onCreate.
     */
    public static StorageUtils storageUtils;
    public static RecyclerView hcvodlist, progresslist;
    public static Handler handler;
    /**
     * Snapshot of the manager's tasks. Allprogress only re-fetches tasks when this snapshot was
     * non-empty.
     */
    public static List<VideoDownloadManager.DownloadTask> downloadTaskList;
    public static VideoDownloadManager downloadManager;
    private LinearLayout jianbianlayout;
    private SmartRefreshLayout smartlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window lay out past the screen edges, so the gradient header can extend under
        // the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.downs);
        storageUtils = new StorageUtils(this);
        smartlayout = findViewById(R.id.smartlayout);
        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView backimg = findViewById(R.id.end);
        TextView backtitle = findViewById(R.id.backtitle);
        backimg.setColorFilter(Color.parseColor(main.imgbackcolor));
        backtitle.setTextColor(Color.parseColor(main.backtextcolor));
        wba = findViewById(R.id.wba);
        wbb = findViewById(R.id.wbb);
        // Starts with the first tab highlighted, using the selected colour and size on wba and the
        // unselected ones on wbb, which matches what the wba click handler sets.
        wba.setTextColor(Color.parseColor(main.tabcolor));
        wbb.setTextColor(Color.parseColor(main.tabuncolor));
        wba.setTextSize(index.SELECTED_TEXT_SIZE);
        wbb.setTextSize(index.UNSELECTED_TEXT_SIZE);
        hcvodlist = findViewById(R.id.hcvodlist);
        // Bound to the main looper so posted work, such as finishing the refresh, runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        progresslist = findViewById(R.id.progresslist);
        downloadManager = VideoDownloadManager.getInstance(this);
        jianbianlayout = findViewById(R.id.jianbianlayout);
        // For example, "#FF0000,#0000FF" yields two ints for a two-stop gradient. Any entry that
        // Color.parseColor can't read throws IllegalArgumentException and stops the screen from
        // opening.
        String[] colorStrings = main.jbcolor.split(",");
        // 将颜色字符串转换为整数数组
        int[] colors = new int[colorStrings.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(colorStrings[i]);
        }
        GradientUtils.setGradientBackground(jianbianlayout, colors, 0);
        downloadTaskList = downloadManager.getAllTasks();
        // Each row carries only the task id. With no tasks, the progress list gets no adapter
        // here, and Allprogress won't add one later either, because it also requires a non-empty
        // snapshot.
        if(downloadTaskList!= null && downloadTaskList.size() > 0){
            List<list_downprogress> list_downvodList = new ArrayList<>();
            for (int i = 0; i < downloadTaskList.size(); i++) {
                String fname = downloadTaskList.get(i).getId();
                String vodname = downloadTaskList.get(i).getFileName();
                String progress = String.valueOf(downloadTaskList.get(i).getProgress());
                list_downprogress item = new list_downprogress(fname);
                list_downvodList.add(item);
            }
            downsadapter Adapter = new downsadapter(this, list_downvodList);
            progresslist.setAdapter(Adapter);
            progresslist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
        // Shows finished downloads by hiding the progress list, showing the refresh layout and
        // animating the two labels' sizes in opposite directions. The wbb handler below is the
        // mirror image.
        wba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wba.setTextColor(Color.parseColor(main.tabcolor));
                wbb.setTextColor(Color.parseColor(main.tabuncolor));
                index.animateTextSize(wbb, index.SELECTED_TEXT_SIZE, index.UNSELECTED_TEXT_SIZE);
                index.animateTextSize(wba, index.UNSELECTED_TEXT_SIZE, index.SELECTED_TEXT_SIZE);
                progresslist.setVisibility(View.GONE);
                smartlayout.setVisibility(View.VISIBLE);
            }
        });
        wbb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wbb.setTextColor(Color.parseColor(main.tabcolor));
                wba.setTextColor(Color.parseColor(main.tabuncolor));
                index.animateTextSize(wba, index.SELECTED_TEXT_SIZE, index.UNSELECTED_TEXT_SIZE);
                index.animateTextSize(wbb, index.UNSELECTED_TEXT_SIZE, index.SELECTED_TEXT_SIZE);
                progresslist.setVisibility(View.VISIBLE);
                smartlayout.setVisibility(View.GONE);
            }
        });
        // Initial fill of the finished list; pull-to-refresh repeats the same call.
        Allhcvods(this);
        smartlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Allhcvods(downs.this);
                // Allhcvods runs synchronously first. The spinner is stopped 500 ms later through
                // the handler, and onDestroy clears that handler so this can't fire after the
                // screen is gone.
                handler.postDelayed(()->smartlayout.finishRefresh(),500);
            }
        });
    }
    /**
     * Rebuilds the finished list from the directory names under Downloads, walking them from last
     * to first. For [x, y, z] the rows come out z, y, x, each with its folder's file count. A null
     * name is skipped but still uses up a step. A non-empty result always gets a new adapter. An
     * empty result clears the existing adapter's list in place and notifies it, or does nothing if
     * no adapter was set yet.
     */
    public static void Allhcvods(Context context){
        List<String> hcvodlist_ =  storageUtils.getDirectoryList("Downloads");
        int a = hcvodlist_.size() - 1;
        if(hcvodlist_.size() > 0){
            List<list_downvod> list_downvodList = new ArrayList<>();
            for (int i = 0; i < hcvodlist_.size(); i++) {
                String fname = hcvodlist_.get(a);
                if(fname != null){
                    int num = storageUtils.getFileList("Downloads/" + fname).size();
                    list_downvod item = new list_downvod(fname,num);
                    list_downvodList.add(item);
                }
                a = a - 1;
            }
            downvodadapter Adapter = new downvodadapter(context, list_downvodList);
            hcvodlist.setAdapter(Adapter);
            hcvodlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        } else if (hcvodlist.getAdapter() != null) {
            downvodadapter adapter = (downvodadapter) hcvodlist.getAdapter();
            List<list_downvod> updatedList = new ArrayList<>();
            adapter.getDownvodList().clear();// 清空适配器的数据集合
            adapter.notifyDataSetChanged(); // 触发适配器更新数据
        }
    }
    /**
     * Re-reads all tasks and swaps in a new adapter with one row per task id. It does this only
     * when the previous snapshot held at least one task; otherwise it leaves the list untouched.
     */
    public static void Allprogress(Context context){
        if(downloadTaskList!= null && downloadTaskList.size() > 0){
            downloadTaskList = downloadManager.getAllTasks();
            List<list_downprogress> list_downvodList = new ArrayList<>();
            for (int i = 0; i < downloadTaskList.size(); i++) {
                String fname = downloadTaskList.get(i).getId();
                String vodname = downloadTaskList.get(i).getFileName();
                String progress = String.valueOf(downloadTaskList.get(i).getProgress());
                list_downprogress item = new list_downprogress(fname);
                list_downvodList.add(item);
            }
            downsadapter Adapter = new downsadapter(context, list_downvodList);
            progresslist.setAdapter(Adapter);
            progresslist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消Handler操作
        if (handler != null) {
            // Drops pending posts, such as the delayed finishRefresh, so they don't touch this
            // screen after it is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The static views would otherwise keep this finished screen in memory.
        hcvodlist = progresslist = null;
        // Also clears downsadapter's static protext field when the screen ends.
        downsadapter.protext = null;
    }

}
