/*
 * Lists list_xjdown episodes for down_player, giving the row whose position equals the static
 * down_player.xjposition main.Appcolor text and drawing the rest in #2c2c2c. A width string
 * containing "max" makes each row MATCH_PARENT wide. Tapping a row other than the current one
 * calls down_player.setPlayerVod for it and then records it as the current position.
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
import com.obridor.pro.activity.down_player;
import com.obridor.pro.activity.main;
import com.obridor.pro.list.list_xjdown;

import java.util.List;

public class xjdownadapter extends RecyclerView.Adapter<xjdownadapter.xjdownadapterholder> {
    private Context context;
    private List<list_xjdown> listXjdowns;
    private String width;
    public xjdownadapter(Context context,List<list_xjdown> listXjdowns,String width){
        this.context=context;
        this.listXjdowns=listXjdowns;
        this.width=width;
    }
    @NonNull
    @Override
    public xjdownadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_xjdown,parent,false);
        return new xjdownadapterholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull xjdownadapterholder holder, int position) {
        if (width.contains("max")){
            ViewGroup.LayoutParams layoutParams=holder.xxbjclick.getLayoutParams();
            layoutParams.width=-1;
            holder.xxbjclick.setLayoutParams(layoutParams);
        }
        holder.xjtitle.setText(listXjdowns.get(position).getJname());
        int thisposition=listXjdowns.get(position).getPosition();
        // Both branches set the color, so a recycled holder never keeps a previous row's
        // highlight.
        if (down_player.xjposition==thisposition){
            holder.xjtitle.setTextColor(Color.parseColor(main.Appcolor));
        }else {
            holder.xjtitle.setTextColor(Color.parseColor("#2c2c2c"));
        }
        // Clicks are taken on the row's LinearLayout, the same view that the "max" branch widens.
        holder.xxbjclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already current does nothing, so setPlayerVod is not
                // called again for it.
                if (down_player.xjposition!=thisposition){
                    // setPlayerVod runs while down_player.xjposition still holds the previous
                    // position; the new value is stored only after it returns.
                    down_player.setPlayerVod(thisposition,context);
                    down_player.xjposition=thisposition;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listXjdowns.size();
    }

    public static class xjdownadapterholder extends RecyclerView.ViewHolder {
        TextView xjtitle;
        LinearLayout xxbjclick;
        public xjdownadapterholder(@NonNull View itemView) {
            super(itemView);
            xjtitle=itemView.findViewById(R.id.xjtitle);
            xxbjclick=itemView.findViewById(R.id.xxbjclick);
        }
    }
}
