/*
 * Feeds a list of MyDataClass items to a RecyclerView. onCreateViewHolder inflates item_cell and
 * keeps its image and text views in MyViewHolder, and onBindViewHolder fills those views from the
 * item at the bound position, so RecyclerView can reuse cells while the list's size sets the item
 * count.
 */
package com.cynodor.birdsoundsandroid;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One cell per sound: its drawable and its name.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {
    /**
     * The caller's list itself is kept, not a copy; getItemCount and onBindViewHolder read it on
     * every call.
     */
    private List<MyDataClass> lstData;

    public MyRecyclerViewAdapter(List<MyDataClass> lstData) {
        this.lstData = lstData;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            textView = view.findViewById(R.id.textView);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself; parent only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyDataClass data = lstData.get(position);
        holder.imageView.setImageResource(data.getImgPath());
        holder.textView.setText(data.getImgName());
    }

    @Override
    public int getItemCount() {
        return lstData.size();
    }
}
