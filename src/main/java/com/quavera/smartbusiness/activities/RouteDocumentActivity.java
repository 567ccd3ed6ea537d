/*
 * Edits a route document on three tabs: header fields (name, description, execution date,
 * executing agent), trade points, and tasks assigned to those trade points. onInitViews builds the
 * tab host before the base class runs. updateView then wires the click handlers and fills the
 * header from the model's RouteTable, and updateModelTable copies the two text fields back. Trade
 * points are added by picking a counterpart and appending it to the "doc_route_trade_points"
 * sub-table model. Tasks are added by picking a task type and then opening a multi-select that
 * carries the route and task ids. After any activity result the task tree is requeried and the
 * total, executed and not-executed counters are recomputed.
 */
package com.quavera.smartbusiness.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.RouteTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.TaskTypeTable;
import com.quavera.smartbusiness.docsubtables.presenters.RouteTradePointsPresenter;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.ThemeHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.SubTableModel;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class RouteDocumentActivity extends DocumentActivity implements RouteTradePointsPresenter.RouteTasksChangeListener {
    public static final String EXTRA_TRADE_POINT = "EXTRA_TRADE_POINT";

    @Override
    public RouteDocumentModel getModel() {
        // Narrows the base model to RouteDocumentModel; the cast throws ClassCastException if the
        // base activity holds any other model type.
        return (RouteDocumentModel) super.getModel();
    }

    private DatePickerDialog.OnDateSetListener mExecRouteDateDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Receives the picked date and stores it on the route table as local-midnight
                // milliseconds.
                public void onDateSet(DatePicker delivery_date, int yaer, int month, int dayOfMonth) {
                    // The date is read back from the picker widget, and months stay zero-based as
                    // in Calendar, so 5 March becomes GregorianCalendar(year, 2, 5) at 00:00.
                    GregorianCalendar date = new GregorianCalendar(delivery_date.getYear(), delivery_date.getMonth(), delivery_date.getDayOfMonth());
                    // An unchanged date returns early, so neither the table nor the label is
                    // touched.
                    if (date.getTimeInMillis() == getModel().getTable().getExecuteRouteDate()) {
                        return;
                    }

                    getModel().getTable().setExecuteRouteDate(date.getTimeInMillis());

                    TextView textView = ((TextView) findViewById(R.id.tv_route_execute_date));
                    // The label is shown underlined, so it reads as a clickable field.
                    textView.setText(Utils.getUnderLineText(Utils.getDateString(date.getTimeInMillis())));
                }
            };

    private View.OnClickListener onExecuteAgentClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a text-box dialog titled with the route string and prefilled with the
                    // current agent name.
                    AlertHelper.showTextBoxAlert(RouteDocumentActivity.this,
                            Utils.getLocaleString(R.string.route),
                            Utils.getLocaleString(R.string.route_execute_agent_dot),
                            getModel().getTable().getExecuteAgentName(),
                            new AlertHelper.OnTextBoxClickListener() {
                                @Override
                                public void onInitializeLayout(ViewGroup borderLayout,
                                                               Context context) {

                                }

                                @Override
                                public void onClick(DialogInterface dialog, String textBoxValue) {
                                    // The entry is trimmed before it is stored, so "  A " is saved
                                    // as "A". The label then shows the stored value rather than
                                    // the raw input.
                                    getModel().getTable().setExecuteAgentName(textBoxValue.trim());
                                    ((TextView) findViewById(R.id.tv_route_execute_agent)).setText(getModel().getTable().getExecuteAgentName());
                                }
                            });
                }
            };

    private View.OnClickListener onExecRouteDateClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mYear;
                    int mMonth;
                    int mDay;

                    GregorianCalendar date = new GregorianCalendar();
                    // A value of zero or less counts as unset, the same test updateView uses, and
                    // then the picker opens on today.
                    date.setTimeInMillis(getModel().getTable().getExecuteRouteDate() > 0 ? getModel().getTable().getExecuteRouteDate() : System.currentTimeMillis());
                    mYear = date.get(Calendar.YEAR);
                    mMonth = date.get(Calendar.MONTH);
                    mDay = date.get(Calendar.DAY_OF_MONTH);

                    // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects,
                    // so no adjustment is needed.
                    DatePickerDialog dialog = new DatePickerDialog(RouteDocumentActivity.this,
                            mExecRouteDateDateSetListener,
                            mYear, mMonth, mDay);

                    dialog.setTitle(R.string.set_route_exec_date);
                    dialog.show();
                }
            };

    protected View.OnClickListener onAddTradePointClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the "counterparts" reference picker; the selected record is cast to
                    // CounterpartsTable.
                    selectFromReference(v,
                            "counterparts",
                            new TableActivityListener() {
                                @Override
                                public void onTableItemSelected(int viewId,
                                                                EmptyTable selectedRecord) {
                                    CounterpartsTable cr = (CounterpartsTable) selectedRecord;

                                    // The trade point is added only when the sub-table has a
                                    // model; if it has none, the selection is dropped silently.
                                    SubTableModel tradePointSubTableModel = getMetadata().getSubTable("doc_route_trade_points").getModel();

                                    if (tradePointSubTableModel != null) {
                                        // Appends the counterpart as a new row of the route
                                        // document's model, then requeries the trade-points tree
                                        // so the row appears.
                                        tradePointSubTableModel.addNewSubTableItem(getMetadata(), getModel(), cr);
                                        ((TableTreeLayout) RouteDocumentActivity.this.findViewById(R.id.doc_route_trade_points_items)).updateCursor(null);
                                    }
                                }
                            });
                }
            };

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // The base class handles the result first; only then are the task tree's child view
        // requeried and the counters recomputed, so the counts reflect the returned changes.
        super.onActivityResult(requestCode, resultCode, data);

        ((TableTreeLayout) findViewById(R.id.doc_route_trade_points_tasks_items)).getChildrenView().updateCursor(null);

        taskStateCanBeChanged();
    }

    /**
     * Starts a multi-select on the "ref_add_task_to_trade_points" reference, with the tasks tree
     * as the target view and request id 0. The extras pass the route id plus the chosen task's id
     * and name.
     */
    protected void addTaskToTradePoints(TaskTypeTable task) {
        Bundle extras = new Bundle();
        extras.putLong("route_id", getModel().getId());
        extras.putLong("task_to_add_id", task.getId());
        extras.putString("task_to_add_name", task.getName());

        referenceMultiSelect(0, (TableTreeLayout) findViewById(R.id.doc_route_trade_points_tasks_items),
                LiteErp.getMetadataManager().getReferences().get("ref_add_task_to_trade_points"),
                new String[0], extras);
    }

    /**
     * Picks a task type from "ref_task_types" and passes it to addTaskToTradePoints.
     */
    protected View.OnClickListener onAddTaksToTradePointsClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFromReference(v, "ref_task_types", new TableActivityListener() {
                        @Override
                        public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
                            TaskTypeTable task = (TaskTypeTable) selectedRecord;
                            addTaskToTradePoints(task);
                        }
                    });
                }
            };

    /**
     * Tab indices follow the order in which onInitViews adds the tabs: head 0, trade points 1,
     * tasks 2.
     */
    protected static final int HEAD_TAB = 0;
    protected static final int TRADE_POINTS = 1;
    protected static final int TASKS = 2;

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        TabHost tabs = ((TabHost) findViewById(R.id.tabhost));
        // setup() is required before adding tabs to a TabHost that is found by id rather than
        // hosted by a TabActivity.
        tabs.setup();

        // All three layouts go into the tab content frame, so the setContent ids below can find
        // their views. Tab order comes from the addTab calls, not from inflation order.
        LayoutInflater.from(this).inflate(R.layout.doc_route_head, tabs.getTabContentView(), true);
        LayoutInflater.from(this).inflate(R.layout.doc_route_trade_points, tabs.getTabContentView(), true);
        LayoutInflater.from(this).inflate(R.layout.doc_route_trade_points_tasks, tabs.getTabContentView(), true);

        Resources res = getResources();

        TabHost.TabSpec tab_one = tabs.newTabSpec("tab_one_btn_tab");
        tab_one.setIndicator(Utils.getLocaleString(R.string.tab_route), res.getDrawable(R.drawable.ic_tab_head));
        tab_one.setContent(R.id.doc_head);
        tabs.addTab(tab_one);

        TabHost.TabSpec tab_two = tabs.newTabSpec("tab_two_btn_tab");
        tab_two.setContent(R.id.doc_route_trade_points);
        tab_two.setIndicator(Utils.getLocaleString(R.string.tab_route_trade_points), res.getDrawable(R.drawable.ic_tab_head));
        tabs.addTab(tab_two);

        TabHost.TabSpec tab_three = tabs.newTabSpec("tab_three_btn_tab");
        tab_three.setContent(R.id.doc_route_trade_points_tasks);
        tab_three.setIndicator(Utils.getLocaleString(R.string.tab_route_trade_point_tasks), res.getDrawable(R.drawable.ic_tab_head));
        tabs.addTab(tab_three);

        // Opens on the header tab.
        tabs.setCurrentTab(HEAD_TAB);

        ThemeHelper.setTabHostLightThemeWithListener(tabs);
        // The base initialisation runs last, after every tab layout is inflated, so the views from
        // all three layouts already exist.
        super.onInitViews(savedInstanceState);
    }

    @Override
    protected void updateView(boolean isNew) {
        super.updateView(isNew);

        // The listeners are re-set on each updateView call; each call replaces the previous
        // listener.
        findViewById(R.id.tvAddTradePoint).setOnClickListener(onAddTradePointClick);
        findViewById(R.id.tvAddTask).setOnClickListener(onAddTaksToTradePointsClick);

        findViewById(R.id.tv_route_execute_date).setOnClickListener(onExecRouteDateClick);
        findViewById(R.id.tv_route_execute_agent).setOnClickListener(onExecuteAgentClick);
        ((TextView) findViewById(R.id.number)).setText(getDocumentDescription());

        // A new document has no stored fields or tasks yet, so counters and field filling are
        // skipped.
        if (!isNew) {
            taskStateCanBeChanged();

            RouteTable table = getModel().getTable();

            ((EditText) findViewById(R.id.et_route_name)).setText(table.getName());
            ((EditText) findViewById(R.id.et_route_info)).setText(table.getDescription());
            // The agent label is overwritten only for a non-empty name, which keeps the layout's
            // default text otherwise.
            if (!Utils.isNullOrEmpty(table.getExecuteAgentName()))
                ((TextView) findViewById(R.id.tv_route_execute_agent)).setText(table.getExecuteAgentName());

            // The date label is filled only when a date is set (greater than zero).
            if (table.getExecuteRouteDate() > 0)
                ((TextView) findViewById(R.id.tv_route_execute_date)).setText(Utils.getDateString(table.getExecuteRouteDate()));
        }
    }


    @Override
    public void updateModelTable() {
        // Only the name and description are copied here. The execution date and agent are written
        // straight into the table by their dialogs. The model is marked modified on every call,
        // whether or not the text changed.
        RouteTable table = getModel().getTable();

        table.setName(((EditText) findViewById(R.id.et_route_name)).getText().toString());
        table.setDescription(((EditText) findViewById(R.id.et_route_info)).getText().toString());

        getModel().setModified(true);
    }

    /**
     * Fills the template by tag replacement. For number "15" the result is the localized document
     * title, "15", the localized "from" word and the formatted document date, separated by spaces.
     */
    public String getDocumentDescription() {
        String text = "{doc} {number} {from} {date}";
        HashMap<String, String> tags = new HashMap<>();
        tags.put("{doc}", Utils.getLocaleString(getMetadata().getLayout().getTitleId()));
        tags.put("{number}", getModel().getTable().getNumber());
        tags.put("{from}", getResources().getString(R.string.text_from));
        tags.put("{date}", Utils.getDateString(getModel().getTable().getDateTime()));
        return Utils.replaceTemplate(text, tags);
    }

    /**
     * Looks up task statistics for this document's id. The total is shown after a localized label;
     * the executed and not-executed counts are shown as bare numbers.
     */
    public void taskStateCanBeChanged() {
        RouteDocumentModel.RouteTasksInfo taskInfo = getModel().getRouteTaskInfo(getModel().getId());

        ((TextView) findViewById(R.id.task_count_total)).setText(Utils.getLocaleString(R.string.text_task_total) + String.valueOf(taskInfo.amount));
        ((TextView) findViewById(R.id.task_count_exec)).setText(String.valueOf(taskInfo.executedAmount));
        ((TextView) findViewById(R.id.task_count_not_exec)).setText(String.valueOf(taskInfo.notExecutedAmount));
    }
}
