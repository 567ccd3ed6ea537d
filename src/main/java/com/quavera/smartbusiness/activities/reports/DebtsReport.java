/*
 * Report journal that lists counterpart debts from a custom SQL template and shows their total. A
 * cursor listener, registered before the base table is set up, calls updateDataInfo each time the
 * child view's cursor changes. The total is the SUM of the debts_sum column, written into
 * tvTotals. The new-reference menu item is hidden.
 */
package com.quavera.smartbusiness.activities.reports;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ReportJournal;
import com.quavera.smartbusiness.models.DebtsReportModel;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;

import java.util.HashMap;

public class DebtsReport extends ReportJournal {

    /**
     * Recomputes the totals line each time the child table view reports that its cursor was
     * updated.
     */
    protected CursorUpdateListener updateTotals = new CursorUpdateListener() {

        @Override
        public void cursorIsUpdated() {
                updateDataInfo();
        }
    };


    @Override
    public DebtsReportModel getModel() {
        return (DebtsReportModel) super.getModel();
    }

    @Override
    protected String getAssistentDialogKey() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the new-reference menu item that the base menu inflates.
        menu.findItem(R.id.new_ref).setVisible(false);
        return true;
    }

    protected void updateDataInfo() {
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<>();

        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("debts_sum"), CursorMatematicHelper.MatematicOperation.SUM);
        // The sum is read back under its field name, "debts_sum".
        HashMap<String, String> results = CursorMatematicHelper.calculate(getTableView(), calculateFields);

        // The template has two spaces after "=", so a sum of "200" gives "Debts =  200".
        String resultString = "{debts_sum_text} =  {debts_sum}";
        resultString = resultString.replace("{debts_sum_text}", Utils.getLocaleString(R.string.debts)).replace("{debts_sum}", results.get("debts_sum"));

        ((TextView)findViewById(R.id.tvTotals)).setText(resultString);
    }

    @Override
    protected void initTableView(Bundle savedInstanceState) {
        // Registered before the base initialization, so a cursor update that the base setup
        // triggers already refreshes the totals.
        getTableView().getChildrenView().setOnCursorUpdated(updateTotals);
        super.initTableView(savedInstanceState);
    }

    @Override
    protected void setTableViewSql() {
        String sqlWithRelation = getModel().getSQLTemplate();
        // Applies the model's SQL template to the ref_counterparts table, starting from the
        // reference model's top parent code.
        getTableView().setSqlTableByCustomSqlTemplate("ref_counterparts", sqlWithRelation, ReferenceModel.topParentCode);
    }
}
