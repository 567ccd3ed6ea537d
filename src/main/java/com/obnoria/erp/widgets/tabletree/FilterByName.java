package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoria.erp.R;

/**
 * Filter text box with a clear button. Text edits reach the listener only while the filter is
 * shown.
 */
public class FilterByName extends RelativeLayout {

	private Listener listener;

	/**
	 * While false, typed text is never forwarded, so hidden filters stay inert.
	 */
	private boolean isFilterVisible;
	/**
	 * One-shot flag: when false, the next text change is swallowed and the flag turns back on.
	 */
	private boolean raiseOnTextChangeEvent;

	public FilterByName(Context context) {
		super(context);
		init();
	}

	public FilterByName(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tabletree_filter_by_name, this);

		raiseOnTextChangeEvent = true;

		// button
		ImageView clearFilter = (ImageView) findViewById(R.id.clear);
		clearFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClearFilterButtonClicked();
				}
			}
		});
		
		// edit text
		TextView textView = (TextView) findViewById(R.id.etFilterByName);
		// listener of changing the text box
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable txt) {
				
				// if filter is visible
				if(isFilterVisible && listener != null && raiseOnTextChangeEvent) {
					listener.onFilterTextChanged(txt.toString());
					
				// ignore event, reset raiseEvent flag to true
				} else if(!raiseOnTextChangeEvent) {
					raiseOnTextChangeEvent = true;
				}
				
			}
		});

	}
	
	public interface Listener {
		void onClearFilterButtonClicked();
		void onFilterTextChanged(String filterText);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void showFilter(boolean isVisible) {
		isFilterVisible = isVisible;
		View layout = findViewById(R.id.lt_filter_by_name);
		layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Set a new text and raise text changed event
	 * @param text New text to set
	 */
	public void setText(String text) {
		setText(text, true);
	}
	
	/**
	 * Set a new text
	 * @param text New text to set
	 * @param raiseEvent If a text changed event should be fired
	 */
	public void setText(String text, boolean raiseEvent) {
		TextView text2Filter = (TextView) findViewById(R.id.etFilterByName);
		if(!text.equals(text2Filter.getText().toString())) {
			// only a change raises the event that resets the flag
			raiseOnTextChangeEvent = raiseEvent;
			text2Filter.setText(text);
		}
	}
	
}
