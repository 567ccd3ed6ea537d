/*
 * Supplies reference table records to a spinner, showing each record's name. Records come either
 * from an ORMLite query on the table's DAO or from a list passed in. prepareQuery returns a
 * QueryBuilder that the caller may narrow before completeQuery runs it, and simpleQuery does both
 * without conditions. Reading methods cast each record to ReferenceNotHierarchyTable, so the list
 * must hold that type.
 */
package com.obnoria.erp.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.helpers.LiteErp;

import java.sql.SQLException;
import java.util.List;

import junit.framework.Assert;

public class ReferenceListAdapter extends BaseAdapter implements SpinnerAdapter
{
	private List<? extends EmptyTable> items;
	private Context context;
	Class<? extends EmptyTable> tableClass;

	public ReferenceListAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Also stores the table class in tableClass; the DAO comes from the ORM manager of the global
	 * LiteErp configuration.
	 */
	public QueryBuilder<EmptyTable, Long> prepareQuery(Class<? extends EmptyTable> tableClass)
	{
		this.tableClass = tableClass;
		@SuppressWarnings("unchecked")
		EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(tableClass);
		QueryBuilder<EmptyTable, Long> qb = daoModel.getDao().queryBuilder();
		return qb;
	}

	public void completeQuery(QueryBuilder<EmptyTable, Long> qb) throws SQLException
	{
		// Runs the query on the calling thread; on SQLException the old items stay and no refresh
		// is sent.
		items = qb.query();
		notifyDataSetChanged();
	}

	public void simpleQuery(Class<? extends ReferenceNotHierarchyTable> tableClass) throws SQLException
	{
		QueryBuilder<EmptyTable, Long> qb = prepareQuery(tableClass);
		completeQuery(qb);
	}

	/**
	 * Replaces the records without a query and tells the attached views to redraw.
	 */
	public void setValueListItems(List<? extends EmptyTable> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Linear scan returning the index of the first record with this id, or -1; e.g. ids [4, 9, 7]
	 * and id 7 give 2. It throws if no records are set yet, while getCount then reports 0.
	 */
	public int getPosition(long id)
	{
		if(items == null) {
			throw new NullPointerException("Items isn't set for adapter");
		}
		for(int i = 0; i < items.size(); i++) {
			com.obnoria.erp.data.ReferenceNotHierarchyTable item = (com.obnoria.erp.data.ReferenceNotHierarchyTable)items.get(i);
			if (item.getId() == id)
				return i;
		}
		return -1;
	}

	@Override
	public int getCount()
	{
		if (items == null)
			return 0;

		return items.size();
	}

	@Override
	public com.obnoria.erp.data.ReferenceNotHierarchyTable getItem(int position)
	{
		return (com.obnoria.erp.data.ReferenceNotHierarchyTable)items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every position reports id 0; use getId for the record's own id.
		return 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		CheckedTextView view;
		if(convertView != null) {
			// A recycled dropdown row must be a CheckedTextView, as inflated below, or the
			// assertion fails.
			Assert.assertTrue(convertView instanceof CheckedTextView);
			view = (CheckedTextView)convertView;
		} else {
			view = (CheckedTextView)View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
		}
		com.obnoria.erp.data.ReferenceNotHierarchyTable record = (com.obnoria.erp.data.ReferenceNotHierarchyTable)items.get(position);
		view.setText(record.getName());
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view;
		if(convertView != null) {
			Assert.assertTrue(convertView instanceof TextView);
			view = (TextView)convertView;
		} else {
			view = (TextView)View.inflate(context, android.R.layout.simple_spinner_item, null);
		}
		com.obnoria.erp.data.ReferenceNotHierarchyTable record = (com.obnoria.erp.data.ReferenceNotHierarchyTable)items.get(position);
		view.setText(record.getName());
		return view;
	}

	/**
	 * Guards getId and getName: no records, or a position at or past the end, throws
	 * IllegalArgumentException; e.g. with 3 records, position 3 fails.
	 */
	private void checkPosition(int position)
	{
		if (items == null) {
			throw new IllegalArgumentException("Values are not set for adapter");
		}
		if(position >= items.size()) {
			throw new IllegalArgumentException("Position is out of bound");
		}
	}

	public long getId(int position)
	{
		checkPosition(position);
		return items.get(position).getId();
	}

	public String getName(int position)
	{
		checkPosition(position);
		return ((com.obnoria.erp.data.ReferenceNotHierarchyTable)items.get(position)).getName();
	}

	public static interface Listener {
		void onItemSelected(com.obnoria.erp.data.ReferenceNotHierarchyTable item, boolean set);
	}

	public List<? extends EmptyTable> getItems() {
		return items;
	}
}
