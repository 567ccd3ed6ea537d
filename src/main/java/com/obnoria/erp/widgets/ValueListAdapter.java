/*
 * Spinner adapter over ValueListTable rows that shows each row's presentation text and finds rows
 * by value. Items can come from a query in two steps: prepareQuery fetches the table's DAO and
 * returns a QueryBuilder, and completeQuery runs it and stores the result. Callers can add
 * conditions between the two steps. Items can also be set directly with setValueListItems. Until
 * items are set, the adapter reports zero rows.
 */
package com.obnoria.erp.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;

import java.sql.SQLException;
import java.util.List;

import junit.framework.Assert;

/**
 * Adapter of generated from ValueList table items for spinner
 */
public class ValueListAdapter extends BaseAdapter implements SpinnerAdapter {
    protected Context context;
    protected List<? extends ValueListTable> items;

    /**
     * Recorded by prepareQuery, and ValueListSpinner reads it when a value is not found. It stays
     * null when items come only from setValueListItems.
     */
    Class<? extends ValueListTable> tableClass;

    public ValueListAdapter(Context context) {
        this.context = context;
    }

    public QueryBuilder<EmptyTable, Long> prepareQuery(Class<? extends ValueListTable> tableClass) {
        this.tableClass = tableClass;
        EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(tableClass);

        Dao<EmptyTable, Long> dao = daoModel.getDao();

        QueryBuilder<EmptyTable, Long> qb = dao.queryBuilder();
        return qb;
    }

    /**
     * Query prepared QueryBuilder
     *
     * @param qb Query builder
     */
    public void completeQuery(QueryBuilder<EmptyTable, Long> qb) throws SQLException {

        // The double cast turns the EmptyTable list into a ValueListTable list with no runtime
        // check. The table passed to prepareQuery must therefore produce ValueListTable rows.
        items = (List<? extends ValueListTable>) (List) qb.query();

        // Makes the attached spinner redraw with the new rows.
        notifyDataSetChanged();
    }

    /**
     * Simple query of Valuelist
     *
     * @param tableClass
     * @throws SQLException
     */
    public void simpleQuery(Class<? extends ValueListTable> tableClass)
            throws SQLException {
        QueryBuilder<EmptyTable, Long> qb = prepareQuery(tableClass);
        completeQuery(qb);
    }

    public void setValueListItems(List<? extends ValueListTable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Get position of value
     *
     * @param value value of ValueListTable
     * @return position  or -1 if not found
     */
    public int getPosition(String value) {
        // Throws when no items are set, whereas getCount treats that case as empty.
        if (items == null) {
            throw new NullPointerException("Items isn't set for adapter");
        }
        for (int i = 0; i < items.size(); i++) {
            ValueListTable item = items.get(i);
            // The first match wins, so a value that appears twice always resolves to its lower
            // position.
            if (item.getValue().equals(value))
                return i;
        }
        return -1;
    }

    public int getCount() {
        return (items == null) ? 0 : items.size();

    }

    public ValueListTable getItem(int position) {
        return items.get(position);

    }

    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view;
        // A recycled view must be the CheckedTextView type this method inflates from the platform
        // dropdown layout.
        if (convertView != null) {
            Assert.assertTrue(convertView instanceof CheckedTextView);
            view = (CheckedTextView) convertView;
        } else {
            view = (CheckedTextView) View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
        }

        ValueListTable record = (ValueListTable) items.get(position);
        view.setText(record.getPresentation());
        return view;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView != null) {
            Assert.assertTrue(convertView instanceof TextView);
            view = (TextView) convertView;
        } else {
            view = (TextView) View.inflate(context, android.R.layout.simple_spinner_item, null);
        }

        ValueListTable record = (ValueListTable) items.get(position);
        view.setText(record.getPresentation());
        return view;
    }

    private void checkPosition(int position) {
        if (items == null) {
            throw new IllegalArgumentException("Values are not set for adapter");
        }

        // Only the upper bound is checked. A negative position reaches List.get, which throws
        // IndexOutOfBoundsException instead.
        if (position >= items.size()) {
            throw new IllegalArgumentException("Position is out of bound");
        }
    }

    public String getValue(int position) {
        checkPosition(position);
        return items.get(position).getValue();
    }

    public String getPresentation(int position) {
        checkPosition(position);
        return items.get(position).getPresentation();
    }

    public List<? extends ValueListTable> getItems() {
        return items;
    }
}
