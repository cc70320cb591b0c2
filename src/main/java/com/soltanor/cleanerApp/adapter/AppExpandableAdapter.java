/*
 * Adapts scan results to an expandable list with AppScanGroup headers as parents and AppInfo rows
 * as children. It has the same structure as the ads adapter, but children use the
 * list_item_app_child layout and AppChildViewHolder, which has no promotion row and reads its
 * position when clicked.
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
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.adapter.holder.AppChildViewHolder;
import com.soltanor.cleanerApp.adapter.holder.AppParentViewHolder;

import java.util.List;

public class AppExpandableAdapter extends ExpandableRecyclerAdapter<AppParentViewHolder, AppChildViewHolder> {

    private LayoutInflater inflater;

    /**
     * Handed to each child holder for icon lookups, strings and colours.
     */
    Context context;

    /**
     * Parents must be AppScanGroup objects with AppInfo children, or the casts in the bind methods
     * throw ClassCastException.
     */
    public AppExpandableAdapter(Context context, List<? extends ParentListItem> itemList) {
        super(itemList);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public AppParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View appParentView = inflater.inflate(R.layout.list_item_app_parent, parentViewGroup, false);
        return new AppParentViewHolder(appParentView);
    }

    @Override
    public AppChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View appChildView = inflater.inflate(R.layout.list_item_app_child,childViewGroup,false);
        return new AppChildViewHolder(appChildView,context);
    }

    @Override
    public void onBindChildViewHolder(AppChildViewHolder childViewHolder, int flatPosition, Object childListItem) {
        // The holder's click handlers read getAdapterPosition when tapped rather than relying on
        // this flatPosition.
        childViewHolder.bind((AppInfo) childListItem, flatPosition);
    }

    @Override
    public void onBindParentViewHolder(AppParentViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        parentViewHolder.bind((AppScanGroup)parentListItem);
    }
}
