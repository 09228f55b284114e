package com.weltelor.app.utils;

import androidx.annotation.ah;
import androidx.annotation.ai;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DiffListAdapter<T> extends me.a.a.h {
    final androidx.j.a_2<T> differ;

    private final androidx.j.a_2.a_3<T> listListener = new androidx.j.a_2.a_3<T>() {
        @Override
        public void a(@ai androidx.j.k<T> previousList, @ai androidx.j.k<T> currentList) {
            onCurrentListChangedLegacy(currentList);
            onCurrentListChanged(previousList, currentList);
            if (currentList != null) {
                DiffListAdapter.this.a((List) currentList);
            }
        }
    };

    public DiffListAdapter(@ah androidx.recyclerview.widget.i.c_2<T> diffCallback) {
        differ = new androidx.j.a_2<>(this, diffCallback);
        differ.a(listListener);
    }

    public DiffListAdapter(@ah androidx.recyclerview.widget.c_2<T> config) {
        differ = new androidx.j.a_2<T>(new androidx.recyclerview.widget.b_2(this) , config);
        differ.a(listListener);
    }

    public void submitList(@ai androidx.j.k<T> pagedList) {
        differ.a(pagedList);
    }

    public void submitListWithCallback(
            @ai androidx.j.k<T> pagedList,
            @ai Runnable commitCallback) {
        differ.a(pagedList, commitCallback);
    }


    @ai
    protected T getItem(int position) {
        return differ.a(position);
    }

    @Override
    public int a() {
        return differ.a();
    }

    @ai
    public androidx.j.k<T> getCurrentList() {
        return differ.b();
    }

    public void onCurrentListChanged(@ai androidx.j.k<T> previousList,
                                     @ai androidx.j.k<T> currentList) {
    }

    @Deprecated
    public void onCurrentListChangedLegacy(@ai androidx.j.k<T> currentList) {
    }

    @Override
    public void a(@org.c.a.d_2 RecyclerView.y holder, int position) {
        getItem(position);
        super.a(holder, position);
    }

    @Override
    public void a(@org.c.a.d_2 RecyclerView.y holder, int position, @org.c.a.d_2 List payloads) {
        getItem(position);
        super.a(holder, position, payloads);
    }
}
