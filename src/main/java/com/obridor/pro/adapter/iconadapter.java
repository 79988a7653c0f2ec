/*
 * Shows a grid of selectable avatar images from list_icon entries. Tapping one loads its URL into
 * mycontent.seticon as a preview and sends its id to mycontent.upusericon, so the mycontent screen
 * must have set that static view first.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.activity.mycontent;
import com.obridor.pro.list.list_icon;

import java.util.List;

public class iconadapter extends RecyclerView.Adapter<iconadapter.iconadapterholder> {
    private Context context;
    private List<list_icon> iconList;

    public iconadapter(Context context, List<list_icon> iconList) {
        this.context = context;
        this.iconList = iconList;
    }

    @Override
    public iconadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_icon, parent, false);
        return new iconadapterholder(view);
    }

    @Override
    public void onBindViewHolder(iconadapterholder holder, final int position) {
        // Glide is scoped to the item view, so the load follows that view's lifecycle and a later
        // load into the same view replaces it.
        Glide.with(holder.iconview).load(iconList.get(position).getIconUrl())
                .apply(new RequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iconview);
        final String id = iconList.get(position).getIconID();
        final String iconurl = iconList.get(position).getIconUrl();
        // The id and URL are captured at bind time, so the tap applies the icon this row showed
        // when it was bound.
        holder.iconview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview request is issued before the upload call and does not depend on its
                // outcome.
                Glide.with(mycontent.seticon).load(iconurl)
                        .apply(new RequestOptions())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mycontent.seticon);
                mycontent.upusericon(context, id);
            }
        });
    }




    @Override
    public int getItemCount() {
        return iconList.size();
    }


    public static class iconadapterholder extends RecyclerView.ViewHolder {
        ImageView iconview;


        public iconadapterholder(View itemView) {
            super(itemView);
            iconview = itemView.findViewById(R.id.iconview);
        }
    }
}
