/*
 * Builds a report of item flow whose parent rows are selected by counterpart id (c.[_id]), after
 * the user picks a document kind in a spinner and optionally a date period. Picking a document
 * kind stores its value in the model and rebuilds all of the table's SQL providers through
 * createReportView. The date dialog and the clear icon only change the shared ReportFilter and
 * refresh the cursor, because every provider reads that filter again each time it builds a query.
 * After each refresh of the children cursor, the total of the sum column is written below the
 * table.
 */
package com.quavera.smartbusiness.activities.reports;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ReportJournal;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.models.ItemsFlowByTPReportModel;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ItemsFlowByTpReport extends ReportJournal {

    private Bundle savedInstanceState;
    /**
     * Shared by the SQL providers, the date dialog and the clear icon; both dates at 0 mean no
     * period is set.
     */
    private ReportFilter filter;

    @Override
    public ItemsFlowByTPReportModel getModel() {
        return (ItemsFlowByTPReportModel) super.getModel();
    }

    @Override
    protected String getAssistentDialogKey() {
        return "ITEMS_FLOW_ASSISTANT";
    }

    @Override
    protected void initTableView(Bundle savedInstanceState) {

        this.savedInstanceState = savedInstanceState;

        ValueListSpinner vlDocsItemsForFlow = (ValueListSpinner) this.findViewById(R.id.vlDocsItemsForFlow);

        // the "all documents" entry is not offered in this report
        List<ValueListTable> data = ItemsFlowReport.getDataTablesToFlow();
        // getDataTablesToFlow builds a new list on each call, so dropping index 0 (the entry with
        // value "") leaves ItemsFlowReport's list untouched.
        data.remove(0);

        vlDocsItemsForFlow.setListener(new ValueListSpinner.Listener() {

            @Override
            public void onItemSelected(ValueListTable item, boolean isInitialization) {
                // Each selection stores the document value, rebuilds the SQL providers and the
                // table, then refreshes the cursor; once it has loaded, the parents view's parent
                // codes are cleared and its list redrawn.
                ItemsFlowByTpReport.this.getModel().setDocumentForItemsFlow(item.getValue());
                createReportView();
                getTableView().updateCursor(new CursorUpdateListener() {

                    @Override
                    public void cursorIsUpdated() {
                        getTableView().getParentsView().removeParentCodes();
                        getTableView().getParentsView().getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });

        // Must exist before any selection, because the providers built in createReportView read it
        // on every query.
        filter = new ReportFilter();

        ((TextView) this.findViewById(R.id.label)).setVisibility(View.GONE);
        // The period label and the clear icon stay hidden until a period is chosen in
        // showDateFilter.
        showFilters(false);

        ((ImageView) this.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zeroing both dates makes isFilterSet false, so the next queries fall back to the
                // unfiltered where clauses; the SQL providers themselves are not rebuilt, only the
                // cursor is reloaded.
                filter.clearFilter();
                getTableView().updateCursor(new CursorUpdateListener() {

                    @Override
                    public void cursorIsUpdated() {
                        getTableView().getParentsView().getAdapter().notifyDataSetChanged();
                    }
                });
                showFilters(false);
            }
        });

        ((TextView) this.findViewById(R.id.value)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateFilter();
            }
        });

        getTableView().getChildrenView().setOnCursorUpdated(new CursorUpdateListener() {

            @Override
            public void cursorIsUpdated() {
                // Runs on every reload of the children cursor, so the total follows the active
                // document kind and period; it shows the localized sum label, a colon and the SUM
                // result for the sum column, read from results under the key "sum".
                TextView tv = (TextView) ItemsFlowByTpReport.this.findViewById(R.id.tvTotalValue);
                HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<>();
                calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("sum"), CursorMatematicHelper.MatematicOperation.SUM);

                HashMap<String, String> results = CursorMatematicHelper.calculate(getTableView(), calculateFields);
                tv.setText(Utils.getLocaleString(R.string.sum) + ":" + results.get("sum"));
            }
        });

        this.initColumnSettings();

        vlDocsItemsForFlow.getAdapter().setValueListItems(data);

        // The context menu is registered only when the base class reports a non-zero menu
        // resource.
        if (getTableViewMenuId() != 0)
            registerForContextMenu(getTableView().getChildrenView());

    }

    /**
     * Returns the name of the counterpart whose id is the selected parent code, or "" when no
     * parent is selected or the code does not parse as a long; for example "42" gives the name
     * stored in record 42, and "abc" gives "".
     */
    public String getSelectedCounterpart() {

        String counterpartCode = getTableView().getChildrenView().getSelectedParentCode();
        if (!Utils.isNullOrEmpty(counterpartCode)) {
            Long id = Utils.tryParseLong(counterpartCode);
            if (id != null) {
                CounterpartsTable counterpart = (CounterpartsTable) SQLiteHelper.getRecordById(CounterpartsTable.class, id);
                return counterpart.getName();
            }
        }

        return "";
    }

    /**
     * Joins the spinner's shown text and the period label with a space; the label is empty until a
     * period has been picked.
     */
    public String getReportDatePeriod() {

            TextView filterValue = (TextView)this.findViewById(R.id.value);

            ValueListSpinner vlDocsItemsForFlow = (ValueListSpinner) this
                    .findViewById(R.id.vlDocsItemsForFlow);

        return   vlDocsItemsForFlow.getSelectedPresentation() + " " + filterValue.getText().toString();
    }

    /**
     * Both models' templates must contain {where_to_replace}, which each provider swaps for a
     * where clause built from the current filter and code.
     */
    private void createReportView() {

        final String selectedDaysTemplate = getModel().getSQLNotHierarhyTemplate();
        final String selectedMonthTemplate = getModel().getSQLTemplate();

        // Clears the previous SQL settings and sets the top parent code before the providers are
        // installed.
        getTableView().setSql("", "", "", ReferenceModel.topParentCode, "");

        // One provider serves both the parents view and the custom parent-code query, and it
        // always restricts the main template to the single id passed as code.
        SqlCursorCahngedByCode monthlyTemplate = new SqlCursorCahngedByCode() {

            @Override
            public String getSql(String code) {

                String sql = null;

                if (filter.isFilterSet()) {
                    // Dates go in as raw millisecond numbers, so a filter of 1000 to 2000 yields
                    // ds.[date_time] >= 1000 and ds.[date_time] <= 2000.
                    String template = "where ds.[date_time] >= {datefrom} and ds.[date_time] <= {dateto} and c.[_id] = {code}"
                            .replace("{datefrom}", String.valueOf(filter.dateFrom))
                            .replace("{dateto}", String.valueOf(filter.dateTo))
                            .replace(" {code}", code);
                    sql = selectedMonthTemplate.replace("{where_to_replace}", template);
                } else {
                    sql = selectedMonthTemplate.replace("{where_to_replace}", " where c.[_id] = " +  code);
                }

                return sql;
            }
        };

        getTableView().getParentsView().setSqlCursorCahngedByCode(monthlyTemplate);
        getTableView().setCustomParentCodeSql(monthlyTemplate);

        // Children query: with no parent code it uses the main template over all rows with
        // c.[group] <> 1; with a parent code it uses the non-hierarchy template limited to that
        // id.
        getTableView().getChildrenView().setFilteredByCodeSql(new SqlCursorCahngedByCode() {

            @Override
            public String getSql(String parentCode) {

                String sql = null;

                if (filter.isFilterSet()) {
                    String template = "where c.[group] <> 1 and ds.[date_time] >= {datefrom} and ds.[date_time] <= {dateto} "
                            .replace("{datefrom}", String.valueOf(filter.dateFrom))
                            .replace("{dateto}", String.valueOf(filter.dateTo));

                    // With a filter set, the date bounds are added in both cases, and the parent
                    // restriction is appended after them.
                    sql = Utils.isNullOrEmpty(parentCode) ? selectedMonthTemplate.replace("{where_to_replace}", template)
                            : selectedDaysTemplate.replace("{where_to_replace}", template
                            + " and c.[_id] = {paret} ".replace("{paret}", parentCode));
                } else {
                    sql = Utils.isNullOrEmpty(parentCode)
                            ? selectedMonthTemplate.replace("{where_to_replace}", " where c.[group] <> 1")
                            : selectedDaysTemplate.replace("{where_to_replace}", " where c.[_id] = {parent} ".replace("{parent}", parentCode));
                }

                return sql;
            }
        });

        // Passing null starts the table with no saved table state.
        getTableView().init(null);
        getTableView().showFilterbyName(false);
    }


    /**
     * No extra setup is done on the filter dialog, and clicking a table item does nothing in this
     * report.
     */
    @Override
    public void onFilterDialogInit(FilterTableDialog dialog) {
    }

    @Override
    public void onTableItemClick(int position, Cell cell, TableTreeChildrenView.ItemTag itemTag) {
    }

    private void showFilters(boolean isShow) {
        ((ImageView) this.findViewById(R.id.clear)).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewById(R.id.value)).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The filter menu item opens the same date dialog as the period label; all other items go to
     * the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandle = true;

        switch (item.getItemId()) {
            case R.id.filter:
                showDateFilter();
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
        }

        return isHandle;
    }

    public void showDateFilter() {

        SelectDatePeriodDialog periodDialog = new SelectDatePeriodDialog(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts, and the other buttons leave the filter as it was.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final SelectDatePeriodDialog dlg = (SelectDatePeriodDialog) dialog;
                        dlg.cancel();
                        // The times are read from the dialog after cancel() and kept as chosen,
                        // with no rounding to the start or end of a day.
                        long dateFrom = dlg.getDateFrom().getTime();
                        long dateTo = dlg.getDateTill().getTime();

                        filter.setFilter(dateFrom, dateTo);

                        getTableView().updateCursor(new CursorUpdateListener() {

                            @Override
                            public void cursorIsUpdated() {

                                getTableView().getParentsView().getAdapter().notifyDataSetChanged();
                            }
                        });
                        ((TextView) ItemsFlowByTpReport.this.findViewById(R.id.value)).setText("{from} - {to}".replace("{from}", Utils.getDateString(dateFrom)).replace("{to}", Utils.getDateString(dateTo)));
                        // Shows the period label and the clear icon only after the label text has
                        // been set.
                        showFilters(true);
                        break;
                }
            }
        });

        // setMinDate only presets the start of the period to now; earlier dates can still be picked.
        periodDialog.setMinDate(System.currentTimeMillis()).show();
    }

    /**
     * Holds the optional report period in epoch milliseconds, and a new instance starts cleared.
     */
    public static class ReportFilter implements Serializable {
        private static final long serialVersionUID = 1L;

        public long dateFrom;
        public long dateTo;

        public ReportFilter() {
            clearFilter();
        }

        public void setFilter(long dateFrom, long dataTo) {
            this.dateFrom = dateFrom;
            this.dateTo = dataTo;
        }

        public boolean isFilterSet() {
            // Either bound alone counts as set: dateFrom 0 with dateTo 5000 returns true, and only
            // 0 and 0 returns false.
            return dateFrom > 0 || dateTo > 0;
        }

        public void clearFilter() {
            dateFrom = dateTo = 0;
        }
    }
}
