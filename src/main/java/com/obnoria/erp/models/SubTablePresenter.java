/*
 * Pairs a SubTable with the MetadataBaseActivity that shows it, and exposes the table view, its
 * model and the SQL template. The hook methods here return false or do nothing, so subclasses
 * supply the table SQL, the data refresh and the list-menu handling.
 */
package com.obnoria.erp.models;

import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.HashMap;

public class SubTablePresenter {

    protected SubTable subTable;
    protected String sqlTemplate;

    protected MetadataBaseActivity subTableContext;

    public SubTablePresenter() {
    }

    /**
     * Sets sqlTemplate to an empty string; the one-argument constructor leaves both sqlTemplate
     * and the activity null.
     */
    public SubTablePresenter(SubTable subTable, MetadataBaseActivity context) {

        this.subTableContext = context;
        this.subTable = subTable;

        sqlTemplate = "";
    }

    /**
     * Looks the view up in the activity by the id that the SubTable gives, so the activity must be
     * set first; the cast fails if that id holds another view type.
     */
    public TableTreeLayout getTableView() {
        return (TableTreeLayout) subTableContext.findViewById(getSubTable().getTableTreeViewId());
    }

    public boolean initializeTableSql() {
        return false;
    }


    public void completeInitTable() {
    }

    public String getSqlTemplate() {
        return this.sqlTemplate;
    }

    public SubTable getSubTable() {
        return this.subTable;
    }

    public SubTableModel getModel() {
        return getSubTable().getModel();
    }

    public void updateTableData() {
    }

    public void initDocTableSql(HashMap<String, String> sqlValKeys) {

    }

    public boolean onListMenuItemSelected(int featureId, TableTreeChildrenView listReceipts, Long contextId, int position) {

        return false;
    }


    public SubTablePresenter(SubTable subTable) {
        this.subTable = subTable;
    }


    public MetadataBaseActivity getSubTableContext() {
        return subTableContext;
    }

    public void setSubTableContext(MetadataBaseActivity subTableContext) {
        this.subTableContext = subTableContext;
    }

}
