/*
 * Modal dialog for editing a route task's note and done flag. showChangeRouteTaskDialog inflates
 * the layout, copies the task's fields into the views and shows the dialog. OK writes the note and
 * checkbox state back into the same task object, calls the optional okListener and then closes.
 * Cancel leaves the task untouched. The task is changed in place, so the caller sees the edits
 * through its own reference or through getEditedTask.
 */
package com.quavera.smartbusiness.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.RouteTPEditTask;

public class ChangeRouteTPTaskStatusDialog extends Dialog {

    private View layout;
    private RouteTPEditTask taskToEdit;
    /**
     * Read when OK is clicked, so it can be set at any point before then. A null value just skips
     * the callback.
     */
    private View.OnClickListener okListener;

    public ChangeRouteTPTaskStatusDialog(Activity activity) {
        super(activity, R.style.DialogLightTheme);
    }

    public void showChangeRouteTaskDialog(RouteTPEditTask editedTask) {
        this.taskToEdit = editedTask;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so a fresh view tree is built on each call and its root layout
        // params are not applied from a parent.
        layout = inflater.inflate(R.layout.doc_route_edit_tp_task, null);
        bindData(editedTask);

        Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before the listener so the listener already sees the updated note and
                // status.
                updateModelData();
                if (okListener != null) {
                    okListener.onClick(view);
                }
                // cancel() closes the dialog for OK as well, so any cancel listener on this dialog
                // fires for both buttons.
                cancel();
            }
        });

        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        setContentView(layout);
        show();
    }

    private void bindData(RouteTPEditTask editedTask) {
        TextView txtMarketingAgentName = (TextView) layout.findViewById(R.id.text_route_tp_name_val);
        txtMarketingAgentName.setText(editedTask.routeTpName);
        TextView txtRouteTaskName = (TextView) layout.findViewById(R.id.text_route_tp_task_name_val);
        txtRouteTaskName.setText(editedTask.routeTaskName);
        EditText txtRouteTPTaskInfo = (EditText) layout.findViewById(R.id.text_route_tp_task_info_val);
        txtRouteTPTaskInfo.setText(editedTask.routeTPTaskNote);
        CheckBox cbTaskStatus = (CheckBox) layout.findViewById(R.id.cb_task_execute_status);
        // A null status is shown as unchecked.
        cbTaskStatus.setChecked(editedTask.routeTaskStatus == null ? false : editedTask.routeTaskStatus);
    }

    private void updateModelData() {
        EditText txtRouteTPTaskInfo = (EditText) layout.findViewById(R.id.text_route_tp_task_info_val);
        taskToEdit.routeTPTaskNote = txtRouteTPTaskInfo.getText().toString();
        CheckBox cbTaskStatus = (CheckBox) layout.findViewById(R.id.cb_task_execute_status);
        // After OK the status is always a non-null Boolean, even if it started as null.
        taskToEdit.routeTaskStatus = cbTaskStatus.isChecked();
    }

    public RouteTPEditTask getEditedTask() {
        return this.taskToEdit;
    }

    public View.OnClickListener getOkListener() {
        return okListener;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

}
