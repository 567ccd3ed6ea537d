/*
 * Shows financial results as a two-level table, with months as parent rows and days as child rows,
 * and an optional date-range filter and a totals label below. initTableView creates the shared
 * filter, wires the clear button and period label, and registers the totals listener. It then
 * calls createReportView, which installs SQL callbacks that read the filter each time they build a
 * query. Setting or clearing the filter and then calling updateCursor rebuilds every query. Each
 * children-cursor reload then reruns updateDataInfo.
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
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.models.ReportTableModel;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;

import java.io.Serializable;
import java.util.HashMap;

public class FinancialResultsReport extends ReportJournal {

    /**
     * Kept so createReportView can restore the table state at its last step; assigned before that
     * call in initTableView.
     */
    private Bundle savedInstanceState;
    /**
     * Shared by the SQL callbacks and the click handlers; created in initTableView, so no callback
     * may build a query before that.
     */
    private ReportFilter filter;

    /**
     * Only delegates to the base model.
     */
    @Override
    public ReportTableModel getModel() {
        return super.getModel();
    }

    /**
     * Each figure is a separate column sum from CursorMatematicHelper, not derived here: sale
     * 1000, purchase 600, profit 400, charges 150 and clear profit 250 give "... = 1000 - 600 =
     * 400" and "... = 400 - 150 = 250".
     */
    protected void updateDataInfo() {
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation>();
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("purchase_sum"), CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("sale_sum"), CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("profit"), CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("charge_sum"), CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("clear_profit"), CursorMatematicHelper.MatematicOperation.SUM);
        HashMap<String, String> results = CursorMatematicHelper.calculate(getTableView(), calculateFields);

        // String.replace swaps every occurrence, so both {profit_vale} slots get the same profit
        // sum.
        String resultString = "{total} {profit_text} = {sale_text} - {purchase_text}\n{total} {profit_text}  =  {sale_val} - {purchase_val} = {profit_vale}\n{clear_profit_text} = {profit_vale} - {charges_sum} = {clear_profit_sum}";
        // calculate must return an entry for each of the five fields; a missing key gives null,
        // and replace throws NullPointerException on a null replacement.
        resultString = resultString.replace("{total}", Utils.getLocaleString(R.string.total))
                .replace("{profit_text}", Utils.getLocaleString(R.string.profit))
                .replace("{sale_text}", Utils.getLocaleString(R.string.sale_sum))
                .replace("{purchase_text}", Utils.getLocaleString(R.string.purchase_sum))
                .replace("{clear_profit_text}",Utils.getLocaleString(R.string.clear_profit))
                .replace("{sale_val}", results.get("sale_sum"))
                .replace("{purchase_val}", results.get("purchase_sum"))
                .replace("{profit_vale}", results.get("profit"))
				.replace("{charges_sum}", results.get("charge_sum"))
				.replace("{clear_profit_sum}", results.get("clear_profit"));
        ((TextView) findViewById(com.quavera.smartbusiness.R.id.label)).setText(resultString);
    }
	
	@Override
    protected void initTableView(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // A new filter holds zero dates, so the first load is unfiltered.
        filter = new ReportFilter();
		// The clear button and period label stay hidden until a period is chosen in
		// showDateFilter.
		showFilters(false);
		
		ImageView iv = (ImageView)findViewById(R.id.clear);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zeroing both dates makes isFilterSet false, so the reload below uses the
				// unfiltered queries.
				filter.clearFilter();
				getTableView().updateCursor(new CursorUpdateListener() {
					@Override
					public void cursorIsUpdated() {
						// Runs after the reload so the month rows redraw with the new data.
						getTableView().getParentsView().getAdapter().notifyDataSetChanged();
					}					
				});
				showFilters(false);
			}
		});
		
		TextView filterValue = (TextView)findViewById(R.id.value);
		filterValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateFilter();
			}
		});
		// Registered before createReportView initialises the table, so totals follow every
		// children-cursor reload from then on.
		getTableView().getChildrenView().setOnCursorUpdated(updateTotals);
        initColumnSettings();
        createReportView();
        // A context menu is registered only when a nonzero menu id is supplied.
        if (getTableViewMenuId() != 0)
            registerForContextMenu(getTableView().getChildrenView());
    }

    /**
     * Left empty; date filtering goes through showDateFilter instead.
     */
    @Override
    public void onFilterDialogInit(FilterTableDialog dialog) {
    }
	
	public String getReportDatePeriod() {
		TextView filterValue = (TextView)findViewById(R.id.value);
		// The period comes from the table's dates when no filter label shows or a month is
		// selected (nonempty parent code); otherwise the label's own text is used.
		if (filterValue.getVisibility() == View.GONE || !"".equals(getTableView().getChildrenView().getSelectedParentCode() )) {
			HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation>();
			// The start date is the date column's last value and the end date its first value in
			// the cursor.
			calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("date", "start_date"), CursorMatematicHelper.MatematicOperation.LAST_VALUE);
			calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("date", "last_date"), CursorMatematicHelper.MatematicOperation.FIRST_VALUE);
			
			HashMap<String, String> results = CursorMatematicHelper.calculate(getTableView(), calculateFields);
			// A null or empty result becomes an empty string instead of being formatted.
			String start_date = Utils.isNullOrEmpty(results.get("start_date")) ? "" : Utils.formatCursorStringToDate(results.get("start_date"));
			String last_date = Utils.isNullOrEmpty(results.get("last_date")) ? "" : Utils.formatCursorStringToDate(results.get("last_date"));

			String description = "{desc} {date} {from} {to}";
			description = description
					.replace("{date}", Utils.getLocaleString(R.string.date))
					.replace("{from}", start_date)
					.replace("{desc}", getTitle())
					.replace("{to}", start_date.equals(last_date) ? "" : "- " + last_date);
			return description;
		} else {
			return getTitle() + " " + filterValue.getText().toString();
		}
	}
    
    private void createReportView() {
        // The non-hierarchy template serves day rows under one month, and the plain template
        // serves month rows; both must contain {where_to_replace}.
        final String selectedDaysTemplate = getModel().getSQLNotHierarhyTemplate();
        final String selectedMonthTemplate = getModel().getSQLTemplate();
        // Empty arguments with the top parent code; the real queries come from the callbacks
        // installed below.
        getTableView().setSql("", "", "", ReferenceModel.topParentCode, "");
        
        // Parent rows are months; when a date filter is set it is applied inside each month
        final SqlCursorCahngedByCode monthlyTemplate = new SqlCursorCahngedByCode() {
            @Override
            public String getSql(String code) {
				String sql;
				if (filter.isFilterSet()) {
					// The month code is quoted, and the two dates go in as unquoted numbers taken
					// from the long values.
					String filterTemplate = " and [date_month] = '{code}' and [date] >= {datefrom} and [date] <= {dateto} ";
					filterTemplate = filterTemplate
							.replace("{code}", code)
							.replace("{datefrom}", String.valueOf(filter.dateFrom))
							.replace("{dateto}", String.valueOf(filter.dateTo));
					
					sql = selectedMonthTemplate.replace("{where_to_replace}", filterTemplate);
                } else {
					sql = selectedMonthTemplate.replace("{where_to_replace}", " and [date_month] = '" + code + "'");
                }
				return sql;
            }
        };

        getTableView().getParentsView().setSqlCursorCahngedByCode(monthlyTemplate);
        // One callback serves both the parents view and the parent-code query, so month rows are
        // filtered the same way in both.
        getTableView().setCustomParentCodeSql(monthlyTemplate);
        getTableView().getChildrenView().setFilteredByCodeSql(new SqlCursorCahngedByCode() {
            @Override
            public String getSql(String parentCode) {
				String sql;
				if (filter.isFilterSet()) {
					String filterTemplate = " and [date] >= {datefrom} and [date] <= {dateto} ";					
					filterTemplate = filterTemplate
							.replace("{datefrom}", String.valueOf(filter.dateFrom))
							.replace("{dateto}", String.valueOf(filter.dateTo));
							
					// An empty parent code means the month-level query over all months; for parent
					// X, the day query gets "and parent = 'X'" after the date bounds.
					if (Utils.isNullOrEmpty(parentCode)) {
						sql = selectedMonthTemplate.replace("{where_to_replace}", filterTemplate);
					} else {
						filterTemplate += " and parent = '{paret}' ".replace("{paret}", parentCode);
						sql = selectedDaysTemplate.replace("{where_to_replace}", filterTemplate);
					}						
                } else {
					if (Utils.isNullOrEmpty(parentCode)) {
                        sql = selectedMonthTemplate.replace("{where_to_replace}", "");
                    } else {
                        sql = selectedDaysTemplate.replace("{where_to_replace}", " and parent = '{parent}' ".replace("{parent}", parentCode));
                    }
                }
				return sql;
            }
        });
        // Called last so the first query already uses the callbacks above.
        getTableView().init(getTableState(savedInstanceState, getTableView()));
    }

	
	/**
	 * The button and label always change together and are shown only while a filter is applied.
	 */
	private void showFilters(boolean isShow) {
        ImageView iv = (ImageView)findViewById(R.id.clear);
        iv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        TextView filterValue = (TextView)findViewById(R.id.value);
		filterValue.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.filter) {
            showDateFilter();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void showDateFilter() {
        SelectDatePeriodDialog datePeriodDialog = new SelectDatePeriodDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The listener receives the dialog itself, so the cast gives access to the
                        // chosen dates.
                        SelectDatePeriodDialog dlg = (SelectDatePeriodDialog) dialog;
                        dlg.cancel();
                        long dateFrom = dlg.getDateFrom().getTime();
                        long dateTo = dlg.getDateTill().getTime();
						// The filter is set before updateCursor, so the callbacks read the new
						// bounds.
						filter.setFilter(dateFrom, dateTo);
						getTableView().updateCursor(new CursorUpdateListener() {
							@Override
							public void cursorIsUpdated() {
								getTableView().getParentsView().getAdapter().notifyDataSetChanged();
							}
						});

						TextView filterValue = (TextView)findViewById(R.id.value);
						// Shows the period as "<from> - <to>", using Utils.getDateString for each
						// long.
						filterValue.setText("{from} - {to}".replace("{from}", Utils.getDateString(dateFrom)).replace("{to}", Utils.getDateString(dateTo)));
						
						showFilters(true);
                        break;
                }
            }
        });
        // The picker's lower limit is the minimum of the cursor's _id column, taken through
        // Utils.GetMinValue.
        datePeriodDialog.setMinDate(Utils.GetMinValue(getTableView().getCursor(), "_id")).show();
    }

    /**
     * Zero in both fields means no filter; isFilterSet is true when either bound is positive, so
     * setFilter(0, 5) counts as set.
     */
    public static class ReportFilter implements Serializable{
        private static final long serialVersionUID = 1;

        public long dateFrom;
        public long dateTo;

        public ReportFilter() {
            clearFilter();
        }

        public void setFilter(long from, long to) {
            this.dateFrom = from;
            this.dateTo = to;
        }

        public boolean isFilterSet() {
            return dateFrom > 0 || dateTo > 0;
        }

        public void clearFilter() {
            this.dateTo = 0L;
            this.dateFrom = 0L;
        }
	}
	
	/**
	 * A field initializer, so it already exists when initTableView registers it.
	 */
	protected CursorUpdateListener updateTotals = new CursorUpdateListener() {
        @Override
        public void cursorIsUpdated() {
            updateDataInfo();
        }
    };

	/**
	 * Item clicks have no effect in this report.
	 */
	@Override
	public void onTableItemClick(int position, Cell cell, TableTreeChildrenView.ItemTag it) {

	}
}
