/*
 * Adapts scan results to an expandable list in which each parent row is an AppScanGroup header and
 * each child row is an AppInfo shown by AppAdsChildViewHolder, which can also draw a promotion
 * row. The library flattens parents and children into one list of rows. This class only inflates
 * the two row layouts and forwards binding to the holders, casting each item to its model type.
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
import com.soltanor.cleanerApp.adapter.holder.AppAdsChildViewHolder;
import com.soltanor.cleanerApp.adapter.holder.AppParentViewHolder;

import java.util.List;

public class AdsExpandableAdapter extends ExpandableRecyclerAdapter<AppParentViewHolder, AppAdsChildViewHolder> {

    private LayoutInflater inflater;

    /**
     * Passed to every child holder, which uses it for icon lookups, strings, colours and starting
     * activities.
     */
    Context context;

    /**
     * Parents must be AppScanGroup objects and their children AppInfo objects, because the bind
     * methods cast to those types and any other type throws ClassCastException.
     */
    public AdsExpandableAdapter(Context context, List<? extends ParentListItem> itemList) {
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
    public AppAdsChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View appChildView = inflater.inflate(R.layout.list_item_app_ads,childViewGroup,false);
        return new AppAdsChildViewHolder(appChildView,context);
    }

    @Override
    public void onBindChildViewHolder(AppAdsChildViewHolder childViewHolder, int flatPosition, Object childListItem) {
        // flatPosition counts parent and child rows together; the holder keeps it for the events
        // its clicks post.
        childViewHolder.bind((AppInfo) childListItem, flatPosition);
    }

    @Override
    public void onBindParentViewHolder(AppParentViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        parentViewHolder.bind((AppScanGroup)parentListItem);
    }
}
