/*
 * Lists favourited videos with cover, title and the episode saved with each favourite. Rows take a
 * fixed size in dp given to the constructor unless a dimension is a LayoutParams sentinel. A tap
 * opens player with the video's name, id and cover URL.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_likevod;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class likevodadapter extends RecyclerView.Adapter<likevodadapter.vodadapterholder> {
    private Context context;
    private List<list_likevod> listVods;
    /**
     * Sizes are in dp. MATCH_PARENT or WRAP_CONTENT in either one leaves the inflated layout
     * untouched.
     */
    private int width;
    private int height;

    public likevodadapter(Context context, List<list_likevod> listVods, int width, int height) {
        this.context = context;
        this.listVods = listVods;
        this.width = width;
        this.height = height;
    }

    @Override
    public vodadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_likevod, parent, false);
        return new vodadapterholder(view);
    }

    @Override
    public void onBindViewHolder(vodadapterholder holder, final int position) {
        // The sentinels are negative (-1 and -2), so they must be caught before scaling. At
        // density 3, -1 would become -3 px, which is no longer the sentinel.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT
                || height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {

        } else {
            // Example at density 3: width 120 and height 200 give a 360 x 600 px root and a card
            // 240 px high.
            ViewGroup.LayoutParams layoutParams = holder.list_vod_rootlayout.getLayoutParams();
            layoutParams.width = dpToPx(width, context);
            layoutParams.height = dpToPx(height, context);
            holder.list_vod_rootlayout.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = holder.list_vod_cardvoiew.getLayoutParams();
            layoutParams2.height = dpToPx(80, context);
            holder.list_vod_cardvoiew.setLayoutParams(layoutParams2);
        }
        // centerCrop fills the cover area, and a failed load shows R.mipmap.icon instead.
        Glide.with(context).load(listVods.get(position).getImg())
                .apply(new RequestOptions())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.mipmap.icon)
                .into(holder.list_vod_pic);
        // The blurb line shows the episode stored with the favourite rather than a description of
        // the video.
        holder.list_vod_blurb.setText("收藏看到:" + listVods.get(position).getJname());
        holder.list_vod_vodtitle.setText(listVods.get(position).getName());
        // Captured at bind time, so the tap opens the video this row showed when it was bound.
        final String vod_name = listVods.get(position).getName();
        final String vod_id = listVods.get(position).getVodid();
        final String vod_pic = listVods.get(position).getImg();


        holder.list_vod_cardvoiew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, player.class);
                intent.putExtra("vod_name", vod_name)
                        .putExtra("vod_id", vod_id)
                        .putExtra("vod_pic", vod_pic);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listVods.size();
    }

    /**
     * Scales by screen density and truncates toward zero, e.g. 50 dp at density 2.625 gives
     * 131.25, stored as 131 px.
     */
    private int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }


    /**
     * Returns the backing list itself, not a copy.
     */
    public List<list_likevod> getListVods() {
        return listVods;
    }

    public static class vodadapterholder extends RecyclerView.ViewHolder {
        LinearLayout list_vod_rootlayout;
        TextView list_vod_vodtitle;
        TextView list_vod_blurb;
        ImageView list_vod_pic;
        MaterialCardView list_vod_cardvoiew;


        public vodadapterholder(View itemView) {
            super(itemView);
            list_vod_cardvoiew = itemView.findViewById(R.id.list_vod_cardvoiew);
            list_vod_rootlayout = itemView.findViewById(R.id.list_vod_rootlayout);
            list_vod_pic = itemView.findViewById(R.id.list_vod_pic);
            list_vod_vodtitle = itemView.findViewById(R.id.list_vod_vodtitle);
            list_vod_blurb = itemView.findViewById(R.id.list_vod_blurb);


        }
    }
}
