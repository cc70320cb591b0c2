/*
 * Filters the given apps once, in the constructor, by a case-insensitive substring match on app
 * name or package name, then sorts them in place when the mode asks; getFilteredItems returns that
 * same list every time.
 */
package com.soltanor.cleanerApp.cpu;

import android.content.Context;

import com.soltanor.cleanerApp.Object.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The scanned apps whose name or package holds the query (an empty query keeps them all), in the
 * order of the sort mode.
 */
public class AppFilter {
    public enum SortMode {
        SIZE
    }

    private final ArrayList<AppInfo> mFilteredItems = new ArrayList<>();

    public AppFilter(Context context, List<AppInfo> items, SortMode sortMode, String query) {
        // A null query acts like an empty one and keeps every item; the needle is lowered once
        // here.
        String needle = query == null ? "" : query.toLowerCase();
        for (AppInfo item : items) {
            if (needle.isEmpty() || contains(item.getAppName(), needle) || contains(item.getPackageName(), needle)) {
                mFilteredItems.add(item);
            }
        }
        if (sortMode == SortMode.SIZE) {
            Collections.sort(mFilteredItems, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    // b before a puts the largest first, so 500 comes before 200; the sort is
                    // stable, so equal sizes keep the filter order.
                    return Long.compare(b.getCleanSize(), a.getCleanSize());
                }
            });
        }
    }

    private static boolean contains(String text, String needle) {
        // A null name never matches instead of throwing.
        return text != null && text.toLowerCase().contains(needle);
    }

    public List<AppInfo> getFilteredItems() {
        return mFilteredItems;
    }
}
