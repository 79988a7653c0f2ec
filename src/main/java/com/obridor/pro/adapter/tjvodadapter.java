/*
 * Lists recommended videos (list_vod) and switches playback in place. A card tap does not start a
 * new activity. Instead it writes the title, id and cover into the player's static fields, resets
 * its index fields, and calls player.initVodinfo, with danmview stopped before that call and
 * started after it. Card sizing uses the same optional width and height in dp as the history list,
 * and the cover loads with Glide.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_vod;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class tjvodadapter extends RecyclerView.Adapter<tjvodadapter.vodadapterholder> {
    /**
     * Exposed by reference through getListVods, so callers that modify this list must notify the
     * adapter.
     */
    private List<list_vod> listVods;

    public List<list_vod> getListVods() {
        return listVods;
    }

    private Context context;
    /**
     * A value of -1 or -2 in either field keeps the layout's own size; any other pair is treated
     * as dp.
     */
    private int width = -1,height = -1;

    //构造函数
    public  tjvodadapter(Context context, List<list_vod> listVods, int width,int height)
    {
        //绑定值
        this.context=context;
        this.listVods = listVods;
        this.width = width;
        this.height = height;
    }

    @NonNull
    @Override
    public vodadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //填充布局（Fill layer）
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vod,parent,false);
        //传递布局给holder
        vodadapterholder vh =new vodadapterholder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull vodadapterholder holder, int position) {
        // For example, width 120 and height 180 at density 2.0 set the root to 240×360 px and the
        // cover card to 160 px tall. Sizes are fixed per adapter, so recycled holders receive the
        // same values.
        if(width!=-1&&width!=-2&&height!=-1&&height!=-2){
            ViewGroup.LayoutParams params = holder.list_vod_rootlayout.getLayoutParams();
            params.width = dpToPx(width,context);
            params.height = dpToPx(height,context);
            holder.list_vod_rootlayout.setLayoutParams(params);
            ViewGroup.LayoutParams pic_params = holder.list_vod_cardvoiew.getLayoutParams();
            pic_params.height = dpToPx(80,context);
            holder.list_vod_cardvoiew.setLayoutParams(pic_params);
        }
        //适配数据
        Glide.with(context).load(listVods.get(position).getVodPic()).apply(new RequestOptions()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).error(R.mipmap.icon).into(holder.list_vod_pic);
        // The remarks text goes into the blurb view, which the history list uses for its "看到:"
        // progress line.
        holder.list_vod_blurb.setText(listVods.get(position).getVod_remarks());
        holder.list_vod_vodtitle.setText(listVods.get(position).getVodTitle());
        // Copied into locals so the listener captures this card's item. The listener is replaced
        // on every bind, so recycled cards never act on a previous item.
        String vod_name = listVods.get(position).getVodTitle();
        String vod_id = listVods.get(position).getVodId();
        String vod_pic = listVods.get(position).getVodPic();
        //写点击事件
        holder.list_vod_cardvoiew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All of the player's static fields are assigned first, and initVodinfo is then
                // called with them already in place.
                player.vod_name = vod_name;
                player.vod_id = vod_id;
                player.vod_pic = vod_pic;
                // Both index fields restart at 0 for the newly chosen video, and vodplayercode is
                // cleared before the reload.
                player.xjposition = 0;
                player.bfyposition = 0;
                // danmview is stopped before initVodinfo and started again after it returns. It
                // must therefore be non-null when a card is tapped, or stop() throws
                // NullPointerException.
                player.danmview.stop();
                player.vodplayercode = false;
                player.initVodinfo(context);
                player.danmview.start();
            }
        });
    }

    @Override
    public int getItemCount() {
        //返回集合大小
        return listVods.size();
    }

    //创建ViewHolder,方便复用的类
    public static class vodadapterholder extends RecyclerView.ViewHolder{

        //备注、标题、封面
        TextView list_vod_blurb,list_vod_vodtitle;
        ImageView list_vod_pic;
        //父布局
        MaterialCardView list_vod_cardvoiew;
        LinearLayout list_vod_rootlayout;

        //构造函数绑定
        public vodadapterholder(@NonNull View itemView) {
            super(itemView);
            list_vod_cardvoiew = itemView.findViewById(R.id.list_vod_cardvoiew);
            list_vod_rootlayout = itemView.findViewById(R.id.list_vod_rootlayout);
            list_vod_pic = itemView.findViewById(R.id.list_vod_pic);
            list_vod_vodtitle = itemView.findViewById(R.id.list_vod_vodtitle);
            list_vod_blurb = itemView.findViewById(R.id.list_vod_blurb);
        }

    }
    /**
     * Same truncating dp-to-px conversion as the history list: 33 dp at density 1.5 gives 49.5,
     * returned as 49.
     */
    private int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
