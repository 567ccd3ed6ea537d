/*
 * Layout that builds its children eagerly from a MainMenuAccordionListAdapter. initViews asks the
 * adapter for every item view once, adds each as a child and keeps them in views.
 * HideAllGridsViews then sets each child's gvTabItems grid to GONE, except the one view passed in.
 * The adapter field is separate and is only set through setAdapter.
 */
package com.obnoria.erp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnoria.erp.R;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Accordion view to display Menu items
 */
public class AccordionView extends LinearLayout {
    protected MainMenuAccordionListAdapter adapter;
    List<View> views;

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccordionView(Context context) {
        super(context);
    }

    public void initViews(MainMenuAccordionListAdapter adapter) {
        // Rebuilt on every call. A null adapter leaves the layout empty rather than failing.
        views = new ArrayList<View>();
        removeAllViews();
        if(adapter == null)
            return;
        for(int i = 0; i < adapter.getCount(); i++) {
            // No recycled view is passed, so each item gets a fresh view.
            View v =  adapter.getView(i, null, this);
            views.add(v);
            addView(v);
        }
    }

    /**
     * Hide all grids of our accordion
     * @param exceptcurrentView  this view you can save
     */
    public void HideAllGridsViews (View exceptcurrentView) {
        // Requires initViews to have run first, because views is null until then.
        for (View tabView : views) {
            View grid = tabView.findViewById(R.id.gvTabItems);
            if (grid != null && grid!=exceptcurrentView) {
                grid.setVisibility(View.GONE);
            }
        }
    }

    public MainMenuAccordionListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MainMenuAccordionListAdapter adapter) {
        this.adapter = adapter;
    }
}
