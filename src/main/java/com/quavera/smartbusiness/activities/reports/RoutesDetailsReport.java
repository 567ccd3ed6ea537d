/*
 * Shows a report of route documents, colouring each row by its is_executed column and opening the
 * route document when a row is clicked. A RouteReportFilterDialog holds the filter. Confirming it
 * rebuilds the table SQL from the model's template with the filter data, while the clear icon
 * resets the filter and restores the unfiltered SQL. After each rebuild, the row click handler is
 * attached again and the info label is refreshed, and the list is reloaded whenever a started
 * activity returns.
 */
package com.quavera.smartbusiness.activities.reports;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ReportJournal;
import com.quavera.smartbusiness.dialogs.RouteReportFilterDialog;
import com.quavera.smartbusiness.models.RoutesDetailsReportModel;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;

public class RoutesDetailsReport extends ReportJournal {

    private RouteReportFilterDialog routeFilterDialog;
    // opens the route document for the clicked row
    private AdapterView.OnItemClickListener selectRouteDocument = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's cursor supplies the counterpart id, which is passed as EXTRA_TRADE_POINT
            // along with the row id; the route document is opened with request code 102.
            Cursor cursor = (Cursor) getTableView().getChildrenView().getItemAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            bundle.putLong("EXTRA_TRADE_POINT", cursor.getLong(cursor.getColumnIndex("counterpart__id")));
            startActivityForResult((MetadataBase) LiteErp.getMetadataManager().getDocuments().get("route"), 102,
                    bundle);
        }
    };

    @Override
    public RoutesDetailsReportModel getModel() {
        return (RoutesDetailsReportModel) super.getModel();
    }

    /**
     * routeFilterDialog is assigned in onInitViews, so this must be called after it.
     */
    public String getReportInfo() {
        return routeFilterDialog.getFilterString();
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        getTableView().getChildrenView().setBgColorColumn("is_executed");
        getTableView().getChildrenView().setOnItemClickListener(selectRouteDocument);

        showFilters(false);

        routeFilterDialog = new RouteReportFilterDialog(this);

        routeFilterDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilters(true);
                ((TextView) findViewById(R.id.value)).setText(Utils.getUnderLineText(routeFilterDialog.getFilterString()));
                // Confirming the filter rebuilds the SQL with the dialog's filter data, starts the
                // table from a fresh state and attaches the row click handler again, as every
                // rebuild here does.
                getTableView().setSql(getMetadata().getName(), getModel().getSQLTemplate(routeFilterDialog.getFilterData()));
                getTableView().init(getTableState(null, getTableView()));
                getTableView().getChildrenView().setOnItemClickListener(selectRouteDocument);
                updateInfo();
            }
        });

        ((ImageView) this.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The reset runs only once the cursor reload finishes, and it then swaps in the
                // unfiltered template and reinitializes the table.
                getTableView().updateCursor(new CursorUpdateListener() {

                    @Override
                    public void cursorIsUpdated() {
                        showFilters(false);
                        routeFilterDialog.resetFilter();
                        ((TextView) findViewById(R.id.value)).setText("");
                        getTableView().setSql(getMetadata().getName(), getModel().getSQLTemplate());
                        getTableView().init(getTableState(null, getTableView()));
                        getTableView().getChildrenView().setOnItemClickListener(selectRouteDocument);
                        updateInfo();
                    }
                });

            }
        });

        ((TextView) this.findViewById(R.id.value)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                routeFilterDialog.show();
            }
        });

        // Fills the info label once at start-up with the dialog's initial filter data.
        updateInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class hands a picked reference record to the filter dialog's callback.
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list after any activity result, so changes made in the opened route document
        // are shown.
        getTableView().getChildrenView().updateCursor(null);
    }

    private void updateInfo() {
        ((TextView) findViewById(R.id.label)).setText(getModel().getInfoString(routeFilterDialog.getFilterData()));
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandle = true;

        switch (item.getItemId()) {

            case R.id.filter:
                // The filter menu item opens the same dialog as tapping the filter text; other
                // items go to the base class.
                routeFilterDialog.show();
                break;

            default:
                isHandle = super.onOptionsItemSelected(item);
        }

        return isHandle;
    }

    /**
     * The clear icon and the filter text are always shown or hidden together.
     */
    private void showFilters(boolean isShow) {
        ((ImageView) this.findViewById(R.id.clear)).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewById(R.id.value)).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
