/*
 * Binds each comment row from a list_comment list: avatar through Glide, name, text and time, plus
 * an optional block of replies parsed from the comment's JSON array into a nested RecyclerView.
 * Expand state and reply counts live in the static arrays player.shouqipl and player.subms,
 * indexed by adapter position, so they survive holder reuse, and both arrays need a slot for every
 * position. Tapping a row hands its id and name to the player screen's reply box. Tapping the
 * reply bar toggles that row's expanded state.
 */
package com.obridor.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.activity.player;
import com.obridor.pro.list.list_comment;
import com.obridor.pro.list.list_subcomment;
import com.obridor.pro.tool.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commentadapter extends RecyclerView.Adapter<commentadapter.commentadapterholder> {

    private Context context;
    private List<list_comment> comments;
    private int subcounts;
    /**
     * Written by each reply-bar toggle with the state it just set. It is one flag shared by all
     * rows, not kept per row.
     */
    private boolean subExpanded;

    public commentadapter(Context context, List<list_comment> comments) {
        this.context = context;
        this.comments = comments;

    }

    @Override
    public commentadapterholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_comment, parent, false);
        return new commentadapterholder(view);
    }


    /**
     * Everything the row shows and does is rebuilt from the item at thisposition on each bind. The
     * click handlers capture that position and the item's id and title as final values.
     */
    @Override
    public void onBindViewHolder(commentadapterholder holder, final int thisposition) {
        Glide.with(context).load(comments.get(thisposition).getIcon())
                .apply(new RequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.icon);
        holder.title.setText(comments.get(thisposition).getTitle());
        holder.commentText.setText(comments.get(thisposition).getText());
        holder.addtime.setText(comments.get(thisposition).getAddtime());

        // A null array and an empty one both hide the reply bar and the reply list, through the
        // two else branches below.
        JSONArray subcomments = comments.get(thisposition).getSubcomments();
        if (subcomments != null) {
            if (subcomments.length() > 0) {
                holder.sublayout.setVisibility(View.VISIBLE);
                List<list_subcomment> subcommentList = new ArrayList<>();
                // Stores the reply count as text for the toggle label, e.g. 3 replies give "3".
                // The click handler below reads it again.
                player.subms[thisposition] = String.valueOf(subcomments.length());
                /*
                折叠显示
                */
                // Label, icon and reply list follow this row's player.shouqipl entry, as the toggle
                // below sets them, so a rebound holder shows no other row's state.
                boolean expanded = player.shouqipl[thisposition] != null;
                holder.zktext.setText((expanded ? "收起" : "展开") + player.subms[thisposition] + "条回复");
                holder.zkimg.setImageResource(expanded ? R.mipmap.pl_sq : R.mipmap.pl_zk);
                holder.subents.setVisibility(expanded ? View.VISIBLE : View.GONE);
                // Each entry is read as a string and parsed again, and its user_info likewise.
                // Absent keys in an entry come back as empty strings from optString. An entry that
                // is not a JSON object throws, and the JSONException is rethrown unchecked out of
                // the bind.
                try {
                    for (int i = 0; i < subcomments.length(); i++) {
                        JSONObject sub = new JSONObject(subcomments.optString(i));
                        JSONObject subuser = new JSONObject(sub.optString("user_info"));
                        String subtext = sub.optString("text");
                        String subaddtime = sub.optString("addtime");
                        String subid = sub.optString("id");
                        subcommentList.add(new list_subcomment(subuser.optString("icon"), subuser.optString("name"), subtext, subaddtime, subid));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // A fresh nested adapter and layout manager are set on every bind, so a reused
                // holder never keeps another row's replies.
                subcommentadapter subcommentadapter = new subcommentadapter(context, subcommentList);
                holder.subents.setAdapter(subcommentadapter);
                holder.subents.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            } else {
                holder.subents.setVisibility(View.GONE);
                holder.sublayout.setVisibility(View.GONE);
            }


        } else {
            holder.subents.setVisibility(View.GONE);
            holder.sublayout.setVisibility(View.GONE);
        }
        final String id = comments.get(thisposition).getId();
        final String taname = comments.get(thisposition).getTitle();
        // Arms the reply box: it shows "回复：" plus the author's name, slides the send panel in over
        // 300 ms, and sets player.showhfpl and player.CommentID so the next send goes out as a
        // reply to this comment.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.hftatext.setText("回复：" + taname);
                AnimationUtils.fadeInSlideUp(player.sendcommentlayoutsub, 300L, true);
                player.showhfpl = true;
                player.CommentID = id;
            }
        });
        // A null shouqipl entry means collapsed and "ok" means expanded. With 3 replies the label
        // swaps between "展开3条回复" and "收起3条回复" with the matching icon, and the nested list is shown
        // or hidden to match.
        holder.sublayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (player.shouqipl[thisposition] != null) {
                    player.shouqipl[thisposition] = null;
                    holder.zktext.setText("展开" + player.subms[thisposition] + "条回复");
                    holder.zkimg.setImageResource(R.mipmap.pl_zk);
                    holder.subents.setVisibility(View.GONE);
                    subExpanded = false;
                } else {
                    player.shouqipl[thisposition] = "ok";
                    holder.zktext.setText("收起" + player.subms[thisposition] + "条回复");
                    holder.zkimg.setImageResource(R.mipmap.pl_sq);
                    holder.subents.setVisibility(View.VISIBLE);
                    subExpanded = true;
                }

            }

        });

    }

    public List<list_comment> getComments() {
        return comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Views of one list_comment row, looked up once. subents holds the replies, sublayout is the
     * expand bar and click is the area that starts a reply.
     */
    public static class commentadapterholder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView zkimg;
        TextView title;
        TextView commentText;
        TextView addtime;
        TextView zktext;
        RecyclerView subents;
        LinearLayout click;
        LinearLayout sublayout;

        public commentadapterholder(View itemView) {
            super(itemView);
            click = itemView.findViewById(R.id.click);
            sublayout = itemView.findViewById(R.id.sublayout);
            commentText = itemView.findViewById(R.id.commentText);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            addtime = itemView.findViewById(R.id.addtime);
            subents = itemView.findViewById(R.id.subents);
            zkimg = itemView.findViewById(R.id.zkimg);
            zktext = itemView.findViewById(R.id.zktext);
        }
    }

}
