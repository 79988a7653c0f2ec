/*
 * Binds home banner entries to pages of a banner widget. Each page loads the entry's image with
 * Glide and shows its name. A tap opens the player screen with the entry's name, id and image URL
 * as extras. The holder keeps the two views found once per inflated page, so binding does not look
 * them up again.
 */
package com.obridor.pro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.activity.player;
import com.obridor.pro.fragment.homebanner;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class banneradapter extends BannerAdapter<homebanner, banneradapter.banneradapterholder> {

    /**
     * Used only to start the player screen from banner taps.
     */
    private Context context;

    public static class banneradapterholder extends RecyclerView.ViewHolder {
        TextView bannerTitle;
        ImageView bannerImg;

        public banneradapterholder(View view) {
            super(view);
            bannerTitle = view.findViewById(R.id.bannerTitle);
            bannerImg = view.findViewById(R.id.bannerImg);
        }
    }

    public banneradapter(List<homebanner> datas, Context mcontext) {
        super(datas);
        context = mcontext;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindView(banneradapterholder holder, homebanner data, final int position, int size) {
        // Glide ties the load to the ImageView. A failed load shows R.mipmap.icon; successful ones
        // fade in.
        Glide.with(holder.bannerImg)
                .load(mDatas.get(position).getImgurl())
                .error(R.mipmap.icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions())
                .into(holder.bannerImg);

        holder.bannerTitle.setText(mDatas.get(position).getVodName());

        holder.bannerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开详情
                Intent intent = new Intent(context, player.class);
                // The key names vod_name, vod_id and vod_pic must match what the receiving screen
                // looks up.
                intent.putExtra("vod_name",data.getVodName()).putExtra("vod_id", data.getVodID()).putExtra("vod_pic", data.getImgurl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public banneradapterholder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the view LayoutParams. Both sides are
        // then forced to MATCH_PARENT, so each page fills the banner whatever the layout file
        // declares.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        return new banneradapterholder(view);
    }
}
