/*
 * Lists downloaded videos, one row per list_downvod entry with its name and episode count. A tap
 * opens down_player for that name. A long press asks for confirmation, deletes the name's folder
 * under Downloads through StorageUtils and has downs rebuild the list.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.down_player;
import com.obridor.pro.activity.downs;
import com.obridor.pro.list.list_downvod;
import com.obridor.pro.tool.MaterialDialog;
import com.obridor.pro.tool.StorageUtils;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class downvodadapter extends RecyclerView.Adapter<downvodadapter.downvodadapterholder> {
    private Context context;
    private List<list_downvod> downvodList;

    public downvodadapter(Context context, List<list_downvod> downvodList) {
        this.context = context;
        this.downvodList = downvodList;
    }

    @Override
    public downvodadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_downvod, parent, false);
        return new downvodadapterholder(view);
    }

    @Override

    public void onBindViewHolder(downvodadapterholder holder, final int position) {
        holder.title.setText(downvodList.get(position).getFilename());
        // getFiles() is shown followed by "集", e.g. 12 gives "12集".
        holder.js.setText(String.valueOf(downvodList.get(position).getFiles()) + "集");
        // Captured at bind time, so the tap and delete handlers both act on this name rather than
        // on whatever sits at the position later.
        final String filename = downvodList.get(position).getFilename();
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, down_player.class);
                intent.putExtra("vod_name", filename);
                context.startActivity(intent);
            }
        });
        // Returning true below consumes the long press, so the plain click does not also open the
        // player.
        holder.click.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MaterialDialog dialog = new MaterialDialog(context);
                final StorageUtils storageUtils = new StorageUtils(context);
                dialog.setMessage("是否删除该视频？")
                        .setButton1("取消", v1 -> {
                            dialog.dismiss();
                        })
                        .setButton2("删除", v12 -> {
                            // A video named "abc" passes "Downloads/abc" to StorageUtils.delete.
                            // The returned flag only chooses which toast appears.
                            boolean b = storageUtils.delete("Downloads/" + filename);
                            if (b) {
                                Toasty.success(context, "删除成功！", Toast.LENGTH_SHORT, true).show();
                            } else {
                                Toasty.error(context, "删除失败，自己找原因！", Toast.LENGTH_SHORT, true).show();
                            }
                            // Runs after success and after failure, so the list is reloaded either
                            // way before the dialog closes.
                            downs.Allhcvods(context);
                            dialog.dismiss();
                        }).show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return downvodList.size();
    }

    /**
     * Returns the backing list itself.
     */
    public List<list_downvod> getDownvodList() {
        return downvodList;
    }


    public static class downvodadapterholder extends RecyclerView.ViewHolder {
        TextView title;
        TextView js;
        LinearLayout click;

        public downvodadapterholder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            js = itemView.findViewById(R.id.js);
            click = itemView.findViewById(R.id.click);
        }
    }
}
