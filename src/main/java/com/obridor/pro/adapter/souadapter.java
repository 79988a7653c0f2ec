/*
 * Shows saved search keywords (list_soutext) in rows from R.layout.list_searchtext. Tapping a row
 * writes its keyword into the search activity's static input field, then calls search.sou with the
 * stored context and activity. Long-pressing deletes that keyword's file under "search/" through
 * StorageUtils. If the deletion succeeds, it then calls search.upsearchText.
 */
package com.obridor.pro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.search;
import com.obridor.pro.list.list_soutext;
import com.obridor.pro.tool.StorageUtils;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class souadapter extends RecyclerView.Adapter<souadapter.souadapterholder>
{
    //定义有用变量
    private List<list_soutext> listSoutexts;
    private Context context;
    /**
     * Passed to search.sou, together with context, when a keyword is tapped.
     */
    private Activity activity;

    //构造函数
    public  souadapter(Context context, List<list_soutext> listSoutexts, Activity activity)
    {
        //绑定值
        this.context=context;
        this.listSoutexts=listSoutexts;
        this.activity = activity;
    }
    @NonNull
    @Override
    public souadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //填充布局（Fill layer）
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_searchtext,parent,false);
        //传递布局给holder
        souadapterholder sa =new souadapterholder(view);
        return sa;
    }

    @Override
    public void onBindViewHolder(@NonNull souadapterholder holder, int position) {
        //适配数据
        holder.soutitle.setText(listSoutexts.get(position).getSoutitle());
        String title = listSoutexts.get(position).getSoutitle();
        //点击事件
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //填入关键词并搜索
                search.editsearch.setText(title);
                search.sou(context,activity);
            }
        });
        //长按删除
        holder.click.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StorageUtils s = new StorageUtils(context);
                // Each keyword is stored as its own file named after it; for example, keyword
                // "abc" maps to "search/abc.txt". upsearchText is only called when delete returns
                // true, so a failed delete leaves the list untouched.
                if (s.delete("search/" + title + ".txt")) {
                    search.upsearchText(context);
                }
                // Returning true consumes the long press, so the row's click handler does not also
                // fire and start a search.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        //返回集合大小
        return listSoutexts.size();
    }

    //补充：创建holder以便复用
    public static class souadapterholder extends RecyclerView.ViewHolder{
        //文字内容，点击区域
        TextView soutitle;
        MaterialCardView click;

        public souadapterholder(@NonNull View itemView) {
            super(itemView);
            //控件初始化
            soutitle = itemView.findViewById(R.id.soutitle);
            click = itemView.findViewById(R.id.click);
        }
    }
}
