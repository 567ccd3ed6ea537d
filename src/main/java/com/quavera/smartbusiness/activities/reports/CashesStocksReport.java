/*
 * Turns the stocks report into a bare HTML table whose rows each show only the {sum} placeholder,
 * and wraps those rows in html, body and table tags.
 */
package com.quavera.smartbusiness.activities.reports;

import com.obnoria.erp.activities.StocksReportActivity;

public class CashesStocksReport extends StocksReportActivity {

    @Override
    protected String getHtmlRowTemplate() {
        return "<tr><td>{sum}</td></tr>";
    }

    @Override
    protected String getHtmlReport(String htmlRows) {
        StringBuilder htmlReport = new StringBuilder();

        htmlReport.append("<html><body><table>").append(htmlRows).append("</table></body></html>");

        return  htmlReport.toString();
    }
}
