/*
 * Lists the playback sources of the current title and switches between them. Each row shows a
 * source name, and the row whose stored index equals player.bfyposition is highlighted. A tap
 * splits that source's episode string from player.vod_xj and rebuilds player.vod_player_xj and
 * three episode lists. It also updates the source label and restarts playback at the same episode.
 * All shared state lives in static fields of player, so this adapter works only while that
 * screen's views are set.
 */
package com.obridor.pro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.main;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_bfy;
import com.obridor.pro.list.list_downxj;
import com.obridor.pro.list.list_vodxj;

import java.util.ArrayList;
import java.util.List;

public class bfqadapter extends RecyclerView.Adapter<bfqadapter.bfqadapterholder> {
    private List<list_bfy> bfyList;
    private Context context;

    public static class  bfqadapterholder extends RecyclerView.ViewHolder{
        LinearLayout bfyclick;
        TextView bfyTitle;

        public bfqadapterholder(View view){
            super(view);
            this.bfyclick = view.findViewById(R.id.bfyclick);
            this.bfyTitle = view.findViewById(R.id.bfyTitle);
        }
    };

    public bfqadapter(List<list_bfy> bfyList, Context context){
        this.bfyList = bfyList;
        this.context = context;
    }

    @NonNull
    @Override
    public bfqadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bfy,parent,false);
        bfqadapterholder holder = new bfqadapterholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull bfqadapterholder holder, @SuppressLint("RecyclerView") int position) {
        holder.bfyTitle.setText(bfyList.get(position).getBfqTitle());

        // The index stored in the item, not the adapter position, is the key into player.vod_xj
        // and the value compared with bfyposition.
        int thisposition = bfyList.get(position).getPosition();

        // The current source gets the app colour at size 18, the others grey at 16.
        if (thisposition == player.bfyposition){
            holder.bfyTitle.setTextColor(Color.parseColor(main.Appcolor));
            holder.bfyTitle.setTextSize(18);
        }else {
            holder.bfyTitle.setTextColor(Color.parseColor("#9e9e9e"));
            holder.bfyTitle.setTextSize(16);
        }

        String lxtext = bfyList.get(position).getBfqTitle();
        holder.bfyclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once player.bfylist has an adapter; notifyDataSetChanged rebinds every
                // row so the highlight moves to the tapped source.
                if (player.bfylist.getAdapter() != null){
                    player.bfyposition = thisposition;
                    player.bfylist.getAdapter().notifyDataSetChanged();

                    player.vod_player_xj.clear();
                    // Episodes are separated by '#' and each is "name$url"; '$' is escaped because
                    // split takes a regex. For example "E1$u1#E2$u2" gives two episodes indexed 0
                    // and 1. An episode without '$' has no element 1 and throws
                    // ArrayIndexOutOfBoundsException.
                    String[] xjs = player.vod_xj.get(thisposition).split("#");
                    int xjlength = 0;
                    List<list_vodxj> vodxjList = new ArrayList<>();
                    List<list_downxj> hcxjList = new ArrayList<>();
                    for (String xj:xjs) {
                        String[] xjjx = xj.split("\\$");
                        // vod_player_xj was cleared first, so its indices line up with xjlength
                        // and the list entries built alongside.
                        player.vod_player_xj.add(xjjx[1]);
                        vodxjList.add(new list_vodxj(xjjx[0],xjjx[1],xjlength));
                        hcxjList.add(new list_downxj(xjjx[0],xjjx[1],xjlength));
                        xjlength++;
                    }
                    // vodxjList backs both episode adapters and hcxjList the download grid, so all
                    // three show the same episodes in the same order.
                    vodxjadapter vodxjadapter = new vodxjadapter(vodxjList,context, Color.parseColor("#f5f5f5"),Color.parseColor("#2c2c2c"),"auto");
                    player.vod_xjlist.setAdapter(vodxjadapter);
                    player.vod_xjlist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                    // For example source "HD" with 12 episodes shows "HD(12集)".
                    player.vodplayerlx.setText(lxtext+"("+String.valueOf(xjlength)+"集)");
                    // Keeps the same episode index and the current playback position. A source
                    // with fewer episodes plays its last one from the start instead.
                    long playat = player.exoPlayer.getCurrentPosition();
                    // For example episode index 7 on a source with 5 episodes becomes 4, starting
                    // at 0 ms.
                    if (player.xjposition > xjlength - 1) {player.xjposition = xjlength - 1;playat = 0;}
                    player.setJXplayer(player.vod_player_xj.get(player.xjposition),context,playat,true);

                    // The vertical episode picker gets a fresh adapter over the new source's
                    // episodes.
                    vodxjadapter xjadapter = new vodxjadapter(vodxjList,context,Color.parseColor("#424242"),Color.parseColor("#ffffff"),"max");
                    player.xuanjilist.setAdapter(xjadapter);
                    player.xuanjilist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

                    // The download grid uses three columns.
                    downxjadapter downxjadapter = new downxjadapter(hcxjList,context,Color.parseColor("#f5f5f5"),Color.parseColor("#2c2c2c"),"max");
                    player.hcvodlist.setAdapter(downxjadapter);
                    player.hcvodlist.setLayoutManager(new GridLayoutManager(context,3));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bfyList.size();
    }
}
