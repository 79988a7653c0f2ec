/*
 * Shows the watch-history screen as a three-column grid built from the files in the ls storage
 * directory, walking the file list from last to first. refHistroy reads each file, looks up its
 * fields by marker through StringExtractor and hands the rows to a fresh lsvodadapter. The clear
 * button deletes the whole directory and then rebuilds the grid. The static fields let refHistroy
 * be called from other classes, but only between onCreate and onDestroy, since onDestroy sets
 * histroyList to null.
 */
package com.obridor.pro.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.adapter.lsvodadapter;
import com.obridor.pro.list.list_lsvod;
import com.obridor.pro.tool.GradientUtils;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.StringExtractor;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class histroy extends AppCompatActivity {
    public static RecyclerView histroyList;
    public static StorageUtils storageUtils;
    public static StringExtractor stringExtractor;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.histroy);
        ImageView clearimg = findViewById(R.id.clear);
        clearimg.setColorFilter(Color.parseColor(main.ImgColor));
        ImageView backimg = findViewById(R.id.end);
        TextView backtitle = findViewById(R.id.backtitle);
        backimg.setColorFilter(Color.parseColor(main.imgbackcolor));
        backtitle.setTextColor(Color.parseColor(main.backtextcolor));
        histroyList = findViewById(R.id.histroyList);
        stringExtractor = new StringExtractor();
        storageUtils = new StorageUtils(this);
        LinearLayout jianbianlayout = findViewById(R.id.jianbianlayout);
        String[] colorStrings = main.jbcolor.split(",");
        // 将颜色字符串转换为整数数组
        int[] colors = new int[colorStrings.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(colorStrings[i]);
        }
        GradientUtils.setGradientBackground(jianbianlayout, colors, 0);
        setclick(this);
        refHistroy(this);
        // The checks use contains, not equals: any switch value holding the substring "ok" turns
        // ads on, and any AdUnLock value holding it turns them off.
        if(main.AD_SWITCH.contains("ok") && main.XXL_SWITCH.contains("ok") && !main.AdUnLock.contains("ok")){
            // Load failures are only logged, and the screen carries on without the ad.
            YLAdSdk.loadExpressAd(this, findViewById(R.id.xxlLayout), main.AD_XXL, new YLAdLoadAdapter() {
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    index.log("信息流广告加载失败！" + message);
                }
            });//信息流
        }
    }
    private void setclick(Context context){
        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the whole ls directory. The grid is rebuilt only when the delete reports
                // success, so a failure leaves the old cells showing.
                boolean result = storageUtils.delete("ls");
                if(result){
                    Toasty.success(histroy.this, "清空成功！",
                            Toast.LENGTH_SHORT, true).show();
                    refHistroy(context);
                }else{
                    Toasty.error(histroy.this, "清空失败！",
                            Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }
    public static void refHistroy(Context context){
        List<String> filsPaths = storageUtils.getFileList("ls");
        // Index a runs from the last file downward while i only counts, so files [a, b, c] are
        // read as c, b, a and the last listed file becomes the first cell.
        int a = filsPaths.size() - 1;
        List<list_lsvod> lsAllList = new ArrayList<>();
        for (int i = 0; i < filsPaths.size(); i++) {
            String fname = filsPaths.get(a);
            String readStr = storageUtils.readFile("ls/" + fname);
            String vod_pic = StringExtractor.extract(readStr, "img(", ")");
            String vod_name = StringExtractor.extract(readStr, "name(", ")");
            String jname = StringExtractor.extract(readStr, "jname(", ")");
            String vod_id = StringExtractor.extract(readStr, "vod_id(", ")");
            // Files with null or empty text, or without numeric position and playertime values,
            // produce no cell, and the following files move up.
            try {
                int post = Integer.parseInt(StringExtractor.extract(readStr, "position(", ")"));
                long duration = Long.parseLong(StringExtractor.extract(readStr, "playertime(", ")"));
                index.log(String.valueOf("历史position" + post));
                if(readStr != null && !readStr.isEmpty()){
                    final list_lsvod item = new list_lsvod(vod_name, jname,
                            vod_pic, vod_id, duration, post);
                    lsAllList.add(item);
                }
            } catch (NumberFormatException ignored) {}
            a = a - 1;
        }
        // A new adapter and layout manager are set on every call instead of updating the old ones,
        // so each refresh rebuilds the whole grid.
        lsvodadapter adapter = new lsvodadapter(context, lsAllList, -1, -2);
        histroyList.setAdapter(adapter);
        histroyList.setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Runs right after onCreate, so the first display builds the grid twice. On later returns it
     * picks up entries written while the screen was hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refHistroy(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list would otherwise keep this finished screen in memory.
        histroyList = null;
    }
}
