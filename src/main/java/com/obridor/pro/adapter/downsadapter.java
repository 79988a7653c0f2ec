package com.obridor.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.R;
import com.obridor.pro.activity.downs;
import com.obridor.pro.list.list_downprogress;
import com.obridor.pro.tool.VideoDownloadManager;

import es.dmoral.toasty.Toasty;

import java.util.List;

/**
 * Rows for active download tasks. Each bind starts a loop on downs.handler that refreshes the
 * progress text every 1000 ms until the task reports COMPLETED or the row is bound again or
 * recycled.
 */
public class downsadapter extends RecyclerView.Adapter<downsadapter.downsadapterholder> {
    /**
     * Static, and reassigned from VideoDownloadManager.getInstance on every bind.
     */
    public static VideoDownloadManager downloadManager;
    private Context context;
    private List<list_downprogress> listDownprogresses;
    /**
     * Static. Holds the progress view of the most recently bound row only.
     */
    public static TextView protext;

    public downsadapter(Context context, List<list_downprogress> listDownprogresses) {
        this.context = context;
        this.listDownprogresses = listDownprogresses;
    }

    @Override
    public downsadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_downprogress, parent, false);
        return new downsadapterholder(view);
    }

    @Override
    public void onBindViewHolder(downsadapterholder holder, final int thisposition) {
        downloadManager = VideoDownloadManager.getInstance(context);
        final VideoDownloadManager.DownloadTask task = downloadManager.getTask(listDownprogresses.get(thisposition).getTaskid());
        // The loop of the task this holder showed before is removed, so each holder runs one loop
        // for its current task. A row hidden for a completed task is shown again, unless its own
        // task has completed since the list was built: the manager then no longer holds it.
        downs.handler.removeCallbacks(holder.loop);
        holder.rootlayout.setVisibility(task != null ? View.VISIBLE : View.GONE);
        if (task == null) return;
        holder.down_title.setText(task.getFileName());
        protext = holder.down_progress;
        // The Runnable reschedules itself. It stops in the COMPLETED branch, where no further
        // postDelayed is issued, or when the holder is bound again or recycled.
        downs.handler.post(holder.loop = new Runnable() {
            @Override
            public void run() {
                holder.down_progress.setText(String.valueOf(task.getProgress() + "%"));
                // The status is matched by its string form, so any status whose text contains
                // "COMPLETED" ends the loop and hides the row.
                if (String.valueOf(task.getStatus()).contains("COMPLETED")) {
                    Toasty.success(context, task.getFileName() + "下载完成！").show();
                    holder.rootlayout.setVisibility(View.GONE);
                    downs.handler.removeCallbacksAndMessages(this);
                } else {
                    downs.handler.postDelayed(this, 1000);
                }
            }
        });

        holder.down_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After deleting, downs.Allprogress rebuilds the list, so positions are re-bound.
                downloadManager.deleteDownload(listDownprogresses.get(thisposition).getTaskid());
                downs.Allprogress(context);
            }
        });
        holder.down_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing adds "(已暂停)" to the title, and resuming below restores the plain file
                // name.
                holder.down_title.setText(task.getFileName() + "(已暂停)");
                downloadManager.pauseDownload(listDownprogresses.get(thisposition).getTaskid());
                Toasty.warning(context, "已暂停该下载", Toast.LENGTH_SHORT, true).show();
            }
        });
        holder.down_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.down_title.setText(task.getFileName());
                downloadManager.startDownload(listDownprogresses.get(thisposition).getTaskid());
                Toasty.success(context, "已恢复该下载", Toast.LENGTH_SHORT, true).show();
            }
        });

    }

    @Override
    public void onViewRecycled(downsadapterholder holder) {
        // Also reached for every row when downs.Allprogress sets a new adapter.
        downs.handler.removeCallbacks(holder.loop);
    }

    @Override
    public int getItemCount() {
        return listDownprogresses.size();
    }

    public static class downsadapterholder extends RecyclerView.ViewHolder {
        TextView down_title;
        TextView down_del;
        TextView down_progress;
        TextView down_start;
        TextView down_stop;
        LinearLayout rootlayout;
        Runnable loop;

        public downsadapterholder(View itemView) {
            super(itemView);
            down_title = itemView.findViewById(R.id.down_title);
            down_del = itemView.findViewById(R.id.down_del);
            down_progress = itemView.findViewById(R.id.down_progress);
            down_start = itemView.findViewById(R.id.down_start);
            down_stop = itemView.findViewById(R.id.down_stop);
            rootlayout = itemView.findViewById(R.id.rootlayout);

        }
    }
}
