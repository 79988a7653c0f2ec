/*
 * Shows the favorites screen as a three-column grid built from the files in the like storage
 * directory, walking the file list from last to first. Each file's title, image, jname and id are
 * looked up by marker through StringExtractor. Unlike the history screen, no numbers are parsed,
 * so every file with non-empty text becomes a cell. The clear button deletes the whole directory
 * and rebuilds, onStart rebuilds on every return, and a feed ad loads when the switches in main
 * allow it.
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
import com.obridor.pro.adapter.likevodadapter;
import com.obridor.pro.list.list_likevod;
import com.obridor.pro.tool.GradientUtils;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.StringExtractor;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class like extends AppCompatActivity {
    public static RecyclerView histroyList;
    public static StorageUtils storageUtils;
    public static StringExtractor stringExtractor;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.like);
        ImageView backimg = findViewById(R.id.end);
        TextView backtitle = findViewById(R.id.backtitle);
        backimg.setColorFilter(Color.parseColor(main.imgbackcolor));
        backtitle.setTextColor(Color.parseColor(main.backtextcolor));
        ImageView clearimg = findViewById(R.id.clear);
        clearimg.setColorFilter(Color.parseColor(main.ImgColor));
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
        // Any switch value containing "ok" enables the ad, and any AdUnLock value containing it
        // suppresses the ad. Load errors are only logged.
        if(main.AD_SWITCH.contains("ok") && main.XXL_SWITCH.contains("ok") && !main.AdUnLock.contains("ok")){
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
                // Removes every saved favorite at once, and the grid is rebuilt only on success.
                boolean result = storageUtils.delete("like");
                if(result){
                    Toasty.success(like.this, "清空成功！",
                            Toast.LENGTH_SHORT, true).show();
                    refHistroy(context);
                }else{
                    Toasty.error(like.this, "清空失败！",
                            Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }
    public static void refHistroy(Context context){
        List<String> mystardata = storageUtils.getFileList("like");
        // Same reverse walk as the history list: for files [a, b, c], the cells come out c, b, a.
        int a = mystardata.size() - 1;
        List<list_likevod> lsAllList = new ArrayList<>();
        for (int i = 0; i < mystardata.size(); i++) {
            String fname = mystardata.get(a);
            String readStr = storageUtils.readFile("like/" + fname);
            String vod_pic = StringExtractor.extract(readStr, "img(", ")");
            String vod_name = StringExtractor.extract(readStr, "title(", ")");
            String jname = StringExtractor.extract(readStr, "jname(", ")");
            String vod_id = StringExtractor.extract(readStr, "id(", ")");
            // Files read as null or empty are skipped without breaking the reverse walk, because a
            // still steps down.
            if(readStr != null && !readStr.isEmpty()){
                final list_likevod item = new list_likevod(vod_name, jname,
                        vod_pic, vod_id);
                lsAllList.add(item);
            }
            a = a - 1;
        }
        // The static histroyList here is this screen's own field, separate from the one in the
        // history screen. A fresh adapter replaces the old one on each call.
        likevodadapter adapter = new likevodadapter(context, lsAllList, -1, -2);
        histroyList.setAdapter(adapter);
        histroyList.setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Also runs right after onCreate, so the first display builds the grid twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refHistroy(this);
    }
}
