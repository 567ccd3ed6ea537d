/*
 * Spinner bound to its own ReferenceListAdapter, which each constructor creates. It forwards
 * selection changes to a single listener, together with a flag marking the first forwarded event.
 * setSelection(long) maps a record id to an adapter position and falls back to position 0 when the
 * id is absent.
 */
package com.obnoria.erp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obnoria.erp.settings.adapters.ReferenceListAdapter;

/**
 * Spinner with field list adapter and listener for onItemSelected event
 */
public class ReferenceListSpinner extends Spinner {
    private ReferenceListAdapter adapter;
    private ReferenceListAdapter.Listener listener;
    private Context context;
    /**
     * True until the first selection event reaches a listener. Events that arrive before a
     * listener is set do not clear it, so the first event after setListener is still marked as
     * first.
     */
    private boolean isFirstSelectEventCall;

    public ReferenceListSpinner(Context context) {
        super(context);
        this.context = context;
        isFirstSelectEventCall = true;
        createAdapter();
    }

    public ReferenceListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        isFirstSelectEventCall = true;
        createAdapter();
    }

    private void createAdapter() {
        adapter = new ReferenceListAdapter(context);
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

    public ReferenceListAdapter getAdapter() {
        return adapter;
    }

    public void setSelection(long id) {
        if(adapter == null)
            throw new NullPointerException("Table isn't set");
        int position = adapter.getPosition(id);
        // An id not in the adapter gives -1, and the first row is shown. Both branches call
        // Spinner's int overload, not this long overload.
        if (position == -1) {
            //if value not found set the first element
            setSelection(0);
        } else {
            //Set needed position
            setSelection(position);
        }
    }

    public void setListener(ReferenceListAdapter.Listener listener) {
        this.listener = listener;
    }
}
