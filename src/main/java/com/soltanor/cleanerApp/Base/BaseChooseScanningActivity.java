/*
 * Base screen with a collapsing app bar. onCreate sets the content view from getLayoutId and then
 * wires the toolbar, so that layout must contain the toolbar, collapsing_toolbar, appbar_layout,
 * layout_collapsing_toolbar and layout_size_suggested views that setupCollapsingToolbar looks up.
 * As the bar collapses, a listener shrinks layout_size_suggested. The collapsing content is pushed
 * down by the theme's action bar height so it starts below the toolbar.
 */
package com.soltanor.cleanerApp.Base;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

import com.soltanor.cleaner.app.R;

public class BaseChooseScanningActivity extends BaseFontActivity {
    /**
     * Not assigned in this class; whatever getLayoutId returns is what onCreate passes to
     * setContentView.
     */
    private int layoutId;

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupCollapsingToolbar, which finds all its views inside this content.
        setContentView(getLayoutId());
        setupCollapsingToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home is the toolbar navigation icon set in setupCollapsingToolbar and acts as Back;
        // every other item is passed to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    public void setupCollapsingToolbar() {
        final Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)this.findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appBarLayout = (AppBarLayout)this.findViewById(R.id.appbar_layout);
        // The title is blanked on the toolbar and disabled on the collapsing layout, so neither of
        // them draws a title.
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.mipmap.ic_back));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and turns negative as it
                // collapses.
                // Rescaling happens only while the layout is still more than twice its minimum
                // height.
                if (collapsingToolbarLayout.getHeight() + verticalOffset > 2 * ViewCompat.getMinimumHeight(collapsingToolbarLayout)) {
                    // The scale falls linearly over 170 px of offset and is clamped at 0.5. For
                    // example, an offset of -34 gives 0.8, and -85 or lower stays at 0.5.
                    float scale = (verticalOffset + 170) / 170.0f;
                    // At an offset of -170 or lower the views are not touched, so they keep the
                    // last scale that was set.
                    if (verticalOffset > -170) {
                        if (scale < 0.5f) {
                            scale = 0.5f;
                        }
                        findViewById(R.id.layout_size_suggested).setScaleX(scale);
                        findViewById(R.id.layout_size_suggested).setScaleY(scale);
                    }
                }
            }
        });
        final TypedValue typedValue = new TypedValue();
        int actionBarHeight;
        // When the attribute resolves, the dimension is converted to pixels for this display, so
        // 56dp at density 3.0 gives 168 px; a theme without it gives a margin of 0.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }
        else {
            actionBarHeight = 0;
        }
        final CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)this.findViewById(R.id.layout_collapsing_toolbar).getLayoutParams();
        // The top margin equals the action bar height so the collapsing content starts below the
        // toolbar; setLayoutParams then re-applies the changed params.
        layoutParams.setMargins(0, actionBarHeight, 0, 0);
        this.findViewById(R.id.layout_collapsing_toolbar).setLayoutParams(layoutParams);
    }
}
