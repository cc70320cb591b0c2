/*
 * Shows duplicate-file groups as an expandable list. Parents are DuplicateGroup headers bound
 * through GroupViewHolder and children are AppInfo entries bound through FileViewHolder, and both
 * holders receive the context. Unlike the app adapters, the parent holder is also given its parent
 * position.
 */
package com.soltanor.cleanerApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.DuplicateGroup;
import com.soltanor.cleanerApp.adapter.holder.FileViewHolder;
import com.soltanor.cleanerApp.adapter.holder.GroupViewHolder;

import java.util.List;

public class DuplicateExpandableAdapter extends ExpandableRecyclerAdapter<GroupViewHolder, FileViewHolder> {

    private LayoutInflater inflater;

    Context context;

    /**
     * Parents must be DuplicateGroup objects with AppInfo children, since the bind methods cast to
     * those types.
     */
    public DuplicateExpandableAdapter(Context context, List<? extends ParentListItem> itemList){
        super(itemList);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View duplicateParentView = inflater.inflate(R.layout.list_item_duplicate_parent, parentViewGroup, false);
        return new GroupViewHolder(duplicateParentView,context);
    }

    @Override
    public FileViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View duplicateChildView = inflater.inflate(R.layout.list_item_duplicate_child, childViewGroup, false);
        return new FileViewHolder(duplicateChildView,context);
    }


    @Override
    public void onBindChildViewHolder(FileViewHolder fileViewHolder, int flatPosition, Object childListItem) {
        // flatPosition counts header rows and child rows together.
        fileViewHolder.bind((AppInfo) childListItem, flatPosition);
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder groupViewHolder, int parentPosition, ParentListItem parentListItem) {
        // parentPosition counts only parent rows, unlike the flat position passed to children.
        groupViewHolder.bind((DuplicateGroup) parentListItem, parentPosition);
    }
}
