/*
 * Collects route report filter criteria (counterpart, task type, executing agent code, executed
 * state and a date range) into a RouteFilterData object and turns them into a readable summary.
 * The constructor inflates the layout, wires OK and Cancel, then bindData attaches a click handler
 * to each value label; each handler opens a picker and writes the choice both into filterData and
 * into that label as underlined text. A caller registers setOkListener, then reads getFilterData
 * or getFilterString once OK is pressed. resetFilter swaps in an empty RouteFilterData and
 * restores the placeholder labels.
 */
package com.quavera.smartbusiness.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.TaskTypeTable;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class RouteReportFilterDialog extends Dialog {

    private Activity activity;
    private View layout;
    /**
     * Current criteria. resetFilter replaces this object rather than clearing it, and every
     * handler reads the field when it fires, so picks after a reset land in the new instance.
     */
    private RouteFilterData filterData;
    /**
     * May stay null; OK then only stores nothing extra and closes the dialog.
     */
    private View.OnClickListener okListener;

    public RouteReportFilterDialog(final Activity context) {
        super(context, R.style.DialogLightTheme);
        this.activity = context;
        filterData = new RouteFilterData();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view belongs to this dialog alone and is attached by
        // setContentView below.
        layout = inflater.inflate(R.layout.report_route_filter,null);

        Button mBtnOk = (Button) layout.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before cancel(), so it can still read filterData and
                // the labels while the dialog is showing.
                updateModelData();
                if (okListener != null) okListener.onClick(v);
                cancel();
            }
        });

        Button mBtnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });


        setTitle(Utils.getLocaleString(R.string.routes));
        this.setContentView(layout);
        // Must come after setContentView: bindData finds views through the dialog's findViewById,
        // which searches only the content view and would return null before it is set.
        bindData(filterData);
    }

    private MetadataBaseActivity getActivity(){
        // Throws ClassCastException if the dialog was built with any other Activity; this only
        // surfaces when a counterpart or task label is tapped.
        return (MetadataBaseActivity)activity;
    }

    /**
     * Each set criterion becomes one phrase and unset (null) ones are skipped, in a fixed order:
     * counterpart, task, agent, executed state, from date, till date. With a counterpart and a
     * from date set, the result is the counterpart name, the localized "and" word, then the
     * localized "from" word and the date.
     */
    public String getFilterString() {
        List<String> lsFilters = new ArrayList<String>();
        Utils.appendIfDataNotNull(lsFilters,(filterData.counterpart!=null) ? filterData.counterpart.getName():null);
        Utils.appendIfDataNotNull(lsFilters,(filterData.task!=null) ? filterData.task.getName():null);
        Utils.appendIfDataNotNull(lsFilters,(filterData.executeAgent!=null) ? filterData.executeAgent:null);
        // Shown as the localized label, a colon and the localized yes or no, chosen by the Boolean
        // value.
        Utils.appendIfDataNotNull(lsFilters,(filterData.executeState!=null) ? Utils.getLocaleString(R.string.text_is_execute)+":"+(filterData.executeState?Utils.getLocaleString(R.string.yes):Utils.getLocaleString(R.string.no)):null);
        // The placeholder is replaced by the localized "from" word, giving that word, a space and
        // the formatted date; the till date below works the same way.
        Utils.appendIfDataNotNull(lsFilters, (filterData.dateFrom!=null) ? ("{from} " + Utils.getDateString(filterData.dateFrom)).replace("{from}",Utils.getLocaleString(R.string.From_Dot)):null);
        Utils.appendIfDataNotNull(lsFilters, (filterData.dateTo!=null) ? ("{till} " + Utils.getDateString(filterData.dateTo)).replace("{till}",Utils.getLocaleString(R.string.Till_Dot)):null);
        // Phrases are separated by the localized "and" word with a space on each side.
        return Utils.Join(lsFilters.toArray(new String[0])," "+Utils.getLocaleString(R.string.text_and)+" ",null);
    }

    /**
     * Handlers write to the filterData field, not to the parameter passed in.
     */
    private void bindData(RouteFilterData taskToEdit) {
        findViewById(R.id.route_select_tp_val).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the "counterparts" reference picker through the host activity; the
                // selected record is cast to CounterpartsTable, so the picker must return that
                // type.
                getActivity().selectFromReference(view, "counterparts", new TableActivityListener() {
                    @Override
                    public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
                        CounterpartsTable counterpart = (CounterpartsTable) selectedRecord;
                        filterData.counterpart = counterpart;
                        ((TextView) findViewById(R.id.route_select_tp_val)).setText(Utils.getUnderLineText(counterpart.getName()));
                    }
                });
            }
        });
        findViewById(R.id.route_select_task_val).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().selectFromReference(view, "ref_task_types", new TableActivityListener() {
                    @Override
                    public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
                        TaskTypeTable task = (TaskTypeTable) selectedRecord;
                        filterData.task = task;
                        ((TextView) findViewById(R.id.route_select_task_val)).setText(Utils.getUnderLineText(task.getName()));
                    }
                });
            }
        });
        findViewById(R.id.route_select_execute_task_state_val).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two fixed choices: value "1" means yes, "0" means no.
                List<ValueListTable> items = new ArrayList<ValueListTable>();
                items.add(new ValueListTable("1", Utils.getLocaleString(R.string.yes)));
                items.add(new ValueListTable("0", Utils.getLocaleString(R.string.no)));
                AlertHelper.showChooseActionList(getContext(), Utils.getLocaleString(R.string.route_filter), items, new AlertHelper.onValueListSelect() {
                    @Override
                    public void onItemSelected(ValueListTable selectedItem) {
                        // Only "1" gives true; once picked, the state is never null again until
                        // resetFilter.
                        filterData.executeState = selectedItem.getValue().equals("1");
                        ((TextView) findViewById(R.id.route_select_execute_task_state_val)).setText(selectedItem.getValue().equals("1") ? Utils.getUnderLineText(Utils.getLocaleString(R.string.yes)) : Utils.getUnderLineText(Utils.getLocaleString(R.string.no)));
                    }
                });
            }
        });
        findViewById(R.id.route_document_from_date_val).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the stored from date, or on today when none is set yet.
                showDateDialog(mFromDateSetListener, filterData.dateFrom);
            }
        });
        findViewById(R.id.route_document_to_date_val).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(mTillDateSetListener, filterData.dateTo);
            }
        });
        findViewById(R.id.route_select_execute_agent_val).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text box is prefilled with the current agent code, which is null until one
                // is entered.
                AlertHelper.showTextBoxAlert(getContext(), Utils.getLocaleString(R.string.agent_code), Utils.getLocaleString(R.string.agent_code), filterData.executeAgent, new AlertHelper.OnTextBoxClickListener() {
                    @Override
                    public void onInitializeLayout(ViewGroup textBoxLayout, Context cntxt) {
                    }

                    @Override
                    public void onClick(DialogInterface dialog, String textBoxValue) {
                        // The stored code is trimmed, but the label shows the text as typed.
                        filterData.executeAgent = textBoxValue.trim();
                        ((TextView) findViewById(R.id.route_select_execute_agent_val)).setText(Utils.getUnderLineText(textBoxValue));
                    }
                });
            }
        });
    }

    private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Year, month and day are read back from the picker widget instead of the callback
        // arguments; both carry the same date, and DatePicker months are zero-based like
        // GregorianCalendar's.
        public void onDateSet(DatePicker delivery_date, int year,int monthOfYear, int dayOfMonth) {
            GregorianCalendar date = new GregorianCalendar(delivery_date.getYear(),delivery_date.getMonth(),delivery_date.getDayOfMonth());
            // Normalized with Utils.getBeginOfDay so the range starts at the picked day's start.
            filterData.dateFrom = Utils.getBeginOfDay(date.getTimeInMillis());
            ((TextView)findViewById(R.id.route_document_from_date_val)).setText(Utils.getUnderLineText(Utils.getDateString(filterData.dateFrom)));
        }
    };

    private DatePickerDialog.OnDateSetListener mTillDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker delivery_date, int year,int monthOfYear, int dayOfMonth) {
            GregorianCalendar date = new GregorianCalendar(delivery_date.getYear(),delivery_date.getMonth(),delivery_date.getDayOfMonth());
            // Normalized with Utils.getEndOfDay, so the picked till day itself falls inside the
            // range.
            filterData.dateTo = Utils.getEndOfDay(date.getTimeInMillis());
            ((TextView)findViewById(R.id.route_document_to_date_val)).setText(Utils.getUnderLineText(Utils.getDateString(filterData.dateTo)));
        }
    };

    private void showDateDialog(DatePickerDialog.OnDateSetListener onClickLostener, Long dateToShow){
        GregorianCalendar  date = new GregorianCalendar();
        // A null date falls back to the current time, so the picker opens on today.
        date.setTimeInMillis(dateToShow!=null ? dateToShow:System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                onClickLostener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateModelData() {

    }

    public void resetFilter() {
        // Objects returned earlier by getFilterData keep their old values; only the dialog
        // switches to the empty instance.
        filterData = new RouteFilterData();
        ((TextView)findViewById(R.id.route_document_from_date_val)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.filter_select_route_doc_datefrom_val)));
        ((TextView)findViewById(R.id.route_document_to_date_val)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.filter_select_route_doc_date_to_val)));
        ((TextView)findViewById(R.id.route_select_tp_val)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.filter_select_tp_text)));
        ((TextView)findViewById(R.id.route_select_task_val)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.filter_select_tasks_text)));
        ((TextView)findViewById(R.id.route_select_execute_agent_val)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.filter_select_execute_text)));
        ((TextView)findViewById(R.id.route_select_execute_task_state_val)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.filter_task_select_executed_state_text)));
    }

    public RouteFilterData getFilterData() {
        // Returns the live object, which later picks keep changing until resetFilter replaces it.
        return filterData;
    }
    public void setOkListener(View.OnClickListener listener){ this.okListener = listener; }

    public View.OnClickListener getOkListener() {
        return okListener;
    }

    /**
     * A null field means no filter on that criterion; executeState is a Boolean so it can be unset
     * as well as yes or no.
     */
    public class RouteFilterData {
        public CounterpartsTable counterpart;
        public Long dateFrom;
        public Long dateTo;
        public TaskTypeTable task;
        public String executeAgent;
        public Boolean executeState;
    }
}
