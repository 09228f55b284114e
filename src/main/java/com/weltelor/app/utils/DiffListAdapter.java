package com.weltelor.app.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DiffListAdapter<T> extends me.drakeet.multitype.MultiTypeAdapter {
    final AsyncPagedListDiffer<T> differ;

    private final AsyncPagedListDiffer.PagedListListener<T> listListener = new AsyncPagedListDiffer.PagedListListener<T>() {
        @Override
        public void onCurrentListChanged(@Nullable PagedList<T> previousList, @Nullable PagedList<T> currentList) {
            onCurrentListChangedLegacy(currentList);
            onCurrentListChanged(previousList, currentList);
            if (currentList != null) {
                DiffListAdapter.this.setItems((List) currentList);
            }
        }
    };

    public DiffListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        differ = new AsyncPagedListDiffer<>(this, diffCallback);
        differ.addPagedListListener(listListener);
    }

    public DiffListAdapter(@NonNull AsyncDifferConfig<T> config) {
        differ = new AsyncPagedListDiffer<T>(new AdapterListUpdateCallback(this) , config);
        differ.addPagedListListener(listListener);
    }

    public void submitList(@Nullable PagedList<T> pagedList) {
        differ.submitList(pagedList);
    }

    public void submitListWithCallback(
            @Nullable PagedList<T> pagedList,
            @Nullable Runnable commitCallback) {
        differ.submitList(pagedList, commitCallback);
    }


    @Nullable
    protected T getItem(int position) {
        return differ.getItem(position);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    @Nullable
    public PagedList<T> getCurrentList() {
        return differ.getCurrentList();
    }

    public void onCurrentListChanged(@Nullable PagedList<T> previousList,
                                     @Nullable PagedList<T> currentList) {
    }

    @Deprecated
    public void onCurrentListChangedLegacy(@Nullable PagedList<T> currentList) {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItem(position);
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        getItem(position);
        super.onBindViewHolder(holder, position, payloads);
    }
}
