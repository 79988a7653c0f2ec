/*
 * Renders a list of list_vodxj episodes as cards, giving the row whose position equals
 * player.xjposition main.Appcolor text and the others the Textcolor passed in. Every card's
 * background is the BackColor given. A width string containing "max" stretches each row's layout
 * to MATCH_PARENT. Tapping a card records its position in player.xjposition, calls
 * player.setJXplayer with the episode URL and then stores the title in player.jname.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.main;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_vodxj;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class vodxjadapter extends RecyclerView.Adapter<vodxjadapter.vodxjadapterholder> {
    private Context context;
    private List<list_vodxj> listVodxjs;
    private int BackColor,Textcolor;
    /**
     * Only checked for the substring "max"; any other value leaves the layout width from the XML.
     */
    private String width;
    public vodxjadapter(List<list_vodxj> listVodxjs, Context context,int BackColor,
                        int Textcolor,String width){
        this.listVodxjs=listVodxjs;
        this.context=context;
        this.BackColor=BackColor;
        this.Textcolor=Textcolor;
        this.width=width;
    }
    @NonNull
    @Override
    public vodxjadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vodxj,parent,false);
        return new vodxjadapterholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull vodxjadapterholder holder, int position) {
        if (width.contains("max")){
            ViewGroup.LayoutParams layoutParams=holder.xxbjclick.getLayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
            layoutParams.width=-1;
            holder.xxbjclick.setLayoutParams(layoutParams);
            index.log("-1");
        }
        holder.xjtitle.setText(listVodxjs.get(position).getXj_title());
        // Compared with the static player.xjposition, so the highlight depends on shared state
        // rather than on the adapter index.
        int thisposition=listVodxjs.get(position).getPosition();
        holder.xjclick.setCardBackgroundColor(BackColor);
        if (thisposition==player.xjposition){
            // Color.parseColor throws IllegalArgumentException if main.Appcolor is not a valid
            // color string.
            holder.xjtitle.setTextColor(Color.parseColor(main.Appcolor));
        }else {
            holder.xjtitle.setTextColor(Textcolor);
        }
        String vodurl=listVodxjs.get(position).getXj_url();
        String jname=listVodxjs.get(position).getXj_title();
        holder.xjclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only static fields change here and the adapter is not notified, so rows already
                // on screen keep their old text color until they are rebound.
                player.xjposition=thisposition;
                player.setJXplayer(vodurl,context,0L,true);
                player.jname=jname;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listVodxjs.size();
    }

    public static class vodxjadapterholder extends RecyclerView.ViewHolder{
        MaterialCardView xjclick;
        LinearLayout xxbjclick;
        TextView xjtitle;
        public vodxjadapterholder(@NonNull View itemView) {
            super(itemView);
            xxbjclick=itemView.findViewById(R.id.xxbjclick);
            xjtitle=itemView.findViewById(R.id.xjtitle);
            xjclick=itemView.findViewById(R.id.xjclick);
        }
    }

    /**
     * Same truncating conversion as elsewhere: 40 dp at density 3 gives 120 px.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
