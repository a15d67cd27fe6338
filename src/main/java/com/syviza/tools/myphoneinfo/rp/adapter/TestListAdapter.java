/*
 * Shows a list of test results in a RecyclerView, using one list_layout row per testlistItemClass.
 * Each row holds a name, a status text, an icon and a tick image. The row background depends on
 * the status text. MyViewHolder looks up the five views once, and onBindViewHolder fills them from
 * the item at the given position.
 */
package com.syviza.tools.myphoneinfo.rp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.myphoneinfo.rp.R;
import com.syviza.tools.myphoneinfo.rp.classes.testlistItemClass;

import java.util.List;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.MyViewHolder> {

    List<testlistItemClass> mList;
    Context mContext;

    public TestListAdapter(List<testlistItemClass> mList, Context context) {
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String text = mList.get(position).getText();
        String txt_status = mList.get(position).getTxt_status();
        int imageResource = mList.get(position).getImageResource();
        // Both image values are drawable resource ids, passed unchanged to setImageResource.
        int ic_tick = mList.get(position).getIc_tick();

        holder.txt_name.setText(text);
        holder.txt_status.setText(txt_status);
        holder.img_icon.setImageResource(imageResource);
        holder.img_tick.setImageResource(ic_tick);

        // The match is exact and case-sensitive: only "Working" gets no_bg, while any other text,
        // such as "working" or "Not Working", gets yes_bg. The status must be non-null for equals
        // to be called.
        if (txt_status.equals("Working")) {
            holder.rl_color.setBackgroundResource(R.drawable.no_bg);
        } else {
            holder.rl_color.setBackgroundResource(R.drawable.yes_bg);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from mList, so edits to the list need a notify call on this
        // adapter before the rows change.
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon, img_tick;
        TextView txt_name, txt_status;
        RelativeLayout rl_color;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_icon);
            img_tick = itemView.findViewById(R.id.img_tick);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_name = itemView.findViewById(R.id.txt_name);
            rl_color = itemView.findViewById(R.id.rl_color);
        }
    }
}
