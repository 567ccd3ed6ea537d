/*
 * Lists goods stock from ref_items using the model's SQL template, with totals for the summed rest
 * quantity and for one sum column per price type. The totals listener is registered before the
 * base table initialisation, so every children-cursor reload reruns updateDataInfo. The new-record
 * menu item is hidden.
 */
package com.quavera.smartbusiness.activities.reports;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ReportJournal;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.models.GoodsStocksReportModel;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;

import java.util.HashMap;
import java.util.List;

public class GoodsStocksReport extends ReportJournal {

    protected CursorUpdateListener updateTotals = new CursorUpdateListener() {
        @Override
        public void cursorIsUpdated() {
            updateDataInfo();
        }
    };

    @Override
    public GoodsStocksReportModel getModel() {
        // The cast requires the base class to supply a GoodsStocksReportModel for this activity.
        return (GoodsStocksReportModel) super.getModel();
    }

    @Override
    protected String getAssistentDialogKey() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the new-record item from the inherited menu while keeping the rest.
        menu.findItem(com.quavera.smartbusiness.R.id.new_ref).setVisible(false);
        return true;
    }

    protected void updateDataInfo() {
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation>();
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("rest_count"), CursorMatematicHelper.MatematicOperation.SUM);
        // Price types are read from the database on each totals update; with prefix P, a price
        // named Retail gives the column "PRetail".
        List<? extends EmptyTable> allPrices = SQLiteHelper.getRecords(PricesTable.class);
        // One sum column per price type
        for (EmptyTable item : allPrices) {
            calculateFields.put(new CursorMatematicHelper.OperationFieldInfo(getModel().getSumPrefix() + ((PricesTable)item).getName()), CursorMatematicHelper.MatematicOperation.SUM);
        }
        HashMap<String, String> results = CursorMatematicHelper.calculate(getTableView(), calculateFields);

        String resultString = "{rest_count_text} = {rest_count}\n{rest_sum_text} = {rest_sum}";
        resultString = resultString
                .replace("{rest_count_text}", Utils.getLocaleString(R.string.rest_count))
                .replace("{rest_sum_text}", Utils.getLocaleString(R.string.rest_sum))
                .replace("{rest_count}", results.get("rest_count"));

        // Builds " <column> = <sum>" for each price type; with no price records it stays empty and
        // the line ends in "= ".
        String sumStr = "";
        for (EmptyTable item : allPrices) {
            String resultSumFiled = getModel().getSumPrefix() + ((PricesTable)item).getName();
            sumStr += " " + resultSumFiled + " = " + results.get(resultSumFiled);
        }
        resultString = resultString.replace("{rest_sum}", sumStr);
        TextView totals = (TextView)findViewById(com.quavera.smartbusiness.R.id.tvTotals);
        totals.setText(resultString);
    }

    @Override
    protected void initTableView(Bundle savedInstanceState) {
        // Registered before super.initTableView so the listener is in place when the base class
        // loads the table.
        getTableView().getChildrenView().setOnCursorUpdated(updateTotals);
        super.initTableView(savedInstanceState);
    }

    @Override
	protected void setTableViewSql() {
		String sqlWithRelation = getModel().getSQLTemplate();
        // The template is bound to ref_items starting at the top parent code.
        getTableView().setSqlTableByCustomSqlTemplate("ref_items", sqlWithRelation, ReferenceModel.topParentCode);
    }
}
