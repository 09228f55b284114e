/*
 * Supplies a RecyclerView with one view per entry in items, each inflated from recycle_pager_item
 * and forced to the fixed width and height given to the constructor. onCreateViewHolder and
 * onBindViewHolder just pass on to createHolder and bindHolder.
 */
package com.weltelor.x.main.recommends.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltelor.app.R;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    private ArrayList<String> items;
    private int itemWidth;
    private int itemHeight;

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        bindHolder(holder, position);
    }


    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemHolder(View itemView) {
            super(itemView);
            // The label is the view with id add_btn in the item layout.
            label = itemView.findViewById(R.id.add_btn);
        }
    }

    public ItemAdapter(ArrayList<String> items, int iWidth, int iHeight) {
        this.items = items;
        this.itemWidth = iWidth;
        this.itemHeight = iHeight;
    }

    public
    @NonNull
    ItemHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives RecyclerView layout params while
        // leaving it to attach the view.
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_pager_item, viewGroup, false));
    }

    public void bindHolder(ItemHolder itemHolder, int position) {
        //动态设置宽高
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) itemHolder.itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        itemHolder.itemView.setLayoutParams(params);
        // Position 2 shows "2 item"; the strings in items only set the item count.
        itemHolder.label.setText(position + " item");
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
