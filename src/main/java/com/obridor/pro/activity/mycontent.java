/*
 * Lets the user change the nickname and choose an avatar from a list supplied by the server.
 * onCreate colours the views from main's static strings, wires the click handlers, starts loading
 * the avatar grid and shows the current avatar from index.USER_PORTRAIT. Nickname and avatar
 * changes send GET requests to main.API carrying index.USER_ID, and the server's reply text is
 * shown as a toast. handler and client are static so the static upicons and upusericon can use
 * them, which means those methods work only after onCreate has assigned both. showtx records
 * whether the avatar panel txlayout is open so the back key can close it first.
 */
package com.obridor.pro.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.adapter.iconadapter;
import com.obridor.pro.list.list_icon;
import com.obridor.pro.tool.AnimationUtils;
import com.obridor.pro.tool.GradientUtils;
import com.obridor.pro.tool.ProgressDialogUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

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

public class mycontent extends AppCompatActivity {
    private ImageView closeiconlayout;
    private LinearLayout jianbianlayout,txlayout,uptxlayuot;
    public static Handler handler;
    /**
     * Set to null in onDestroy, so the static request methods need a later onCreate to have a
     * client again.
     */
    public static OkHttpClient client;
    /**
     * True while txlayout is shown. Every open and close path updates it, and onKeyDown reads it.
     */
    private boolean showtx;
    private TextInputEditText nametext;
    private TextInputLayout inputlayout;
    private TextView subedit;
    /**
     * Static so upicons can attach its adapter from a static context.
     */
    public static RecyclerView recicons;
    public static ImageView seticon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.mycontent);
        ImageView end = findViewById(R.id.end);
        TextView backtitle = findViewById(R.id.backtitle);
        // Every colour string from main must be in a form Color.parseColor accepts, such as
        // "#RRGGBB", and must be set before this screen opens.
        end.setColorFilter(Color.parseColor(main.imgbackcolor));
        backtitle.setTextColor(Color.parseColor(main.backtextcolor));
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        nametext = findViewById(R.id.nametext);
        subedit = findViewById(R.id.subedit);
        inputlayout = findViewById(R.id.inputlayout);
        txlayout = findViewById(R.id.txlayout);
        uptxlayuot = findViewById(R.id.uptxlayuot);
        seticon = findViewById(R.id.seticon);
        recicons = findViewById(R.id.recicons);
        closeiconlayout = findViewById(R.id.closeiconlayout);
        jianbianlayout = findViewById(R.id.jianbianlayout);
        closeiconlayout.setColorFilter(Color.parseColor(main.Appcolor));
        // ColorStateList takes the first matching row and the empty row matches any state, so
        // focused and unfocused hints both get Appcolor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.parseColor(main.Appcolor), // 获取焦点时的颜色
                Color.parseColor(main.Appcolor)  // 未获取焦点时的颜色
        };
        ColorStateList myTextInputLayoutHintTextColorList = new ColorStateList(states, colors);
        inputlayout.setHintTextColor(myTextInputLayoutHintTextColorList);
        inputlayout.setBoxStrokeColor(Color.parseColor(main.Appcolor));
        // jbcolor is a comma-separated list, so "#FF0000,#0000FF" yields two gradient colours.
        // Entries are not trimmed, so they must hold no spaces.
        String[] colorStringArray = main.jbcolor.split(",");
        int[] colorIntArray = new int[colorStringArray.length];
        for (int i = 0; i < colorStringArray.length; i++) {
            colorIntArray[i] = Color.parseColor(colorStringArray[i]);
        }
        GradientUtils.setGradientBackground(jianbianlayout,colorIntArray,0);
        setClick();
        upicons(this);
        // Glide.with(view) ties this load to the lifecycle of the view's host, and the image
        // cross-fades in once loaded.
        Glide.with(seticon)
                .load(index.USER_PORTRAIT)
                .apply(new RequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(seticon);

        subedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upname(mycontent.this);
            }
        });
    }

    private void upname(Context context){
        ProgressDialogUtil progressDialog = new ProgressDialogUtil();
        // Only an empty string is rejected, so a name of spaces is still sent.
        String newname = String.valueOf(nametext.getText());
        if(newname.isEmpty()){Toasty.warning(mycontent.this, "请输入新昵称！", Toast.LENGTH_SHORT, true).show();}else{
        // The progress dialog opens before the request, and both callbacks dismiss it.
        ProgressDialogUtil.showProgress(context,"正在修改中...");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API+"api.php?type=setNmae&user="+ index.USER_ID +"&name="+Uri.encode(newname))
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> {Toasty.error(context, "网络故障或服务器未响应！", Toast.LENGTH_SHORT, true).show();ProgressDialogUtil.dismissProgress();});
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx reply closes the response and takes the failure path. Any 2xx
                        // body is shown as a success toast whatever it says.
                        if (!response.isSuccessful()) {response.close();onFailure(call, new IOException("HTTP " + response.code()));return;}
                        String res=response.body().string();
                        // The body is read on the OkHttp thread, since it can be read only once
                        // and must not be read on the main thread; only the resulting string is
                        // posted.
                        handler.post(() -> {Toasty.success(context,res,Toast.LENGTH_SHORT,true).show();ProgressDialogUtil.dismissProgress();});
                    }
                });
            }
        });
    }
}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open avatar panel and otherwise finishes. It returns true in both
        // cases, so default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(showtx){
                showtx=false;
                AnimationUtils.fadeOutSlideDown(txlayout,300,true);
            }else{
                finish();}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the avatar list and fills recicons as a five-column grid. It must run after onCreate
     * has set handler, client and recicons.
     */
    public static void upicons(Context context){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API+"api.php?type=getIcons")
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> {Toasty.error(context, "头像列表获取失败！请重试！", Toast.LENGTH_SHORT, true).show();});
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // A missing or empty "list" changes nothing: no toast appears and the
                            // grid keeps what it had.
                            if(jsonArray != null && jsonArray.length()>0){
                                List<list_icon> Icons = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is re-parsed from its string form. An object
                                    // element round-trips, while any other element throws
                                    // JSONException, which shows the failure toast.
                                    JSONObject jsonic = new JSONObject(jsonArray.optString(i));
                                    Icons.add(new list_icon(jsonic.optString("id"),jsonic.optString("icon")));
                                }
                                iconadapter iconadapter = new iconadapter(context,Icons);
                                // Only the RecyclerView calls are posted to the main thread; the
                                // list and adapter are built on the OkHttp thread.
                                handler.post(() -> {recicons.setAdapter(iconadapter);recicons.setLayoutManager(new GridLayoutManager(context, 5));});
                            }
                        } catch (JSONException e) {onFailure(call, new IOException(e));}
                    }
                });
            }
        });
    }

    /**
     * Sends the chosen avatar id to the server. The id is appended without encoding. The progress
     * dialog is shown inside the posted runnable, so context must still be a live Activity when it
     * runs.
     */
    public static void upusericon(Context context,String id){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil progressDialog = new ProgressDialogUtil();
                ProgressDialogUtil.showProgress(context,"正在修改中...");
                Request request = new Request.Builder()
                        .get()
                        .url(main.API+"api.php?type=setIcon&user="+index.USER_ID+"&iconid="+id)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> {
                            Toasty.error(context, "网络出现故障或服务器未响应！", Toast.LENGTH_SHORT,true).show();
                            ProgressDialogUtil.dismissProgress();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Uses the same status handling as upname: a non-2xx reply goes to
                        // onFailure, and any 2xx body text becomes the success toast.
                        if (!response.isSuccessful()) {response.close();onFailure(call, new IOException("HTTP " + response.code()));return;}
                        String code = response.body().string();
                        handler.post(() -> {
                            Toasty.success(context, code, Toast.LENGTH_SHORT,true).show();
                            ProgressDialogUtil.dismissProgress();
                        });

                    }

                });
            }
        });
    }

    /**
     * Three views toggle the panel: uptxlayuot opens it, while closeiconlayout and a tap on
     * txlayout itself close it. Each close path clears showtx so the next back press finishes the
     * screen.
     */
    private void setClick(){
        closeiconlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtx=false;
                AnimationUtils.fadeOutSlideDown(txlayout,300,true);
            }
        });

        uptxlayuot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtx=true;
                AnimationUtils.fadeInSlideUp(txlayout,300,true);
            }
        });

        txlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtx=false;
                AnimationUtils.fadeOutSlideDown(txlayout,300,true);
            }
        });

        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler stays set: a request still running when the screen closes posts its answer
        // through it.
        if (handler != null) {
            // A null token clears every pending post on the shared handler, so request runnables
            // queued but not yet run never start.
            handler.removeCallbacksAndMessages(null);
        }
        if (client != null) {
            // Calls already enqueued keep running on OkHttp's dispatcher; only new requests need a
            // client from a later onCreate.
            client = null;
        }
    }
}
