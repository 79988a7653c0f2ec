/*
 * Fills ranking rows (list_phbvod) from R.layout.list_phb. Each bind loads the cover, sets the
 * title, description and two badge texts, tints the hot badge with the app color, and makes the
 * row open the player activity for that title. Data flows from the constructor's list straight
 * into the holder's views; the adapter keeps no state besides the list and context.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.activity.main;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_phbvod;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class phbvodadapter extends RecyclerView.Adapter<phbvodadapter.phbvodadapterholder> {
    private List<list_phbvod> phbvods;
    private Context context;
    //构造函数
    public  phbvodadapter(List<list_phbvod> phbvods,Context context)
    {
        //绑定值
        this.phbvods=phbvods;
        this.context=context;
    }

    @NonNull
    @Override
    public phbvodadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //填充布局（Fill layer）
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_phb,parent,false);
        //传递布局给holder
        phbvodadapterholder vh =new phbvodadapterholder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull phbvodadapterholder holder, int position) {
        //适配数据
        Glide.with(context).load(phbvods.get(position).getPic()).error(R.mipmap.icon).apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(holder.image);
        holder.title.setText(phbvods.get(position).getTitle());
        holder.desc.setText(phbvods.get(position).getDesc());
        holder.zptext.setText(phbvods.get(position).getZp());
        holder.hottext.setText(phbvods.get(position).getHot());
        // main.Appcolor must be a string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; otherwise parseColor throws IllegalArgumentException during bind.
        holder.hotbg.setCardBackgroundColor(Color.parseColor(main.Appcolor));
        // Both badge backgrounds are made translucent here on every bind: the hot badge at 0.35
        // opacity and the zp badge at 0.6.
        holder.hotbg.setAlpha((float) 0.35);
        holder.zpbg.setAlpha((float) 0.6);
        // Copied into locals so the click listener captures this row's values. Each bind replaces
        // the listener, which keeps recycled rows pointed at their current item.
        String vod_name = phbvods.get(position).getTitle();
        String vod_id = phbvods.get(position).getVodid();
        String vod_pic = phbvods.get(position).getPic();

        //点击事件
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, player.class);
                // Only name, id and cover are sent; no position or playback-time extras are added
                // here.
                i.putExtra("vod_name", vod_name).putExtra("vod_id", vod_id).putExtra("vod_pic", vod_pic);
                context.startActivity(i);
            }
        });

    }
    @Override
    public int getItemCount() {
        //返回集合大小
        return phbvods.size();
    }

    //创建ViewHolder,方便复用的
     public static class phbvodadapterholder extends RecyclerView.ViewHolder{
        //列表项控件
        TextView title,hottext,zptext,desc;
        /**
         * click is the card that receives taps; hotbg and zpbg are the badge backgrounds whose
         * color and alpha are set in bind.
         */
        MaterialCardView hotbg,zpbg,click;
        ImageView image,hoticon;
        //构造函数绑定
         public phbvodadapterholder(@NonNull View itemView) {
             super(itemView);
             image = itemView.findViewById(R.id.image);
             hoticon = itemView.findViewById(R.id.hoticon);
             title = itemView.findViewById(R.id.title);
             hottext = itemView.findViewById(R.id.hottext);
             zptext = itemView.findViewById(R.id.zptext);
             desc = itemView.findViewById(R.id.desc);
             hotbg = itemView.findViewById(R.id.hotbg);
             zpbg = itemView.findViewById(R.id.zpbg);
             click= itemView.findViewById(R.id.click);
         }
     }

}
