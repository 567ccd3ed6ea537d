/*
 * List view that shows every row of an ORM table as one text line, joining all column values with
 * " | ". Each line is tagged with its _ID, so clicks report the row id. Choosing a table class
 * builds an EmptyTableDao and runs a SELECT, optionally with a raw WHERE clause. The query goes
 * through the ORM's Android compiled statement to get a Cursor, which is bound to a CursorAdapter.
 * updateCursor re-runs the query into the same adapter, and finish closes the current cursor.
 */
package com.obnoria.erp.widgets;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.ViewHelper;

import java.sql.SQLException;

import junit.framework.Assert;

/**
 * List view showing the rows of a table
 *
 */
public class TableView extends ListView {
    private Context context;
    private DataAdapter adapter;
    private EmptyTableDao daoModel;
    private Listener listener;
    /**
     * Raw SQL condition added to the query. Only the two-argument setDaoTableClass sets it; the
     * other overloads keep whatever value was set last.
     */
    private String whereRaw = null;

    /**
     * Attached to each row view so a click can be mapped back to the row's _ID. isItemSelected
     * starts as false.
     */
    class ItemTag {
        public int id;
        public boolean isItemSelected;

        public ItemTag(int id) {

            this.id = id;
            isItemSelected = false;
        }
    }

    public interface Listener {
        public void onItemClick(int itemId);
    }

    class DataAdapter extends CursorAdapter {
        public DataAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            assert view instanceof TextView;
            setItemText((TextView) view, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            TextView view = new TextView(context);
            setItemText(view, cursor);
            view.setFocusableInTouchMode(true);
            view.setFocusable(false);
            return view;
        }

        private void setItemText(TextView tv, Cursor cursor) {
            tv.setText(getItemText(cursor));

            // Assumes the query returns an _ID column; it may be at any position, the first
            // column included.
            int idxId = cursor.getColumnIndex(BaseColumns._ID);
            Assert.assertTrue(idxId >= 0);

            int id = cursor.getInt(idxId);
            tv.setTag(new ItemTag(id));
        }

        /**
         * Every column, _ID included, is printed. For columns 3 and "Bolts" the text is "3 | Bolts
         * | ", with a trailing separator.
         */
        private String getItemText(Cursor c) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i));
                sb.append(" | ");
            }

            return sb.toString();
        }
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Lets XML name the table through a table_class attribute. When getAttribute returns null,
        // no adapter exists until setDaoTableClass is called.
        String tableClass = ViewHelper.getAttribute(attrs, "table_class", false);
        if (tableClass != null) {
            setDaoTableClass(tableClass);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDaoTableClass(Class<? extends EmptyTable> tableClass) {
        daoModel = new EmptyTableDao(tableClass);
        setAdapter();
    }

    public void setDaoTableClass(Class<? extends EmptyTable> tableClass, String whereRaw) {
        daoModel = new EmptyTableDao(tableClass);
        this.whereRaw = whereRaw;
        setAdapter();
    }

    public void setDaoTableClass(String  tableClass) {
        daoModel = new EmptyTableDao(tableClass);
        setAdapter();
    }

    public EmptyTableDao getDaoModel() {
        return daoModel;
    }

    /**
     * Each call replaces the cursor and the adapter with new ones and registers the click listener
     * again.
     */
    private void setAdapter() {
        Cursor cursor = createCursor();
        adapter = new DataAdapter(context, cursor);
        setAdapter(adapter);
        setClickListener();
    }

    private void setClickListener() {
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // setItemText runs in both newView and bindView, so every row view carries an
                // ItemTag for the assertion below.
                Object tag = childView.getTag();
                Assert.assertTrue(tag instanceof ItemTag);
                ItemTag it = (ItemTag) tag;

                if (listener != null) {
                    listener.onItemClick(it.id);
                }
            }
        });
    }

    /**
     * Returns null when the query throws SQLException; the exception is only logged.
     */
    private Cursor createCursor() {
        Cursor cursor = null;
        try {
            Assert.assertNotNull(daoModel);
            Dao<EmptyTable, Long> dao = daoModel.getDao();

            QueryBuilder<EmptyTable, Long> qb = dao.queryBuilder();

            if (whereRaw != null) {
                qb.where().raw(whereRaw);
            }

            PreparedQuery<EmptyTable> query = qb.prepare();

            LiteErpOrmHelper dbHelper = LiteErp.getDbHelper();

            try {
                // The compiled statement is cast to the Android implementation to reach its
                // Cursor, which the adapter then owns.
                AndroidCompiledStatement stmt = (AndroidCompiledStatement) query.compile(dbHelper.getConnectionSource().getReadOnlyConnection(), StatementBuilder.StatementType.SELECT);
                cursor = stmt.getCursor();
            }
            finally {
                // In a finally block, so the helper is released whether or not compiling throws.
                LiteErpOrmHelper.releaseHelper();
            }
        }
        catch (SQLException e) {
            Logger.exception(e);
        }

        return cursor;
    }

    public void updateCursor() {
        Cursor newCursor = createCursor();
        // CursorAdapter.changeCursor closes the old cursor, so finish only has to close the latest
        // one.
        adapter.changeCursor(newCursor);
    }

    /**
     * Closes the current cursor and drops the adapter. A later updateCursor or finish would then
     * find a null adapter.
     */
    public void finish() {
        adapter.getCursor().close();
        adapter = null;
    }
}
