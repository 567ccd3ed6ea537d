/*
 * Shows the chain of parent groups above the current level as a list with one row per stored code,
 * each row built from a query for that code and drawn on a grey background. Clicking a row asks
 * the linked children view to move up to that level. The owning layout must call
 * setChildrenItemsView, init and setSqlTable or setSqlTemplate before rows are drawn, and finish
 * releases the database helper.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * List of the parent groups leading to the current level of the tree.
 */
public class TableTreeParentsView extends ListView {
	/**
	 * Query with one placeholder bound to a parent code; it is not used when
	 * sqlCursorCahngedByCode is set.
	 */
	private String sqlTemplate;
	/**
	 * Parent codes from the top down; list row i shows parentCodes[i].
	 */
	private ArrayList<String> parentCodes = new ArrayList<String>();
	private TableTreeChildrenView childrenItemsView;
	private LiteErpOrmHelper ormHelper;
	private TableTreeStyle style;
	private SqlCursorCahngedByCode sqlCursorCahngedByCode;
	
	/**
	 * Grey level used for all three RGB channels of the row background.
	 */
	private final static int BG_COLOR = 170;

	public class ParentsAdapter extends BaseAdapter {
		/**
		 * One cached row per code, reset when the count changes or data is notified, so each row
		 * is queried once and then reused.
		 */
		CursorRowView.Cache[] caches;

		@Override
		public int getCount() {
			int sz = parentCodes.size();

			// Sizing the cache in getCount keeps getView's indices in range after codes are added
			// or removed.
			if (caches == null || caches.length != sz) {
				caches = new CursorRowView.Cache[sz];
			}

			return sz;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CursorRowView crv;
			
			if (convertView == null) crv = new CursorRowView(getContext(), style);
			else crv = (CursorRowView) convertView;

			// A new view is always queried because it has no cells yet; a recycled view with a
			// cached row is filled from the cache without touching the database.
			if (caches[position] == null || convertView == null) {
				Cursor cursor = createCursor(parentCodes.get(position));
				if (convertView == null) {
					crv.initViews(childrenItemsView.getColumnSettings(), cursor);
				}
				// Only the first result fills the row; an empty result leaves the row blank, but
				// its cache is still stored.
				if (cursor.moveToFirst()) {
					crv.setCursorData(cursor, 1, Color.BLACK, Typeface.NORMAL, null);
					crv.setDefaultBackgroundColor( Color.rgb(BG_COLOR, BG_COLOR, BG_COLOR) );
				}
				cursor.close();
				caches[position] = crv.getCache();
			} else {
				crv.setFromCache(caches[position]);
			}

			return crv;
		}

		/**
		 * Uses the custom SQL, with the code already inside it, when set; otherwise binds the code
		 * to the template.
		 */
		private Cursor createCursor(String currentParent) {
			SQLiteDatabase db = ormHelper.getReadableDatabase();
			Cursor cursor;
			if (sqlCursorCahngedByCode != null) {
				cursor = db.rawQuery(sqlCursorCahngedByCode.getSql(currentParent), null);
			} else {
				cursor = db.rawQuery(sqlTemplate, new String[] { currentParent });
			}
			return cursor;
		}
		
		@Override
		public void notifyDataSetChanged() {
			caches = new CursorRowView.Cache[parentCodes.size()];
			super.notifyDataSetChanged();
		}
	}

	public TableTreeParentsView(Context context) {
		super(context);
		initInConstructor();
	}

	public TableTreeParentsView(Context context, AttributeSet sets) {
		super(context, sets);
		initInConstructor();
	}
	
	private void initInConstructor() {
		this.setOnClickListener();
		style = new TableTreeStyle(getContext());
		setDividerHeight(0);		
	}

	/**
	 * Row 0 maps to the top parent code and row p to parentCodes[p-1], one level above the clicked
	 * row's group. Example: with codes [A, B], clicking row 0 passes the top code and clicking row
	 * 1 passes A, each with its position.
	 */
	private void setOnClickListener() {
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Assert.assertNotNull(childrenItemsView);
				String parentCode;
				if (position == 0) {
					parentCode = childrenItemsView.getTopParentCode();
				} else {
					parentCode = parentCodes.get(position - 1);
				}
				childrenItemsView.cursorUpdater.levelUp(parentCode, position);
			}
		});
	}

	public void setSqlTable(String tableName) {
		makeSqlTemplate(tableName);
		setNewAdapter();
	}

	public void setSqlTemplate(String template) {
		this.sqlTemplate = template;
		setNewAdapter();
	}
	
	protected void setLastParent(int parentNum) {
		// removes the parent codes from index 'parentNum' on; 'parentNum' is the
		// clicked position in the list, and the codes run from the top parent down
		for(int i = parentCodes.size() - 1; i >= parentNum; i--) {
			parentCodes.remove(i);
		}
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}
	
	public void invalidateItems() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}	
	}

	protected void setNewAdapter() {
		setAdapter(new ParentsAdapter());
	}

	public void init() {
		ormHelper = LiteErp.getDbHelper();
	}

	public void finish() {
		LiteErpOrmHelper.releaseHelper();
	}

	private void makeSqlTemplate(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(tableName);
		sb.append(" WHERE ").append("code").append("=?");
		sqlTemplate = sb.toString();
	}
	
	/**
	 * Replaces the list instead of clearing it and does not notify the adapter; the addParentCode
	 * calls that follow do.
	 */
	public void removeParentCodes() {
		this.parentCodes = new ArrayList<String>();
		
	}
	
	public void addParentCode(String code) {
		this.parentCodes.add(code);
		if (this.getAdapter() != null) {
			this.getAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the field itself, so a State from getState shares it until removeParentCodes swaps
	 * in a new list.
	 */
	ArrayList<String> getParents() {
		return parentCodes;
	}

	public void setChildrenItemsView(TableTreeChildrenView ttcv) {
		childrenItemsView = ttcv;
	}

	@Override
	public ParentsAdapter getAdapter() {
		return (ParentsAdapter) super.getAdapter();
	}

	public void setSqlCursorCahngedByCode(
			SqlCursorCahngedByCode sqlCursorCahngedByCode) {
		this.sqlCursorCahngedByCode = sqlCursorCahngedByCode;
	}

}
