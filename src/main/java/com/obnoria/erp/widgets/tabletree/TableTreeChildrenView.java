/*
 * A ListView that shows the rows of an SQLite query and, when a top parent code is given, browses
 * them as a tree: clicking a group row loads that group's children. The setup order is setSqlData,
 * then init, which creates the CursorUpdater and click handlers, then setProgressBar, then
 * updateCursor. Queries run on worker threads under the shared lock sync, and each request is
 * numbered so that only the newest result reaches the adapter, posted to the GUI thread through
 * updateHandler. A FilterData is spliced into the SQL as a WHERE condition. Single rows can be
 * re-read by _id and kept in UpdatedRows, so the adapter shows the fresher row without re-running
 * the whole query.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import junit.framework.Assert;

public class TableTreeChildrenView extends ListView {
	private TableColumnSettings tableColumnSettings;
	private Listener listener;
	private DataAdapter adapter;
	/**
	 * Parent code whose children are listed; starts as topParentCode and is replaced by
	 * updateAdapter when a level move is applied.
	 */
	private String selectedParentCode;
	/**
	 * A non-null value makes the table hierarchical (see isHierarchycal).
	 */
	private String topParentCode;
	private String sqlTemplate;
	private String sqlTemplateWithoutHierarchy;
	private TableTreeStyle style;
	private FilterData filter;
	private boolean hierarchyOff = false;
	/**
	 * When set, its SQL for the parent replaces sqlTemplate in cursorRequest for parent-bound
	 * queries.
	 */
	protected SqlCursorCahngedByCode filterSql;
	private UpdatedRows updatedRows;
	private CursorUpdateListener onCursorUpdated;
	private String tableName;
	private int layoutId;
	TableTreeParentsView parentItemsView;

	public TableTreeChildrenView(Context context) {
		super(context);

		initInConstructor();
	}

	public TableTreeChildrenView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initInConstructor();
	}

	public void setOnCursorUpdated(CursorUpdateListener onCursorUpdated) {
		this.onCursorUpdated = onCursorUpdated;
	}

	public void setFilteredByCodeSql(SqlCursorCahngedByCode filterSql) {
		this.filterSql = filterSql;
	}

	private void initInConstructor() {
		setFooterDividersEnabled(false);
		setDividerHeight(0);
		updatedRows = new UpdatedRows();
		style = new TableTreeStyle(getContext());
	}

	/**
	 * cursorUpdater exists only after init(), so this must follow init; createCursor and
	 * updateAdapter use the progress view without a null check, so it must also be set before the
	 * first update.
	 */
	public void setProgressBar(View progress) {
		this.cursorUpdater.setProgressView(progress);
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Needs a non-zero layoutId and an existing adapter, because getCursor() reads it from the
	 * adapter, so call this after the first updateCursor.
	 */
	public void bindColumnSettings() {
		if (layoutId == 0) {
			throw new NullPointerException("Layout ID should be set before column binding");
		}

		tableColumnSettings = new TableColumnSettings(layoutId, this.tableName, getCursor());
	}

	public TableColumnSettings getColumnSettings() {
		return this.tableColumnSettings;
	}


	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Raw screen coordinates of the last ACTION_UP; the item click handler uses them to find which
	 * cell was hit.
	 */
	private float lastTouchedX = 0;
	private float lastTouchedY = 0;
	/**
	 * Created on the thread that constructs the view, which is where posted adapter updates will
	 * run.
	 */
	Handler updateHandler = new Handler();

	private void setClickListener() {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				// Tags are set in bindView; a row without one is ignored.
				Object tag = childView.getTag();
				if (tag != null) {
					Assert.assertTrue(tag instanceof TableTreeChildrenView.ItemTag);
					ItemTag it = (ItemTag) tag;
					// A leaf row reports the clicked cell, and a group row opens its children.
					if (!it.isGroup) {
						if (listener != null) {

							Cell cell = ((RowView) childView).getCellByAbsCoords(lastTouchedX, lastTouchedY);

							// if cell == null then row was clicked, not cell
							if (cell != null) {
								listener.onTableItemClick(position, cell, it);
							}
						}
					} else {
						// Ignored if an INIT or level move is still running (see
						// isUpdatePossible).
						cursorUpdater.levelDown(it.code);
					}
				}

			}
		});

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The click callback fires after the up event, so it sees these coordinates.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastTouchedX = event.getRawX();
					lastTouchedY = event.getRawY();
				}
				// Returning false lets the ListView handle the touch and still raise the item
				// click.
				return false;
			}
		});
	}

	public void setSqlData(String mainTableName, String sqlTemplate, String topParentCode, String sqlTemplateWithoutHierarchy) {
		// tableName is set first because setSqlTemplate makes UpdatedRows build its single-row
		// query with it.
		this.tableName = mainTableName;
		setSqlTemplate(sqlTemplate, topParentCode, sqlTemplateWithoutHierarchy);
	}

	/**
	 * Resets the current parent to the top and discards any per-row cursors built for the old
	 * template.
	 */
	private void setSqlTemplate(String sqlTemplate, String topParentCode, String sqlTemplateWithoutHierarchy) {
		this.sqlTemplate = sqlTemplate;
		this.topParentCode = topParentCode;
		this.selectedParentCode = topParentCode;
		this.sqlTemplateWithoutHierarchy = sqlTemplateWithoutHierarchy;
		updatedRows.setSqlTemplate(sqlTemplate);
	}

	public void setFilter(FilterData filter) {
		this.filter = filter;
	}

	public FilterData getFilter() {
		return filter;
	}

	protected boolean isHierarchycal() {
		return topParentCode != null;
	}

	/**
	 * At least one template must be set; the updater and click handlers created here are needed by
	 * updateCursor and setProgressBar.
	 */
	public void init() {
		if (sqlTemplate == null && sqlTemplateWithoutHierarchy == null) {
			throw new IllegalStateException("SQL isn't specified for table. Did you forget call setSqlData()?");
		}
		createCursorUpdater();
		setClickListener();

	}

	/**
	 * Closes the list cursor and all per-row cursors; with adapter null, the next updateCursor
	 * runs a first init again.
	 */
	public void finish() {
		updatedRows.clear();
		if (adapter != null) {
			adapter.getCursor().close();
		}
		adapter = null;
		setAdapter((DataAdapter) null);
	}

	@Override
	public DataAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Throws NullPointerException before the first load; the DataAdapter override may return a
	 * single-row cursor instead of the list cursor.
	 */
	public Cursor getCursor() {
		return adapter.getCursor();
	}

	/**
	 * Cursor columns followed by the dynamic columns from the column settings, so
	 * bindColumnSettings must already have run.
	 */
	public ArrayList<String> getColumns() {
		ArrayList<String> columns = new ArrayList<String>();

		for (String name : adapter.getCursor().getColumnNames()) {
			columns.add(name);
		}

		List<ColumnSettings> cs = getColumnSettings().getColumnsList();
		for (ColumnSettings column : cs) {
			if (column.isDynamic())
				columns.add(column.getColumnName());
		}

		return columns;
	}

	public void setParentItemsView(TableTreeParentsView ttpv) {
		this.parentItemsView = ttpv;
	}
	
	/**
	 * Where a WHERE part goes in SQL that has none: before GROUP BY, ORDER BY or LIMIT, the first
	 * of these that is found, or at the end.
	 */
	private static int getWhereInsertIndex(String sql) {
		// Matching is case-sensitive and needs the surrounding spaces; for "SELECT * FROM t ORDER
		// BY n" this returns the index of " ORDER BY ".
		int idx = sql.indexOf(" GROUP BY ");
		if (idx < 0)
			idx = sql.indexOf(" ORDER BY ");
		if (idx < 0)
			idx = sql.indexOf(" LIMIT ");
		return idx < 0 ? sql.length() : idx;
	}

	/**
	 * With no filter the SQL is returned unchanged. Example with a text filter "ab" and no WHERE:
	 * "SELECT * FROM t ORDER BY n" becomes "SELECT * FROM t WHERE (<field> LIKE ('%ab%')) ORDER BY
	 * n".
	 */
	private String addFilterToSql(String sql, String filterTableName) {
		if (filter != null) {
			StringBuilder where = new StringBuilder();
			int idxPut;
			// Only the first " WHERE " counts, matched case-sensitively.
			int idxWhere = sql.indexOf(" WHERE ");
			if (idxWhere < 0) {
				where.append(" WHERE ");
				idxPut = getWhereInsertIndex(sql);
			} else {
				// The filter is inserted right after the keyword, ahead of the existing
				// conditions, and joined to them with AND below.
				idxPut = idxWhere + " WHERE ".length();
			}

			where.append('(');

			StringBuilder fieldNameSB = new StringBuilder();
			if (filterTableName != null)
				fieldNameSB.append(filterTableName).append('.');

			String fieldName = fieldNameSB.append(SQLiteHelper.getColumnNameForWhere(filter.getFieldName())).toString();
			// Only the first filter value is used; single quotes are doubled so the value stays
			// inside the SQL string literal.
			String filterValue = filter.getFilterValues()[0].replace("'", "''");
			if (filter.getType() == FilterData.Types.Date) {
				// A date filter holds epoch milliseconds as text and matches the whole day from
				// Utils.getBeginOfDay to Utils.getEndOfDay.
				final long datetime = Long.parseLong(filterValue);
				where
						.append(fieldName).append(">=").append(Utils.getBeginOfDay(datetime)).append(" AND ")
						.append(fieldName).append("<=").append(Utils.getEndOfDay(datetime));
			} else if (filter.getType() == FilterData.Types.ReferenceItem) {
				where.append(fieldName).append("='").append(filterValue).append("'");
			} else {
				where.append(fieldName).append(" LIKE ('%").append(filterValue).append("%')");
			}

			// In tree mode group rows (group != 0) always pass, so folders stay visible even when
			// they don't match the filter.
			if (isHierarchycal() && !hierarchyOff) {
				where
						.append(" OR ")
						.append(tableName).append('.').append("\"group\"").append("!=0");
			}

			where.append(')');

			// With an existing WHERE, the filter group is followed by AND and the original
			// conditions.
			if (idxWhere > 0)
				where.append(" AND ");

			StringBuilder newSql = new StringBuilder(sql.length() + where.length());
			newSql.append(sql.substring(0, idxPut)).append(where).append(sql.substring(idxPut));
			sql = newSql.toString();
		}
		return sql;
	}

	public boolean isHeararchyOff() {
		return hierarchyOff;
	}

	public void setHierarchyOff(boolean hierarchyOff) {
		this.hierarchyOff = hierarchyOff;
	}
	
	/**
	 * Reloads at the current parent with the other template choice (see createCursor).
	 */
	public void switchHierarchy() {
		this.hierarchyOff = !hierarchyOff;
		updateCursor(null);
	}

	private void checkIniting() {
		if (cursorUpdater == null)
			throw new NullPointerException("Table isn't inited. Did you forget call init()?");
	}

	public interface CursorWasChanged {
		void onCursorwasChanged();
	}

	/**
	 * The first call, with no adapter yet, starts an INIT query and blocks the caller on sync
	 * until the worker finishes, then builds the adapter on this thread. Later calls queue the
	 * listener and request a plain refresh.
	 */
	public void updateCursor(CursorUpdateListener listener) {
		checkIniting();
		if (adapter == null) {
			if (listener != null)
				cursorUpdater.listeners.add(listener);
			cursorUpdater.firstInit();
			if (adapter == null)
				synchronized (sync) {
					// Loop rather than a single wait, because wait can return before the worker
					// has finished; the worker clears the INIT action and notifies even when the
					// query yields no cursor.
					while (cursorUpdater.getCursor() == null && cursorUpdater.currentLastAction == INIT_ACTION) {
						try {
							sync.wait();
						} catch (InterruptedException e) {
							Logger.exception(e);
						}
					}
					// If no cursor was obtained, no adapter is made, but the progress view is
					// hidden and the listeners still run.
					cursorUpdater.updateAdapter(cursorUpdater.getCursor(), INIT_ACTION);
				}
		} else {
			cursorUpdater.update(listener);
		}
	}

	/**
	 * A plain refresh uses selectedParentCode, so setting it first makes the reload show this
	 * parent's children.
	 */
	protected void updateCursor(String parenCode, CursorUpdateListener listener) {
		selectedParentCode = parenCode;
		updateCursor(listener);
	}

	/**
	 * Re-reads one row by _id and rebinds its view only if it is on screen; if the row is not
	 * found, nothing changes.
	 */
	public void updateRow(long _id) {
		Cursor cursor = updatedRows.addRecord(_id);
		if (cursor == null)
			return;

		int start = getFirstVisiblePosition();
		int j = getLastVisiblePosition();
		for (int i = start; i <= j; i++) {
			if (adapter.getItemId(i) == _id) {
				// Child views are indexed from the first visible position, not from the adapter
				// start.
				View view = getChildAt(i - start);
				// Passing the existing view makes the adapter rebind it in place, and bindView
				// then picks up the stored row cursor.
				getAdapter().getView(i, view, this).invalidate();
				return;
			}
		}
	}

	public String getTopParentCode() {
		return topParentCode;
	}

	public String getSelectedParentCode() {
		return selectedParentCode;
	}

	public boolean isGroup(View view) {
		return ((ItemTag) view.getTag()).isGroup;
	}

	/**
	 * These column setters only take effect once the adapter exists; otherwise they are ignored.
	 * Indexes are looked up once against the current cursor.
	 */
	public void setColorColumn(String name) {
		if (adapter != null) {
			adapter.setColorColumn(name);
		}
	}

	public void setBgColorColumn(String name) {
		if (adapter != null) {
			adapter.setBgColorColumn(name);
		}
	}

	public void setMarkedColumns(String[] names) {
		if (adapter != null) {
			adapter.setMarkedColumns(names);
		}
	}

	public void setDefaultMarkedColor(int defaultMarkedColor) {
		if (adapter != null) {
			adapter.setDefaultMarkedColor(defaultMarkedColor);
		}
	}

	/**
	 * Row data attached to each row view in bindView; the four-argument constructor leaves bgColor
	 * at 0.
	 */
	public static class ItemTag {
		public long id;
		public String code;
		public boolean isGroup;
		public int color;
		public int bgColor;

		public ItemTag(long _id, String _code, boolean _isGroup, int _color, int _bgColor) {
			this(_id, _code, _isGroup, _color);
			this.bgColor = _bgColor;
		}

		public ItemTag(long _id, String _code, boolean _isGroup, int _color) {
			id = _id;
			code = _code;
			isGroup = _isGroup;
			color = _color;
		}
	}

	public static interface Listener {
		@Deprecated
		void onTableCellDataBinding(Cell cell, ItemTag tag, Cursor cursor);

		void onTableItemClick(int position, Cell view, ItemTag tag);
	}

	/**
	 * NO_ACTION is a plain refresh; the other three block further requests while they run (see
	 * isUpdatePossible).
	 */
	static final int NO_ACTION = 0;
	static final int INIT_ACTION = 1;
	static final int LEVEL_DOWN_ACTION = 2;
	static final int LEVEL_UP_ACTION = 3;

	/**
	 * Lock shared by the worker while it queries, by the posted GUI update while it applies the
	 * result, and by updateCursor while it waits.
	 */
	Object sync = new Object();
	CursorUpdater cursorUpdater;

	class CursorUpdater {
		private static final String LOG_CURSOR_TAG = "LiteERP.CursorUpdater";
		/**
		 * Callers waiting for the next adapter update; updateAdapter calls each one once and then
		 * removes it.
		 */
		Queue<CursorUpdateListener> listeners = new LinkedList<CursorUpdateListener>();
		/**
		 * Incremented for each accepted request. A worker or posted update whose id differs is
		 * dropped: if requests 4 and 5 start close together, worker 4 sees lastId 5 and returns.
		 */
		volatile int lastId;
		/**
		 * Set when a query starts and set back to NO_ACTION by the worker when it ends.
		 */
		volatile int currentLastAction;
		/**
		 * Worker result not yet handed to the adapter; it is nulled once applied, so the worker
		 * won't close a cursor the adapter now owns.
		 */
		Cursor newCursor;
		private String newParentCode;
		private int selectedParentUpPos;
		private View progressView;

		public void setProgressView(View progressView) {
			this.progressView = progressView;
		}

		public void firstInit() {
			update(INIT_ACTION, selectedParentCode, null);
		}

		/**
		 * The parent is kept only if the request was accepted, and becomes selectedParentCode when
		 * the result is applied.
		 */
		public void levelDown(String parent) {
			if (update(LEVEL_DOWN_ACTION, parent, null))
				newParentCode = parent;
		}

		/**
		 * The position is passed to parentItemsView.setLastParent when the result is applied.
		 */
		public void levelUp(String parent, int position) {
			if (update(LEVEL_UP_ACTION, parent, null)) {
				selectedParentUpPos = position;
				newParentCode = parent;
			}
		}

		/**
		 * Refuses while an INIT or level move is running so a navigation is not overtaken; plain
		 * refreshes may overlap, and older ones are dropped through lastId.
		 */
		private boolean isUpdatePossible() {
			return currentLastAction != INIT_ACTION
					&& currentLastAction != LEVEL_DOWN_ACTION
					&& currentLastAction != LEVEL_UP_ACTION;

		}

		public void update(CursorUpdateListener listener) {
			update(NO_ACTION, selectedParentCode, listener);
		}

		/**
		 * The listener is queued even when the request is refused, so it fires when the running
		 * update completes. Returns true only when a query was started.
		 */
		private boolean update(int action, String parent, CursorUpdateListener listener) {
			if (listener != null && !listeners.add(listener)) 
				Logger.error("Can't add cursor update listener to queue");
			

			if (!isUpdatePossible()) {
				return false;
			} else {
				createCursor(action, parent, ++lastId);
				return true;
			}

		}

		/**
		 * With no parent or hierarchy off, the SQL runs without arguments; otherwise the parent is
		 * bound to the single "?" unless filterSql supplies its own SQL. SQLiteException is not
		 * caught here, so createCursor can retry.
		 */
		private Cursor cursorRequest(String sql, String parent) {
			Cursor cursor = null;
			SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
			try {
				if (parent == null || hierarchyOff) {
					cursor = db.rawQuery(sql, null);
				} else {
					cursor = filterSql != null ? db.rawQuery(filterSql.getSql(parent), null)
							: db.rawQuery(sql, new String[] { parent });
				}
			} catch (IllegalStateException e) {
				Logger.warning("tag", "Get cursor exception: " + e.getMessage());
			}
			return cursor;
		}

		/**
		 * Runs on the GUI thread, either posted or from updateCursor for INIT. INIT builds a new
		 * adapter; level moves record the new parent and update parentItemsView before swapping
		 * the cursor. changeCursor also closes the old cursor.
		 */
		private void updateAdapter(Cursor cursor, int action) {
			if (cursor != null) {
				Logger.debug(LOG_CURSOR_TAG, "Updating adapter. Action=" + action);
				if (action == INIT_ACTION) {
					TableTreeChildrenView.this.adapter = new DataAdapter(getContext(), newCursor);

					setAdapter(TableTreeChildrenView.this.adapter);
				} else if (TableTreeChildrenView.this.adapter != null) {
					switch (action) {
					case LEVEL_DOWN_ACTION: 
						TableTreeChildrenView.this.selectedParentCode = newParentCode;
						parentItemsView.addParentCode(TableTreeChildrenView.this.selectedParentCode);
						TableTreeChildrenView.this.adapter.changeCursor(cursor);
						break;
					case LEVEL_UP_ACTION:
						TableTreeChildrenView.this.selectedParentCode = newParentCode;
						parentItemsView.setLastParent(selectedParentUpPos);
						TableTreeChildrenView.this.adapter.changeCursor(cursor);
						break;
					default:
						TableTreeChildrenView.this.adapter.changeCursor(cursor);
					}
				}
			}
			newCursor = null;
			progressView.setVisibility(View.GONE);
			// Listeners queued by callers run before the permanent onCursorUpdated callback.
			while (!listeners.isEmpty()) {
				CursorUpdateListener listener = listeners.poll();
				listener.cursorIsUpdated();
			}
			if (onCursorUpdated != null) {
				onCursorUpdated.cursorIsUpdated();
			}
		}

		/**
		 * Marks the action before the thread starts, so isUpdatePossible refuses competing
		 * navigation at once.
		 */
		public void createCursor(final int action, final String parent, final int id) {
			currentLastAction = action;
			progressView.setVisibility(View.VISIBLE);
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (sync) {
						StringBuilder sb = new StringBuilder();
						sb.append("Update cursor id=").append(id).append(" lastId=").append(lastId)
								.append(" action=").append(action);
						Logger.debug(LOG_CURSOR_TAG, sb.toString());

						// A newer request has started, so this one gives way without querying.
						if (id != lastId) {
							Logger.debug(LOG_CURSOR_TAG, "Skippped id=" + id);
							return;
						}

						// A null parent always uses sqlTemplate; the no-hierarchy template is used
						// only when hierarchy is off and one was given.
						String sql;
						if (parent == null) {
							sql = sqlTemplate;
						} else {
							if (hierarchyOff && sqlTemplateWithoutHierarchy != null) {
								sql = sqlTemplateWithoutHierarchy;
							} else
								sql = sqlTemplate;
						}

						// A previous result whose posted update has not run yet is closed; that
						// post will then be skipped by its id check.
						if (newCursor != null) {
							newCursor.close();
							Logger.debug(LOG_CURSOR_TAG, "Cursor wasn't set in GUI thread. Closing.");
						}
						// The first attempt prefixes the filter column with tableName.
						try {
							newCursor = cursorRequest(addFilterToSql(sql, tableName), parent);
						} catch (SQLiteException ex) {
							// retry with the filter column not prefixed by the table name
							try {
								newCursor = cursorRequest(addFilterToSql(sql, null), parent);
							} catch (SQLiteException e) {
								Logger.warning(LOG_CURSOR_TAG, "Get cursor exception: " + e.getMessage());
								newCursor = null;
							}
						}

						if (newCursor != null) {
							// INIT results are not posted; the caller blocked in updateCursor
							// picks up newCursor after notify.
							if (action != INIT_ACTION) {
								// the adapter must be updated in the GUI thread
								updateHandler.post(new Runnable() {

									@Override
									public void run() {
										synchronized (sync) {
											if (id != lastId) {
												Logger.debug(LOG_CURSOR_TAG, "Skipping adapter updating. id=" + id
														+ ", lastId=" + lastId);
											} else {
												updateAdapter(newCursor, action);
											}
											return;
										}
									}
								});
							}
						}
						// Cleared whether or not a cursor was obtained, so a failed query does
						// not keep isUpdatePossible refusing later updates.
						currentLastAction = NO_ACTION;

						// Wakes the thread waiting in updateCursor for the first load.
						sync.notify();
						Logger.debug(LOG_CURSOR_TAG, "Done id=" + id);

					}
				}
			});
			th.start();
		}

		public Cursor getCursor() {
			return newCursor;
		}
	}

	private void createCursorUpdater() {
		cursorUpdater = new CursorUpdater();
	}

	/**
	 * Per-row cursors keyed by _id, each moved onto its one row; they are dropped when the
	 * template or the adapter's cursor changes.
	 */
	private class UpdatedRows {
		private Map<Long, Cursor> rows;
		private String sqlTemplate;

		public UpdatedRows() {
			rows = new Hashtable<Long, Cursor>();
		}

		/**
		 * Keeps the SQL up to and including WHERE and adds "<tableName>._id=?". Example: "SELECT
		 * t.* FROM t WHERE t.parent=? ORDER BY n" gives "SELECT t.* FROM t WHERE t._id=?", and
		 * "SELECT * FROM t ORDER BY n" gives "SELECT * FROM t WHERE t._id=?".
		 */
		public void setSqlTemplate(String sqlTemplate) {
			clear();
			int whereIdx = sqlTemplate.indexOf(" WHERE ");
			if (whereIdx < 0) {
				whereIdx = getWhereInsertIndex(sqlTemplate);
				sqlTemplate = sqlTemplate.substring(0, whereIdx) + " WHERE ";// no where part
			}
			String sql = sqlTemplate.substring(0, whereIdx + " WHERE ".length());
			sql += tableName + "._id=?";
			this.sqlTemplate = sql;
		}

		/**
		 * A found row replaces and closes any older cursor for that _id; if no row is found, it
		 * returns null and leaves the older one in place.
		 */
		public Cursor addRecord(long _id) {
			if (sqlTemplate == null)
				throw new IllegalStateException("sqlTemplate isn't set. Did you forget call setSqlTemplate()?");

			SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
			Cursor cursor = db.rawQuery(sqlTemplate, new String[] { Long.toString(_id) });
			if (!cursor.moveToNext()) {
				Logger.error("No records found for _id=" + _id + ". SQL template: " + sqlTemplate);
				cursor.close();
				cursor = null;
			} else {
				Cursor oldCursor = rows.get(_id);
				if (oldCursor != null)
					oldCursor.close();
				rows.put(_id, cursor);
			}
			return cursor;
		}

		public Cursor getRowCursor(long rowId) {
			return rows.get(rowId);
		}

		public void clear() {
			closeCursors();
			rows.clear();
		}

		private void closeCursors() {
			for (Cursor cursor : rows.values())
				cursor.close();
		}

		/**
		 * Only logs the error; it does not close the cursors.
		 */
		@Override
		protected void finalize() throws Throwable {
			if (rows != null && rows.size() > 0) {
				Logger.error("Cursors of UpdatedRows are not closed. Did you forget call clear?");
			}
		}
	}

	public class DataAdapter extends CursorAdapter {
		private int idIndex;
		private int groupIndex;
		/**
		 * Column indexes resolved against the cursor; -1 means no color column is used.
		 */
		private Settings settings = new Settings();

		class Settings {
			private int colorIndex = -1;
			private int bgColorIndex = -1;
			private int[] markedColumnIndexes;
			protected int defaultMarkedColor;
		}

		public DataAdapter(Context context, Cursor c) {
			super(context, c, false);
			settings.defaultMarkedColor = Color.TRANSPARENT;

			// _id is required; if there is no group column, every row is treated as a leaf.
			idIndex = c.getColumnIndex("_id");
			Assert.assertTrue(idIndex >= 0);
			groupIndex = c.getColumnIndex("group");
		}

		public void setColorColumn(String columnName) {
			settings.colorIndex = getCursor().getColumnIndex(columnName);
		}

		public void setBgColorColumn(String bgColumnName) {
			settings.bgColorIndex = getCursor().getColumnIndex(bgColumnName);
		}

		public Settings getSettings() {
			return settings;
		}

		public void setSettings(Settings settings) {
			this.settings = settings;
		}

		public void setDefaultMarkedColor(int defaultMarkedColor) {
			settings.defaultMarkedColor = defaultMarkedColor;
		}

		public void setMarkedColumns(String[] columnNames) {
			settings.markedColumnIndexes = new int[columnNames.length];
			for (int i = 0; i < columnNames.length; i++)
				settings.markedColumnIndexes[i] = getCursor().getColumnIndex(columnNames[i]);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ItemTag it = createTag(cursor);
			view.setTag(it);

			int typeFace = it.isGroup ? Typeface.BOLD : Typeface.NORMAL;

			Cursor updatedCursor = updatedRows.getRowCursor(it.id);
			if (updatedCursor != null)
				cursor = updatedCursor;

			CursorRowView crv = (CursorRowView) view;
			if (listener != null) {
				for (int i = 0; i < crv.getDynamicWidgetCount(); i++) {
					listener.onTableCellDataBinding(crv.getDynamicCell(i), it, cursor);
				}
			}
			crv.setDefaultMarkedColor(settings.defaultMarkedColor);
			crv.setCursorData(cursor, typeFace, it.color, it.bgColor, settings.markedColumnIndexes);
		}

		@Override
		public Cursor getCursor() {
			// Callers, including TableTreeChildrenView.getCursor, may receive the stored
			// single-row cursor for the current position.
			Cursor cursor = super.getCursor();

			// substitute the updated row only when the cursor points at a valid row
			if (cursor.getPosition() != -1 && cursor.getPosition() < cursor.getCount())
				cursor = checkFreshestCursor(cursor);

			return cursor;
		}

		private Cursor checkFreshestCursor(Cursor listCursor) {
			long id = listCursor.getLong(idIndex);

			Cursor updatedCursor = updatedRows.getRowCursor(id);
			if (updatedCursor == null) {
				updatedCursor = listCursor;
			}

			return updatedCursor;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			// Stored rows belong to the old result, so they are closed before the swap.
			updatedRows.clear();
			super.changeCursor(cursor);
		}

		@Override
		public Object getItem(int position) {
			// Like getCursor, the stored row cursor is returned in place of the list cursor when
			// one exists for that row.
			Cursor cursor = (Cursor) super.getItem(position);

			if (cursor.getPosition() != -1)
				cursor = checkFreshestCursor(cursor);

			return cursor;
		}

		/**
		 * Builds the row from tableColumnSettings, which bindColumnSettings sets.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			CursorRowView rowBuilder = new CursorRowView(TableTreeChildrenView.this.getContext(), style);
			rowBuilder.showDynamicColumns(true);
			rowBuilder.initViews(getColumnSettings(), cursor);
			return rowBuilder;
		}

		/**
		 * Linear scan over all rows; returns null when no row has that id.
		 */
		public Cursor getCursorById(long listViewId) {
			Cursor rtn = null;
			for (int i = 0; i < getCount(); i++) {
				if (getItemId(i) == listViewId) {
					rtn = (Cursor) getItem(i);
					break;
				}
			}
			return rtn;
		}

		/**
		 * The code column must exist in tree mode. Colors come from the configured columns, or are
		 * transparent when none is set.
		 */
		private ItemTag createTag(Cursor cursor) {
			boolean isGroup = isGroup(cursor);

			String code = null;
			if (isHierarchycal()) {
				int idxCode = cursor.getColumnIndex("code");
				Assert.assertTrue(idxCode >= 0);
				code = cursor.getString(idxCode);
			}
			long id = cursor.getLong(idIndex);

			int color = Color.TRANSPARENT;
			if (settings.colorIndex >= 0) {
				color = cursor.getInt(settings.colorIndex);
			}
			
			int bgColor = Color.TRANSPARENT;
			if (settings.bgColorIndex >= 0) {
				bgColor = cursor.getInt(settings.bgColorIndex);
			}

			return new ItemTag(id, code, isGroup, color, bgColor);
		}

		/**
		 * A row is a group only when the group column exists and its value is above 0.
		 */
		private boolean isGroup(Cursor c) {
			return groupIndex >= 0 && c.getInt(groupIndex) > 0;
		}
	}
}
