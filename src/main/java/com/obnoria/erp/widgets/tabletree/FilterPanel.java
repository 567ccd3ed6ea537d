/*
 * Inflates the filter panel layout and forwards taps to a single listener. The clear button raises
 * onClearFilterButtonClicked, and both the label and the filter text raise onFilterTextClicked.
 * Taps are dropped while no listener is set or after null is set. setText only changes the shown
 * filter text and raises no event.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoria.erp.R;

public class FilterPanel extends RelativeLayout {

	private Listener listener;


	public FilterPanel(Context context) {
		super(context);
		init();
	}

	public FilterPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tabletree_filter_panel, this);
		
		// button
		Button clearFilter = (Button) findViewById(R.id.btn_clear_filter);
		clearFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClearFilterButtonClicked();
				}
			}
		});
		
		// The label and the text share one callback, so a tap on either one is reported the same
		// way.
		TextView title = (TextView) findViewById(R.id.filter_label);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onFilterTextClicked();
				}
			}
		});

		TextView filterText = (TextView) findViewById(R.id.filter_text);
		filterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onFilterTextClicked();
				}
			}
		});
	}
	
	public interface Listener {
		void onClearFilterButtonClicked();
		void onFilterTextClicked();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void setText(String text) {
		// The view is looked up on each call rather than kept in a field.
		TextView textView = (TextView) findViewById(R.id.filter_text);
		textView.setText(text);
	}
}
