/*
 * Base adapter for RecyclerView lists: subclasses create and bind item holders, and the base class
 * maps adapter positions to list indexes. In MODE_HEADER the adapter reports one extra row at
 * position 0, built by getHeaderViewHolder and never bound, so every data row is shifted down by
 * one. The list is the caller's own object: setList keeps the reference, and appendList, replace
 * and add change it in place and then call notifyDataSetChanged.
 */
package com.elnevan.android.taxi.passenger.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类。list 是调用者给的列表本身(setList)，replace/appendList/add 直接修改它。
 * mode 为 MODE_HEADER 时第0行是 getHeaderViewHolder 给出的头部，数据行的位置用 getItemPosition 换算。
 */
public abstract class BaseRcyAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_HEADER = 2;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list = new ArrayList<T>();
    /**
     * Subclasses switch this to MODE_HEADER to get the header row; it affects counting, view types
     * and position mapping alike.
     */
    protected int mode = MODE_NORMAL;

    public BaseRcyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * viewType comes from getItemViewType and is 1 unless a subclass overrides that method.
     */
    public abstract RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    /**
     * position 为 list 中的位置
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * mode 为 MODE_HEADER 时重写
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * 适配器位置换算为 list 中的位置
     */
    public int getItemPosition(int adapterPosition) {
        // Example: with a header, adapter position 3 is list index 2; position 0, the header,
        // would map to -1, which is why the header is never bound.
        return mode == MODE_HEADER ? adapterPosition - 1 : adapterPosition;
    }

    @Override
    public int getItemViewType(int position) {
        if (mode == MODE_HEADER && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return getHeaderViewHolder(parent);
        }
        return getItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder is not bound; its content is whatever getHeaderViewHolder set up.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        onBindItemViewHolder(holder, getItemPosition(position));
    }

    @Override
    public int getItemCount() {
        // Example: five items with a header give six rows; an empty list with a header still shows
        // the header.
        return list.size() + (mode == MODE_HEADER ? 1 : 0);
    }

    public List<T> getList() {
        return list;
    }

    /**
     * 使用调用者的列表(不复制)
     */
    public void setList(List<T> list) {
        // Null becomes a new empty list, so the other methods never need a null check.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void appendList(List<T> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空当前列表后放入 data
     */
    public void replace(List<T> data) {
        // Passing the current list itself would clear it before copying from it and leave it
        // empty, so that case only triggers a refresh.
        if (data != list) {
            list.clear();
            if (data != null) {
                list.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }
}
