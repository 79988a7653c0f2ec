/*
 * Renders replies (list_subcomment) in rows from R.layout.list_subcomment. Each row shows an
 * avatar loaded with Glide, the author title, the reply text and its add time. The adapter only
 * displays data and handles no clicks, and it reads the constructor's list directly on every bind
 * and count.
 */
package com.obridor.pro.adapter;

import android.content.Context;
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
import com.obridor.pro.list.list_subcomment;

import java.util.List;

public class subcommentadapter extends RecyclerView.Adapter<subcommentadapter.commentadapterholder> {
    /**
     * Read on every bind and count, so callers that change this list must notify the adapter.
     */
    private List<list_subcomment> comments;
    private Context context;

    //构造函数
    public  subcommentadapter(Context context, List<list_subcomment> comments)
    {
        this.context=context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public commentadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //填充布局（Fill layer）
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subcomment,parent,false);
        //传递布局给holder
        commentadapterholder ca =new commentadapterholder(view);
        return ca;
    }

    @Override
    public void onBindViewHolder(@NonNull commentadapterholder holder, int position) {
        // Unlike the video lists, this sets no centerCrop and no error drawable, so scaling
        // follows the ImageView's own scale type from the layout.
        Glide.with(context).load(comments.get(position).getIcon()).apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.icon);
        holder.title.setText(comments.get(position).getTitle());
        holder.commentText.setText(comments.get(position).getText());
        // The add time is shown as the string the item holds; no date formatting happens here.
        holder.addtime.setText(comments.get(position).getAddtime());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    //补充：创建holder以便复用
    public static class commentadapterholder extends RecyclerView.ViewHolder{
        //评论内容、时间、标题、头像、布局
        TextView commentText,addtime,title;
        ImageView icon;
        LinearLayout sublayout;

        public commentadapterholder(@NonNull View itemView) {
            super(itemView);
            sublayout = itemView.findViewById(R.id.sublayout);
            commentText = itemView.findViewById(R.id.commentText);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            addtime = itemView.findViewById(R.id.addtime);
        }
    }
}
