/*
 * Binds watch-history entries (list_lsvod) into cards inflated from R.layout.list_lsvod. Each bind
 * loads the cover with Glide, shows the episode name after the "看到:" prefix along with the title,
 * and sets a click that opens the player activity with that entry's data. The constructor's width
 * and height, in dp, can force a fixed card size. The list is held by reference and exposed
 * through getListVods, so callers that change it must notify the adapter themselves.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_lsvod;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class lsvodadapter extends RecyclerView.Adapter<lsvodadapter.vodadapterholder> {
    /**
     * Held by reference, not copied; getItemCount and every bind read it directly, so its size
     * must match what the RecyclerView was last told.
     */
    private List<list_lsvod> listVods;

    public List<list_lsvod> getListVods() {
        return listVods;
    }

    private Context context;
    /**
     * Card size in dp. A value of -1 or -2 in either field keeps the inflated layout sizes; these
     * values equal LayoutParams.MATCH_PARENT and WRAP_CONTENT.
     */
    private int width = -1,height = -1;

    //构造函数
    public  lsvodadapter(Context context, List<list_lsvod> listVods, int width,int height)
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
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_lsvod,parent,false);
        //传递布局给holder
        vodadapterholder vh =new vodadapterholder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull vodadapterholder holder, int position) {
        // Resizes only when both dimensions are real dp values. For example, width 110 and height
        // 200 at density 3.0 give a 330×600 px root and a 240 px (80 dp) cover card. Width and
        // height never change after construction, so a recycled holder always gets the same sizes
        // again.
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
        Glide.with(context).load(listVods.get(position).getImg()).apply(new RequestOptions()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).error(R.mipmap.icon).into(holder.list_vod_pic);
        // Values are copied into locals so the listener built below captures this item's data. The
        // listener is replaced on each bind, so a recycled holder never fires with an earlier
        // item's values.
        int jposition = listVods.get(position).getPosition();
        long playetime = listVods.get(position).getPlayertime();
        holder.list_vod_blurb.setText("看到:" + listVods.get(position).getJname());
        holder.list_vod_vodtitle.setText(listVods.get(position).getName());
        String vod_name = listVods.get(position).getName();
        String vod_id = listVods.get(position).getVodid();
        String vod_pic = listVods.get(position).getImg();
        //写点击事件
        holder.list_vod_cardvoiew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, player.class);
                // Besides name, id and cover, this passes the item's position under "position" and
                // the saved time as a long under "playetime". The receiving activity must read
                // these exact key strings, including the spelling "playetime".
                i.putExtra("vod_name", vod_name).putExtra("vod_id",vod_id).putExtra("vod_pic",vod_pic).putExtra("position", jposition).putExtra("playetime",playetime);
                index.log(String.valueOf("传参" + jposition));
                context.startActivity(i);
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

        //观看进度、标题、封面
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
     * Converts dp to pixels by screen density and truncates the result: 45 dp at density 1.5 is
     * 67.5, returned as 67.
     */
    private int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

}
