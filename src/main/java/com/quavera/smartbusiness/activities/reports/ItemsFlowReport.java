/*
 * Shows a table of item flow built from the ref_items table, whose rows depend on a document kind
 * picked in a spinner and on a period kept in the model. Before the base table is set up,
 * initTableView makes sure a period exists, defaulting to today, and selects the "all" document
 * kind. Changing the kind or confirming a new period in the date dialog stores the value in the
 * model, rebuilds the table SQL through setTableViewSql, and reloads the cursor.
 * getDataTablesToFlow also supplies the document kind list that ItemsFlowByTpReport uses.
 */
package com.quavera.smartbusiness.activities.reports;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ReportJournal;
import com.quavera.smartbusiness.models.ItemsFlowReportModel;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemsFlowReport extends ReportJournal {


    @Override
    public ItemsFlowReportModel getModel() {
        return (ItemsFlowReportModel) super.getModel();
    }

    @Override
    protected String getAssistentDialogKey() {
        return "ITEMS_FLOW_ASSISTANT";
    }

    /**
     * Returns a new list on each call: an entry with value "" that stands for all documents, then
     * purchase, sale and order, each with a localized caption.
     */
    public static List<ValueListTable> getDataTablesToFlow() {
        List<ValueListTable> dataToReturn = new ArrayList<>();
        dataToReturn.add(new ValueListTable("", Utils
                .getLocaleString(R.string.all_text)));
        dataToReturn.add(new ValueListTable("purchase", Utils
                .getLocaleString(R.string.purchases)));
        dataToReturn.add(new ValueListTable("sale", Utils
                .getLocaleString(R.string.sales)));
        dataToReturn.add(new ValueListTable("order", Utils
                .getLocaleString(R.string.orders)));
        return dataToReturn;
    }

    protected void initializeOrderPeriodFilters() {
        // no period chosen yet: default to today
        if (getModel().orderBeginPeriod == 0 && getModel().orderEndPeriod == 0) {
            // Example: when both bounds are 0, the begin becomes the start of the current day and
            // the end becomes the end of that same day.
            long todayDate = Utils.getBeginOfDay(System.currentTimeMillis());
            getModel().orderBeginPeriod =  todayDate;
            getModel().orderEndPeriod = Utils.getEndOfDay(todayDate);
        }

        // After the default above, both bounds are positive, so the else branch runs only when
        // just one bound was already set or a bound is negative.
        if(getModel().orderBeginPeriod > 0 && getModel().orderEndPeriod > 0){
            TextView tvSelectDatePeriod = ((TextView) this
                    .findViewById(R.id.tvSelectDatePeriod));
            tvSelectDatePeriod.setVisibility(View.VISIBLE);
            // The label reads the localized period caption followed by begin - end, as built by
            // getReportDatePeriod.
            tvSelectDatePeriod.setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.items_flow_for_period) + " " + getReportDatePeriod()));
            tvSelectDatePeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateFilter();
                }
            });
        }else {
            findViewById(R.id.tvSelectDatePeriod).setVisibility(View.GONE);
        }
    }

    public void showDateFilter(){
        SelectDatePeriodDialog periodDialog = new SelectDatePeriodDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        SelectDatePeriodDialog dlg = (SelectDatePeriodDialog) dialog;
                        dlg.cancel();
                        // Chosen dates are widened to whole days: the start time of the first day
                        // and the end time of the last day.
                        getModel().orderBeginPeriod = Utils.getBeginOfDay(dlg.getDateFrom().getTime());
                        getModel().orderEndPeriod = Utils.getEndOfDay(dlg.getDateTill().getTime()) ;
                        TextView tvSelectDatePeriod = ((TextView) findViewById(R.id.tvSelectDatePeriod));
                        tvSelectDatePeriod.setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.items_flow_for_period) + " " + getReportDatePeriod()));
                        // The SQL is rebuilt before the cursor reloads, so the reload reads the
                        // new period from the model; the parent codes are cleared once loading is
                        // done.
                        setTableViewSql();
                                getTableView().updateCursor(new CursorUpdateListener(){

                                    @Override
                                    public void cursorIsUpdated() {
                                        getTableView().getParentsView().removeParentCodes();
                                        getTableView().getParentsView().getAdapter().notifyDataSetChanged();

                                    }
                                });
                        break;
                }
            }
        });

        // When no period is set, both dialog bounds fall back to the start of today.
        long today = Utils.getDateWithoutHS(new Date(
                System.currentTimeMillis()));
        periodDialog.setMinDate(
                getModel().orderBeginPeriod > 0 ?  getModel().orderBeginPeriod: today)
               .setMaxDate(
                getModel().orderEndPeriod > 0 ?  getModel().orderEndPeriod: today)
               .show();

    }

    public String getReportDatePeriod(){
        return Utils.getDateString(getModel().orderBeginPeriod) + " - " + Utils.getDateString(getModel().orderEndPeriod);
    }



    @Override
    protected void initTableView(Bundle savedInstanceState) {
        // Runs before super.initTableView so that the model already holds a period and the "all"
        // document kind when the base class builds the table.
        initializeOrderPeriodFilters();
        getModel().setDocumentForItemsFlow("");
        super.initTableView(savedInstanceState);

        ValueListSpinner vlDocsItemsForFlow = (ValueListSpinner) this.findViewById(R.id.vlDocsItemsForFlow);

        // The full list is used here, including the "all" entry that has the value "".
        vlDocsItemsForFlow.getAdapter().setValueListItems(getDataTablesToFlow());
        vlDocsItemsForFlow.setListener(new ValueListSpinner.Listener() {

            @Override
            public void onItemSelected(ValueListTable item, boolean isInitialization) {
                // Each selection stores the value, rebuilds the SQL, reinitializes the table, then
                // reloads the cursor and clears the parent codes.
                getModel().setDocumentForItemsFlow(item.getValue());
                setTableViewSql();
                getTableView().reinit();
                getTableView().updateCursor(new CursorUpdateListener() {

                    @Override
                    public void cursorIsUpdated() {
                        getTableView().getParentsView().removeParentCodes();
                        getTableView().getParentsView().getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void setTableViewSql() {
        String sqlWithRelation = getModel().getSQLTemplate();
        // Queries ref_items through the model's template, starting from the top parent code.
        getTableView().setSqlTableByCustomSqlTemplate("ref_items", sqlWithRelation, ReferenceModel.topParentCode);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the menu item for creating a new record, since this report does not add records;
        // returning true keeps the menu shown.
        menu.findItem(R.id.new_ref).setVisible(false);
        return true;
    }
}
