/*
 * Shows list_year tags as cards and styles the selected one, which is the item whose position
 * equals index.yearposition at the item's page index. Several pages can share the static
 * yearposition array, each item carrying its own pageposition to pick its slot. Tapping a tag
 * stores its position in that slot and calls index.refYearAdapter with the page, the tag text and
 * the context.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.main;
import com.obridor.pro.list.list_year;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class yearadapter extends RecyclerView.Adapter<yearadapter.tagadapterholder> {
    private Context context;
    private List<list_year> listTags;
    public yearadapter(Context context,List<list_year> listTags){
        this.context=context;
        this.listTags=listTags;
    }
    @NonNull
    @Override
    public tagadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_year,parent,false);
        return new tagadapterholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull tagadapterholder holder, int position) {

        holder.list_tag_title.setText(listTags.get(position).getTagTitle());
        int thisposition=listTags.get(position).getPosition();
        int pageposition=listTags.get(position).getPageposition();
        // Throws ArrayIndexOutOfBoundsException if pageposition lies outside index.yearposition.
        if (thisposition== index.yearposition[pageposition]){
            // Selected style is main.cardcolor behind main.tagcolor text at 16 sp; the else branch
            // resets all three so recycled holders lose it.
            holder.list_tag_yd.setCardBackgroundColor(Color.parseColor(main.cardcolor));
            holder.list_tag_title.setTextColor(Color.parseColor(main.tagcolor));
            holder.list_tag_title.setTextSize(16);
        }else {
            // Fully transparent ARGB, so unselected tags show only their text.
            holder.list_tag_yd.setCardBackgroundColor(Color.parseColor("#00000000"));
            holder.list_tag_title.setTextColor(Color.parseColor(main.taguncolor));
            holder.list_tag_title.setTextSize(14);
        }
        String TagText=listTags.get(position).getTagTitle();
        holder.list_tag_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is written before refYearAdapter is called, so that call sees the new
                // selection.
                index.yearposition[pageposition]=thisposition;
                index.refYearAdapter(pageposition,TagText,context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTags.size();
    }

    public static class tagadapterholder extends RecyclerView.ViewHolder {
        /**
         * list_tag_yd receives the background color and list_tag_click receives clicks; they are
         * looked up as separate views.
         */
        MaterialCardView list_tag_yd,list_tag_click;
        TextView list_tag_title;
        public tagadapterholder(@NonNull View itemView) {
            super(itemView);
            list_tag_title=itemView.findViewById(R.id.list_tag_title);
            list_tag_yd=itemView.findViewById(R.id.list_tag_yd);
            list_tag_click=itemView.findViewById(R.id.list_tag_click);
        }
    }
}
