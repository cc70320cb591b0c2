/*
 * Shows whitelisted apps with icon and name, plus a remove button that posts a PackageInfo2 event
 * with the package name on the default EventBus. The adapter never removes a row itself; a
 * subscriber must update the list and notify the adapter. The activity is kept so that icons
 * missing from the model can be looked up.
 */
package com.soltanor.cleanerApp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.WhiteListApp;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.event.PackageInfo2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.WhiteListViewHolder> {

    private List<WhiteListApp> whiteList;
    /**
     * Used as the Context for icon lookups by package name.
     */
    private Activity activity;

    public WhiteListAdapter(List<WhiteListApp> whiteList, Activity activity) {
        this.whiteList = whiteList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return whiteList.size();
    }

    @Override
    public void onBindViewHolder(WhiteListViewHolder holder, int position) {
        holder.bind(whiteList.get(position), activity);
    }

    @Override
    public WhiteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_white_list, parent, false);
        return new WhiteListViewHolder(v);
    }

    /**
     * Declared as an inner class, but it takes the activity through bind rather than reading the
     * adapter's field.
     */
    public class WhiteListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView removeButton;

        public WhiteListViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iconApp);
            nameView = (TextView) itemView.findViewById(R.id.appName);
            removeButton = (ImageView) itemView.findViewById(R.id.img_del_white_list);
        }

        public void bind(final WhiteListApp whiteListApp, Activity activity) {
            // A missing icon is looked up by package name on every bind and is not stored back
            // into the model.
            if (whiteListApp.getIcon() == null) {
                iconView.setImageDrawable(FileSizeUtils.getIconFromPackage(whiteListApp.getPackageName(), activity));
            } else {
                iconView.setImageDrawable(whiteListApp.getIcon());
            }

            nameView.setText(whiteListApp.getAppName());

            // A new listener is set on each bind, so a recycled row never posts the package of the
            // app it showed before.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the package name is sent, so a subscriber finds the entry by package,
                    // not by list position.
                    EventBus.getDefault().post(new PackageInfo2(whiteListApp.getPackageName()));
                }
            });
        }
    }
}
