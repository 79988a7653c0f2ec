/*
 * Binds a list of list_vod entries into cards inflated from R.layout.list_vod, each showing a
 * Glide-loaded poster, a remarks line and a title. The width and height given to the constructor
 * are applied in dp to every row's root layout, and the card is then set to 80 dp tall, unless
 * either value is -1 or -2, in which case the layout's own sizes stay. Tapping a card starts the
 * player activity with the row's title, id and picture as string extras.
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
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_vod;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class vodadapter extends RecyclerView.Adapter<vodadapter.vodadapterholder> {
    private Context context;
    private List<list_vod> listVods;
    /**
     * Sizes in dp, fixed for the adapter's lifetime, so every row takes the same sizing branch.
     */
    private int width,height;
    public vodadapter(Context context,List<list_vod> listVods,int width,int height){
        this.context=context;
        this.listVods=listVods;
        this.width=width;
        this.height=height;
    }
    @NonNull
    @Override
    public vodadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vod,parent,false);
        return new vodadapterholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull vodadapterholder holder, int position) {
        // Only apply a fixed size when neither dimension is MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        if (width==-1|width==-2){

        }else {
            if (height==-1|height==-2){

            }else {
                ViewGroup.LayoutParams layoutParams=holder.list_vod_rootlayout.getLayoutParams();
                // dpToPx truncates, e.g. width 110 at density 2.75 gives 302.5, stored as 302 px.
                layoutParams.width=dpToPx(width,context);
                layoutParams.height=dpToPx(height,context);
                holder.list_vod_rootlayout.setLayoutParams(layoutParams);

                // The same LayoutParams variable is reused for the card, whose height is set to 80
                // dp regardless of the height passed in.
                layoutParams=holder.list_vod_cardvoiew.getLayoutParams();
                layoutParams.height=dpToPx(80,context);
                holder.list_vod_cardvoiew.setLayoutParams(layoutParams);
            }
        }
        // When the picture cannot be loaded Glide shows R.mipmap.icon instead; centerCrop fills
        // the ImageView and crops what overflows.
        Glide.with(context).load(listVods.get(position).getVodPic()).apply(new RequestOptions())
                .centerCrop().transition(DrawableTransitionOptions.withCrossFade()).error( R.mipmap.icon)
                .into(holder.list_vod_pic);

        holder.list_vod_blurb.setText(listVods.get(position).getVod_remarks());
        holder.list_vod_vodtitle.setText(listVods.get(position).getVodTitle());
        // Values are copied into locals at bind time so the listener below keeps this row's data
        // even after the holder is recycled for another position.
        String vod_name = listVods.get(position).getVodTitle();
        String vod_id = listVods.get(position).getVodId();
        String vod_pic = listVods.get(position).getVodPic();
        holder.list_vod_cardvoiew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2=new Intent(context, player.class);
                (intent2.putExtra("vod_name",vod_name)).putExtra("vod_id",vod_id).putExtra("vod_pic",vod_pic);
                context.startActivity(intent2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listVods.size();
    }

    public static class vodadapterholder extends RecyclerView.ViewHolder{
        LinearLayout list_vod_rootlayout;
        ImageView list_vod_pic;
        TextView list_vod_blurb,list_vod_vodtitle;
        MaterialCardView list_vod_cardvoiew;
        public vodadapterholder(@NonNull View itemView) {
            super(itemView);
            list_vod_cardvoiew=itemView.findViewById(R.id.list_vod_cardvoiew);
            list_vod_rootlayout=itemView.findViewById(R.id.list_vod_rootlayout);
            list_vod_pic=itemView.findViewById(R.id.list_vod_pic);
            list_vod_vodtitle=itemView.findViewById(R.id.list_vod_vodtitle);
            list_vod_blurb =itemView.findViewById(R.id.list_vod_blurb);
        }
    }
    /**
     * Multiplies by the display density and casts, dropping the fraction, e.g. 80 dp at density
     * 1.5 gives 120 px.
     */
    private int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
    /**
     * Returns the list the adapter renders itself, so changes made through it show up on the next
     * rebind.
     */
    public List<list_vod> getListVods() {
        return listVods;
    }

}
