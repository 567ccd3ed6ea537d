/*
 * Charges version of the financial results report, which shows a total of the charge_sum column.
 * If the model holds no charges, it shows a message and closes the screen when OK is pressed, and
 * the table is never built. Otherwise it builds the table as the base class does, and
 * updateDataInfo writes the summed total into the label.
 */
package com.quavera.smartbusiness.activities.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.models.ChargesReportModel;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public class ChargesReport extends FinancialResultsReport {

    @Override
    public ChargesReportModel getModel() {
        return (ChargesReportModel) super.getModel();
    }

    @Override
    protected void initTableView(Bundle savedInstanceState) {
        // An empty charge list skips super.initTableView, so on this path the activity only shows
        // the alert and then finishes.
        if (getModel().getCharges().size() == 0) {
            AlertHelper.showSimpleTextOkDialog(this, Utils.getLocaleString(R.string.charges), Utils.getLocaleString(R.string.report_not_found_charges_msg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            super.initTableView(savedInstanceState);
        }
    }

    @Override
    protected String getAssistentDialogKey() {
        return "CHARGE_REPORT_ASSISTANT";
    }


    @Override
    public void updateDataInfo() {
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<>();

        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("charge_sum"), CursorMatematicHelper.MatematicOperation.SUM);
        // The result map is keyed by the field name, so the sum is read back under "charge_sum".
        HashMap<String, String> results = CursorMatematicHelper.calculate(getTableView(), calculateFields);

        String resultString = "{charges} = {charges_sum}";
        // For example, with a localized label "Charges" and a sum of "150", the label reads
        // "Charges = 150".
        resultString = resultString.replace("{charges}", Utils.getLocaleString(R.string.charges)).replace("{charges_sum}", results.get("charge_sum"));

        (((TextView) findViewById(R.id.label))).setText(resultString);
    }




}
