/*
 * Adapts a MultiTypeAdapter to paged data. An AsyncPagedListDiffer owns the current PagedList,
 * diffs each submitted list and reports the changes to the adapter, while a live list view over
 * the differ is given to MultiTypeAdapter as its items. Row reads go from getRow to getItem to the
 * differ, and each list swap is forwarded to two overridable hooks.
 */
package com.weltelor.app.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.MultiTypeAdapter;

import java.util.AbstractList;
import java.util.List;

public class DiffListAdapter<T> extends MultiTypeAdapter {
    /**
     * Holds the current PagedList; every item read and row count goes through it.
     */
    final AsyncPagedListDiffer<T> differ;

    /**
     * Runs the legacy hook before the two-argument one on each list change.
     */
    private final AsyncPagedListDiffer.PagedListListener<T> listListener = new AsyncPagedListDiffer.PagedListListener<T>() {
        @Override
        public void onCurrentListChanged(@Nullable PagedList<T> previousList, @Nullable PagedList<T> currentList) {
            onCurrentListChangedLegacy(currentList);
            DiffListAdapter.this.onCurrentListChanged(previousList, currentList);
        }
    };

    // MultiTypeAdapter reads its rows through getItems(): they are a live view of the differ's list,
    // so reading a row loads around it as the paged list needs.
    private final List<Object> rows = new AbstractList<Object>() {
        @Override
        public Object get(int index) {
            return getRow(index);
        }

        @Override
        public int size() {
            return getRowCount();
        }
    };

    public DiffListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        // Passing the adapter lets the differ post change notifications straight to it; setItems
        // must follow so MultiTypeAdapter reads the live rows.
        differ = new AsyncPagedListDiffer<>(this, diffCallback);
        differ.addPagedListListener(listListener);
        setItems(rows);
    }

    public DiffListAdapter(@NonNull AsyncDifferConfig<T> config) {
        // Same wiring, but with a caller-supplied config, which can carry its own background
        // executor for diffing.
        differ = new AsyncPagedListDiffer<T>(new AdapterListUpdateCallback(this) , config);
        differ.addPagedListListener(listListener);
        setItems(rows);
    }

    public void submitList(@Nullable PagedList<T> pagedList) {
        differ.submitList(pagedList);
    }

    public void submitListWithCallback(
            @Nullable PagedList<T> pagedList,
            @Nullable Runnable commitCallback) {
        // The callback runs once the new list is committed; a null list leaves zero rows.
        differ.submitList(pagedList, commitCallback);
    }


    @Nullable
    protected T getItem(int position) {
        // May return null for a placeholder position that is not loaded yet.
        return differ.getItem(position);
    }

    /** The number of rows the adapter shows (MultiTypeAdapter's getItemCount() is final). */
    protected int getRowCount() {
        return differ.getItemCount();
    }

    /** The item shown in a row. */
    protected Object getRow(int position) {
        return getItem(position);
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
}
