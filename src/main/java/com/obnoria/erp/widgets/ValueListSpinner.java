/*
 * Spinner that owns a ValueListAdapter, which each constructor creates. It reports each selection
 * change to one listener, together with a flag marking the first reported event.
 * setSelection(String) looks a value up in the adapter and shows the first row when the value is
 * missing.
 */
package com.obnoria.erp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obnoria.erp.data.ValueListTable;

/**
 * Spinner with value list adapter and listener for onItemSelected event
 */
public class ValueListSpinner extends Spinner {
    private ValueListAdapter adapter;
    private Listener listener;
    private Context context;
    /**
     * Cleared only once an event reaches a listener. Events before setListener leave the next one
     * marked as first.
     */
    private boolean isFirstSelectEventCall;

    /**
     * Listener of onItemSelected event
     */
    public interface Listener {
        void onItemSelected(ValueListTable value, boolean isFirstSelection);
    }

    public ValueListSpinner(Context context) {
        super(context);
        this.context = context;
        isFirstSelectEventCall = true;
        createAdapter();
    }

    /**
     * Throws when nothing is selected, since getSelectedItem then returns null.
     */
    public String getSelectedPresentation() {
        //We should  know the type
        ValueListTable item = (ValueListTable) getSelectedItem();
        return item.getPresentation();
    }

    public ValueListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        isFirstSelectEventCall = true;
        createAdapter();
    }

    private void createAdapter() {
        adapter = new ValueListAdapter(context);
        setAdapter(adapter);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(adapter.getItem(position), isFirstSelectEventCall);
                    //in any case it's only first call
                    isFirstSelectEventCall = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public ValueListAdapter getAdapter() {
        return adapter;
    }

    public void setSelection(String value) {
        if (adapter == null)
            throw new NullPointerException("Table isn't set");
        // getPosition throws if the adapter has no items yet, so load the items before selecting
        // by value.
        int position = adapter.getPosition(value);
        if (position == -1) {
            //if value not found set the first element
            Class tableClass = adapter.tableClass;
            if (tableClass != null)
                tableClass.getName();
            // A value absent from the items gives -1, and row 0 is selected. Spinner's int
            // overload is called here, not this String overload.
            setSelection(0);
        } else {
            //Set needed position
            setSelection(position);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
