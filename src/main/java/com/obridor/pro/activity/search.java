/*
 * Runs the search screen. onCreate colours and wires the views, stores them in static fields,
 * requests a hot list from main.API and shows past queries from local storage. A search reads the
 * edit box and saves the query as an empty file under search/. It then refreshes the history row,
 * requests matches and fills a three-column grid, switching between the panel fxlayout and the
 * result list soulist. The static methods read fields that onCreate assigns, so they assume it has
 * already run. Network callbacks arrive off the main thread and pass UI work back through handler
 * or runOnUiThread.
 */
package com.obridor.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.adapter.phbvodadapter;
import com.obridor.pro.adapter.souadapter;
import com.obridor.pro.adapter.vodadapter;
import com.obridor.pro.list.list_phbvod;
import com.obridor.pro.list.list_soutext;
import com.obridor.pro.list.list_vod;
import com.obridor.pro.tool.GradientUtils;
import com.obridor.pro.tool.ProgressDialogUtil;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.widget.EditTextView;
import com.google.android.material.card.MaterialCardView;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search extends AppCompatActivity {
    /**
     * fxlayout and soulist are shown in turn: the panel while typing or after an empty or failed
     * search, the grid once results arrive.
     */
    public static LinearLayout fxlayout;
    public static RecyclerView lslist;
    public static RecyclerView soulist;
    /**
     * These fields are static so the static methods can reach them without an instance; every
     * onCreate overwrites them, so they point at the most recently created screen.
     */
    public static StorageUtils storageUtils;
    public static RecyclerView hotlists;
    public static Activity activity;
    /**
     * Bound to the main looper, so anything posted here may touch views.
     */
    public static Handler handler;
    public static OkHttpClient client;
    public static ProgressDialogUtil progressDialogUtil;
    private TextView soutext;
    private MaterialCardView editcard;

    public static EditTextView editsearch;
    public static LinearLayout jianbianlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw beyond the window's normal bounds, under the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.search);

        ImageView end = findViewById(R.id.end);
        // main.imgbackcolor must be a colour string Color.parseColor accepts, or it throws
        // IllegalArgumentException and onCreate stops.
        end.setColorFilter(Color.parseColor(main.imgbackcolor));

        activity = search.this;
        progressDialogUtil = new ProgressDialogUtil();
        fxlayout = findViewById(R.id.fxlayout);
        lslist = findViewById(R.id.lslist);
        soulist = findViewById(R.id.soulist);
        storageUtils = new StorageUtils(search.this);
        hotlists = findViewById(R.id.hotlist);
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();

        soutext = findViewById(R.id.soutext);
        soutext.setTextColor(Color.parseColor(main.backtextcolor));

        editcard = findViewById(R.id.editcard);
        editcard.setAlpha(0.75f);
        editsearch = findViewById(R.id.editsearch);
        editsearch.setCursorColor(Color.parseColor("#2c2c2c"));
        editsearch.setCursorWidth(5);
        editsearch.setCursorHeight(40);

        jianbianlayout = findViewById(R.id.jianbianlayout);

        // main.jbcolor is a comma-separated list of colours: for example "#ff0000,#0000ff" gives a
        // two-entry int array. Entries are not trimmed, so a space after a comma makes parseColor
        // throw.
        String[] colorStrings = main.jbcolor.split(",");
        int[] colors = new int[colorStrings.length];
        for (int i = 0; i < colorStrings.length; i++) {
            String colorString = colorStrings[i];
            int color = Color.parseColor(colorString);
            colors[i] = color;
        }
        GradientUtils.setGradientBackground(jianbianlayout, colors, 0);

        // Tapping the box brings the panel back and hides any earlier results.
        editsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fxlayout.setVisibility(View.VISIBLE);
                soulist.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 加载热播列表
        jrHotList(search.this);

        soutext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sou(search.this, search.this);
            }
        });
        // Must follow the assignment of storageUtils and lslist, which it reads.
        upsearchText(search.this);

        // 信息流广告
        if (main.AD_SWITCH.contains("ok")) {
            // The ad loads only when AD_SWITCH and XXL_SWITCH both contain "ok" and AdUnLock does
            // not. A failed load is only logged, and xxlLayout stays as it is.
            if (main.XXL_SWITCH.contains("ok")) {
                if (!main.AdUnLock.contains("ok")) {
                    ViewGroup ADFrameLayout = findViewById(R.id.xxlLayout);
                    YLAdSdk.loadExpressAd(this, ADFrameLayout, main.AD_XXL, new YLAdLoadAdapter() {
                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            index.log("信息流广告加载失败！" + msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds the horizontal history row from the file names in the search folder, one item per
     * file. For example "cat.txt" becomes "cat". A new adapter is set on every call, so the row
     * matches storage after each search.
     */
    public static void upsearchText(Context context){
        // 本地缓存数据
        List<String> fileNames = storageUtils.getFileList("search");
        List<list_soutext> sou = new ArrayList<>();
        for (String fileName : fileNames) {
            // replace strips every ".txt" in the name, not only the ending.
            sou.add(new list_soutext(fileName.replace(".txt","")));
        }
        souadapter souadapter = new souadapter(context,sou,activity);
        lslist.setAdapter(souadapter);
        lslist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
    }

    /**
     * Hides the soft keyboard using the focused view's window token. With nothing focused, a fresh
     * View stands in, so getWindowToken still has a receiver.
     */
    public static void hideKeyboard(Activity Activitya) {
        InputMethodManager imm = (InputMethodManager) Activitya.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = Activitya.getCurrentFocus();
        if (view == null) {
            view = new View(Activitya);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts a search for the edit box text; empty text only shows a warning. A hit list, no hits
     * and unreadable JSON each dismiss the progress dialog on the main thread. The activity
     * parameter shadows the static field of the same name.
     */
    public static void sou(Context context, Activity activity){
        hideKeyboard(activity);
        // String.valueOf never yields null here, so the isEmpty test decides. Whitespace-only text
        // still counts as a query.
        String text = String.valueOf(editsearch.getText());
        if (text != null && !text.isEmpty()){
            fxlayout.setVisibility(View.GONE);
            // 加载动画
            ProgressDialogUtil.showProgress(context,"正在搜索中...");
            // 本地缓存数据
            if (!storageUtils.isFileExists("search/"+text+".txt")) {
                // The query becomes the file name and the body stays empty. The file is written
                // only if absent, so repeating a query adds no second history entry.
                storageUtils.writeFile("search/"+text+".txt", "");
            }

            // Refreshed before the request, so the new query shows in the row even if the search
            // then fails.
            upsearchText(context);

            // Posting only delays building the request; enqueue then runs the call on OkHttp's own
            // threads.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 搜索请求
                    Request request = new Request.Builder()
                            .get()
                            .url(main.API + "api.php?type=getsearch&text="+Uri.encode(text))
                            .build();

                    // Uri.encode above escapes the keyword (a space becomes %20, & becomes %26),
                    // so the keyword cannot break into the URL's other parameters.
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // Undoes the earlier setup: the panel returns, the grid hides, the
                            // dialog closes and an error toast shows.
                            handler.post(() ->{
                                fxlayout.setVisibility(View.VISIBLE);
                                soulist.setVisibility(View.GONE);

                                ProgressDialogUtil.dismissProgress();
                                Toasty.error(context,"搜索失败！", Toast.LENGTH_SHORT, true).show();
                            });
                        }
                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                // The grid is replaced only when "list" is a non-empty array. Each
                                // element is reparsed from its string form, and missing fields
                                // become empty strings through optString. No hits bring the panel
                                // back and close the dialog; an unreadable answer does so as a
                                // failure.
                                if (jsonArray != null && jsonArray.length() > 0){
                                    List<list_vod> list_vodserach = new ArrayList<>();
                                    for (int i=0;i<jsonArray.length();i++){
                                        // An element that is not a JSON object makes this
                                        // constructor throw, and the whole search then goes to the
                                        // failure path.
                                        JSONObject item = new JSONObject(jsonArray.optString(i));
                                        list_vodserach.add(new list_vod(item.optString("vod_name"),item.optString("vod_pic"),item.optString("vod_remarks"),item.optString("vod_id")));
                                    }
                                    // The list is built on the network thread and handed over
                                    // complete, so the adapter never sees it change.
                                    handler.post(() -> {
                                        soulist.setVisibility(View.VISIBLE);

                                        ProgressDialogUtil.dismissProgress();
                                        // Items fill the cell width and take their own height.
                                        vodadapter vodadapter = new vodadapter(context,list_vodserach, RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
                                        soulist.setAdapter(vodadapter);
                                        // Three columns; a new adapter and layout manager replace
                                        // the old ones on every search.
                                        soulist.setLayoutManager(new GridLayoutManager(context,3));
                                    });
                                } else {
                                    handler.post(() -> {
                                        fxlayout.setVisibility(View.VISIBLE);
                                        soulist.setVisibility(View.GONE);
                                        ProgressDialogUtil.dismissProgress();
                                    });
                                }
                            } catch (JSONException e) {
                                // Wrapping the parse error reuses onFailure, so bad JSON also
                                // shows the error toast.
                                onFailure(call, new IOException(e));
                            }
                        }
                    });
                }
            });
        }else {
            // Empty input changes neither the views nor the stored history.
            Toasty.warning(context, "请输入搜索关键词！", Toast.LENGTH_SHORT, true).show();
        }
    }
    /**
     * Fetches the hot list once per onCreate and lists one entry per element of "list", top to
     * bottom. A failed request, unreadable JSON or a missing or empty list leave hotlists
     * unchanged, with no message. The result goes to the UI through this activity's runOnUiThread.
     */
    private void jrHotList(Context context){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 热搜列表请求
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getSearchText")
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {}
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0){
                                List<list_phbvod> list_vodhotlist = new ArrayList<>();
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject item = new JSONObject(jsonArray.optString(i));
                                    // list_phbvod takes id, picture, name, daily hits, remarks,
                                    // blurb in that order, unlike list_vod, so argument order
                                    // matters.
                                    list_vodhotlist.add(new list_phbvod(item.optString("vod_id"), item.optString("vod_pic"), item.optString("vod_name"), item.optString("vod_hits_day"),item.optString("vod_remarks"),item.optString("vod_blurb")));
                                }
                                runOnUiThread(() -> {
                                    phbvodadapter phbvodadapter = new phbvodadapter(list_vodhotlist,context);
                                    hotlists.setAdapter(phbvodadapter);
                                    hotlists.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
                                });
                            }
                        } catch (JSONException e) {}
                    }
                });
            }
        });
    }
}
