/*
 * Shows a list of ItemClass entries in a RecyclerView, each row inflated from unchecklist_layout
 * with an icon and a label. onCreateViewHolder makes a ViewHolder that looks up both views once.
 * onBindViewHolder reads the item at the given position and passes its image resource id and text
 * to that holder.
 */
package com.syviza.tools.myphoneinfo.rp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.myphoneinfo.rp.R;
import com.syviza.tools.myphoneinfo.rp.classes.ItemClass;

import java.util.List;

public class AdapterClass extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept by reference, and its size gives the row count, so changes made to it need
     * a matching notify call on the adapter.
     */
    private List<ItemClass> itemClassList;
    Context mContext;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        TextView txt_name;

        public ViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_icon);
            txt_name = itemView.findViewById(R.id.txt_name);
        }

        /**
         * image must be a drawable resource id, because it is passed to setImageResource.
         */
        private void setViews(int image, String text) {
            img_icon.setImageResource(image);
            txt_name.setText(text);
        }
    }

    public AdapterClass(Context context, List<ItemClass> itemClasses) {
        this.mContext = context;
        this.itemClassList = itemClasses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unchecklist_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int image = itemClassList.get(position).getImageResource();
        String text = itemClassList.get(position).getText();
        ((ViewHolder) holder).setViews(image, text);
    }

    @Override
    public int getItemCount() {
        return itemClassList.size();
    }
}
