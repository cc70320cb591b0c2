/*
 * Binds a DuplicateGroup to the header row of an expandable list. The header shows an icon, an up
 * or down arrow for the expanded state, a marker for how many children are checked, counts and the
 * total size. A click on the check area does not change the group itself. It posts a
 * CheckedPosition event carrying the requested checked value and the group's position, and the
 * EventBus subscribers apply the change.
 */
package com.soltanor.cleanerApp.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.DuplicateGroup;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.event.CheckedPosition;

import org.greenrobot.eventbus.EventBus;

public class GroupViewHolder extends ParentViewHolder {

    private ImageView iconImage;
    private ImageView deleteAllIcon;
    private ImageView expandIcon;
    private TextView countText;
    private TextView groupPositionText;
    private TextView sizeText;
    private RelativeLayout checkLayout;
    private Context context;

    public GroupViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        iconImage = (ImageView) itemView.findViewById(R.id.img_icon_file);
        deleteAllIcon = (ImageView) itemView.findViewById(R.id.img_delete_all);
        expandIcon = (ImageView) itemView.findViewById(R.id.img_collapse_expand);
        countText = (TextView) itemView.findViewById(R.id.txt_file_count);
        groupPositionText = (TextView) itemView.findViewById(R.id.txt_position_group);
        sizeText = (TextView) itemView.findViewById(R.id.size_file_clean);
        checkLayout = (RelativeLayout)itemView.findViewById(R.id.layout_check_duplicate_all);
    }

    public void bind(final DuplicateGroup group, final int position) {
        if(group.getIcon() == null){
            iconImage.setImageResource(R.drawable.ic_folder);
        }
        else {
            iconImage.setImageDrawable(group.getIcon());
        }
        // The arrow points up while the group is expanded and down while it is collapsed.
        if (group.isExpand()) {
            expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up));
        } else {
            expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dow));
        }
        // There are three states: all checked shows the full delete icon, partly checked shows the
        // alternate icon, and anything else hides the marker while keeping its space.
        if(group.getCleanState() == DuplicateGroup.CHECKED_ALL) {
            deleteAllIcon.setVisibility(View.VISIBLE);
            deleteAllIcon.setImageResource(R.drawable.ic_delete);
        }
        else if(group.getCleanState() == DuplicateGroup.CHECKED_PARTIAL){
            deleteAllIcon.setVisibility(View.VISIBLE);
            deleteAllIcon.setImageResource(R.drawable.ic_delete1);
        }
        else {
            deleteAllIcon.setVisibility(View.INVISIBLE);
        }
        countText.setText(group.getNumFileDelete());
        groupPositionText.setText(group.getPositionGroup());
        // The raw byte total from getFilesSize() is turned into readable text by FileSizeUtils.
        sizeText.setText(FileSizeUtils.convertFileSize(group.getFilesSize()));

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only CHECKED_NONE asks to check all. Both CHECKED_ALL and CHECKED_PARTIAL post
                // false, so clicking a partly checked group clears it rather than completing it.
                if(group.getCleanState() == DuplicateGroup.CHECKED_NONE) {
                    EventBus.getDefault().post(new CheckedPosition(true, group.getPosition()));
                }
                else {
                    EventBus.getDefault().post(new CheckedPosition(false, group.getPosition()));
                }
            }
        });

    }
}
