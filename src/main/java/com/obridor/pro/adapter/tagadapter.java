/*
 * Draws a row of category tags (list_tag) and highlights the selected one. The selection lives in
 * the static array index.tagposition, one slot per page. A tag is selected when its own position
 * equals the slot for its pageposition. A tap stores the tag's position in that slot, then calls
 * index.refTagAdapter with the page and tag text, so the refresh that follows sees the new choice.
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
import com.obridor.pro.list.list_tag;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class tagadapter extends RecyclerView.Adapter<tagadapter.tagadapterholder> {
    private List<list_tag> listTags;
    private Context context;

    //构造函数
    public  tagadapter(Context context, List<list_tag> listTags)
    {
        //绑定值
        this.context=context;
        this.listTags = listTags;
    }

    @NonNull
    @Override
    public tagadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //填充布局（Fill layer）
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tag,parent,false);
        //传递布局给holder
        tagadapterholder vh =new tagadapterholder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull tagadapterholder holder, int position) {
        //适配数据
        holder.list_tag_title.setText(listTags.get(position).getTagTitle());
        int thisposition = listTags.get(position).getPosition();
        int pageposition = listTags.get(position).getPageposition();
        //选中判断
        if (thisposition == index.tagposition[pageposition]) {
            holder.list_tag_yd.setCardBackgroundColor(Color.parseColor(main.cardcolor));
            holder.list_tag_title.setTextColor(Color.parseColor(main.tagcolor));
            // Selected tags grow from 14 to 16; setTextSize with one argument takes scaled pixels
            // (sp).
            holder.list_tag_title.setTextSize(16);
        } else {
            // The fully transparent background hides the selection card for unselected tags.
            holder.list_tag_yd.setCardBackgroundColor(Color.parseColor("#00000000"));
            holder.list_tag_title.setTextColor(Color.parseColor(main.taguncolor));
            holder.list_tag_title.setTextSize(14);
        }
        String TagText = listTags.get(position).getTagTitle();
        //点击事件
        holder.list_tag_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新
                index.tagposition[pageposition]=thisposition;
                index.refTagAdapter(pageposition, TagText, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        //返回集合大小
        return listTags.size();
    }

    //创建ViewHolder,方便复用的类
    public static class tagadapterholder extends RecyclerView.ViewHolder{

        //标签文字、选中背景、点击区域
        TextView list_tag_title;
        /**
         * list_tag_yd is the card tinted for selection; list_tag_click is the separate tap target.
         */
        MaterialCardView list_tag_yd,list_tag_click;


        //构造函数绑定
        public tagadapterholder(@NonNull View itemView) {
            super(itemView);
            list_tag_title = itemView.findViewById(R.id.list_tag_title);
            list_tag_yd = itemView.findViewById(R.id.list_tag_yd);
            list_tag_click = itemView.findViewById(R.id.list_tag_click);
        }

    }
}
