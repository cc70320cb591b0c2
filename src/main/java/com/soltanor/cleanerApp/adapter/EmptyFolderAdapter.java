/*
 * Lists empty folders in a plain RecyclerView, one text row per AppInfo, showing the value held in
 * its package-name field. The list is kept by reference, so changes the caller makes appear only
 * after it notifies the adapter.
 */
package com.soltanor.cleanerApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;

import java.util.ArrayList;

public class EmptyFolderAdapter extends RecyclerView.Adapter<EmptyFolderAdapter.EmptyFolderViewHolder> {

    /**
     * Kept by reference, not copied; its size and entries are read on each layout pass.
     */
    ArrayList<AppInfo> items;

    public EmptyFolderAdapter(ArrayList<AppInfo> items){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EmptyFolderViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public EmptyFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty_folders, parent, false);
        return new EmptyFolderViewHolder(v);
    }

    public static class EmptyFolderViewHolder extends RecyclerView.ViewHolder {

        private TextView folderPathView;

        public EmptyFolderViewHolder(View itemView) {
            super(itemView);
            folderPathView = (TextView) itemView.findViewById(R.id.txt_empty_folder_package);

        }

        public void setData(AppInfo folder){
            // The folder's text is taken from getPackageName of the AppInfo entry.
            folderPathView.setText(folder.getPackageName());
        }
    }
}
