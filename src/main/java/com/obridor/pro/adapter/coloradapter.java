/*
 * Shows a list of colour swatches and keeps the chosen one in player's static fields. Each swatch
 * is filled with its colour string. The swatch whose stored index equals player.colorposition
 * shows a check mark tinted with main.Appcolor. A tap stores that index and colour string in
 * player.colorposition and player.checkColor, then rebinds player.colorlist so the check moves.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.main;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_dmcolor;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class coloradapter extends RecyclerView.Adapter<coloradapter.coloradapterholder> {
    private List<list_dmcolor> dmcolors;
    private Context context;

    public static class coloradapterholder extends RecyclerView.ViewHolder {
        MaterialCardView colorcard;
        ImageView colorcheck;

        public coloradapterholder(View view){
            super(view);
            this.colorcheck = view.findViewById(R.id.colorcheck);
            this.colorcard = view.findViewById(R.id.colorcard);
        }
    };

    public coloradapter (List<list_dmcolor> dmcolors, Context context){
        this.dmcolors = dmcolors;
        this.context = context;
    }

    @NonNull
    @Override
    public coloradapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dmcolor,parent,false);
        coloradapterholder holder = new coloradapterholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull coloradapterholder holder, int position) {
        // The index stored in the item, not the adapter position, identifies the selection.
        int thisposition = dmcolors.get(position).getPosition();
        String color = dmcolors.get(position).getColor();
        // Each colour string must be one Color.parseColor accepts, or binding throws
        // IllegalArgumentException.
        holder.colorcard.setCardBackgroundColor(Color.parseColor(color));

        if (player.colorposition == thisposition){
            holder.colorcheck.setVisibility(View.VISIBLE);
        }else{
            holder.colorcheck.setVisibility(View.GONE);
        }

        holder.colorcheck.setColorFilter(Color.parseColor(main.Appcolor));

        holder.colorcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                player.colorposition = thisposition;
                // Rebinds every swatch in player.colorlist, so only the newly chosen one keeps the
                // check; this needs that list to have its adapter set.
                player.colorlist.getAdapter().notifyDataSetChanged();

                // Kept as the raw string, for example "#ffffff", not as a parsed int.
                player.checkColor = color;
            }
        });

    }

    @Override
    public int getItemCount() {
        // One swatch per entry in dmcolors.
        return dmcolors.size();
    }
}
