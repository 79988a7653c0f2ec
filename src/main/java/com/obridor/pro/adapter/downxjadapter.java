/*
 * Shows the episodes of the current video as download buttons. Each tap marks its title as
 * downloading and passes the show name held in player.vod_name, the episode title and its URL to
 * player.downvod, so the player screen must have set vod_name first. A width string containing
 * "max" stretches every item to its parent's width.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_downxj;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class downxjadapter extends RecyclerView.Adapter<downxjadapter.vodxjadapterholder> {
    private List<list_downxj> listVodxjs;
    /**
     * Only checked for the substring "max". Any other value keeps the layout's own width.
     */
    private String width;
    private Context context;
    private int BackColor;
    private int Textcolor;

    public downxjadapter(List<list_downxj> list, Context context, int backcolor, int textcolor, String szwidth) {
        listVodxjs = list;
        this.context = context;
        BackColor = backcolor;
        Textcolor = textcolor;
        width = szwidth;
    }

    @Override
    public vodxjadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_downxj, parent, false);
        return new vodxjadapterholder(view);
    }

    @Override

    public void onBindViewHolder(vodxjadapterholder holder, final int position) {
        // Applied on each bind. Since width is fixed per adapter, every holder gets the same
        // setting.
        if (width.contains("max")) {
            index.log("最大化");
            ViewGroup.LayoutParams layoutParams = holder.xxbjclick.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.xxbjclick.setLayoutParams(layoutParams);
        }
        holder.xjtitle.setText(listVodxjs.get(position).getXj_title());
        final String vodurl = listVodxjs.get(position).getXj_url();
        final String jname = listVodxjs.get(position).getXj_title();
        holder.xjclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suffix lives only on the view. A rebind resets the title from the list.
                holder.xjtitle.setText(listVodxjs.get(position).getXj_title() + "(正在下载...)");
                player.downvod(player.vod_name, jname, vodurl, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listVodxjs.size();
    }

    public static class vodxjadapterholder extends RecyclerView.ViewHolder {
        LinearLayout xxbjclick;
        TextView xjtitle;
        MaterialCardView xjclick;


        public vodxjadapterholder(View itemView) {
            super(itemView);
            xxbjclick = itemView.findViewById(R.id.xxbjclick);
            xjtitle = itemView.findViewById(R.id.xjtitle);
            xjclick = itemView.findViewById(R.id.xjclick);
        }
    }

    /**
     * Multiplies by screen density and truncates, e.g. 10 dp at density 2.75 gives 27.5, stored as
     * 27 px.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
