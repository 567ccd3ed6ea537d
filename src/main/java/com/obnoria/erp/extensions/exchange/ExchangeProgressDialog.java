/*
 * Drives a ProgressDialog from code running on another thread. The public methods only post
 * messages whose arg1 selects a command and whose arg2 carries a number. progressHandler applies
 * them on the thread whose Looper it was created with, so the object must be constructed on a
 * thread that has one, normally the UI thread. showMessage creates the dialog, setMaxMessage and
 * setPositionMessage update it, and doneMessage or interruptMessage dismiss it and notify the
 * listener.
 */
package com.obnoria.erp.extensions.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obnoria.erp.R;
import com.obnoria.erp.helpers.LiteErp;

public class ExchangeProgressDialog {

    public interface Listener {
        void onProgressDone();

        void onProgressInterrupted();

        void onProgressCanceling();
    }

    private static final String TITLE = "title";

    private static final String MESSAGE = "message";

    private static final int PROGRESS_SET_TITLE = 1;

    private static final int PROGRESS_SET_MAXIMUM = 2;

    private static final int PROGRESS_SET_POSITION = 3;

    private static final int PROGRESS_DONE = 5;

    private static final int PROGRESS_INTERRUPTED = 6;

    private static final int PROGRESS_CANCELING = 7;

    private Context context;

    private ProgressDialog progressDialog;

    private Listener listener;

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.arg1) {
                case PROGRESS_SET_TITLE:
                    String title = msg.getData().getString(TITLE);
                    String message = msg.getData().getString(MESSAGE);
                    int type = msg.arg2;
                    ExchangeProgressDialog.this.show(title, message, type);
                    break;
                // Switches to a horizontal bar before setting the maximum, so the count shows even
                // if showMessage asked for a spinner. Expects a dialog already created by
                // showMessage.
                case PROGRESS_SET_MAXIMUM:
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(msg.arg2);
                    break;
                case PROGRESS_SET_POSITION:
                    progressDialog.setProgress(msg.arg2);
                    break;
                case PROGRESS_DONE:
                    ExchangeProgressDialog.this.dismiss();
                    listener.onProgressDone();
                    break;
                case PROGRESS_INTERRUPTED:
                    ExchangeProgressDialog.this.dismiss();
                    listener.onProgressInterrupted();
                    break;
                // internal progress dialogs
                case PROGRESS_CANCELING:
                    // Replaces the cancelled dialog with a non-cancelable spinner titled with the
                    // localized canceling text. It stays until doneMessage or interruptMessage,
                    // whose dismiss removes it, because the field now refers to the spinner.
                    ExchangeProgressDialog.this.dismiss();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    String text = LiteErp.getLocaleString(R.string.canceling);
                    progressDialog.setTitle(text);
                    progressDialog.setMessage(text + "...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    listener.onProgressCanceling();
                    break;
            }
        }
    };

    /**
     * Fires when the user cancels the dialog, for example with the back button, and leaves the
     * switch to the canceling state to the handler.
     */
    DialogInterface.OnCancelListener cancelProgressListener = new DialogInterface.OnCancelListener(){

        @Override
        public void onCancel(DialogInterface dialog) {
            Message msg = progressHandler.obtainMessage();
            msg.arg1 = PROGRESS_CANCELING;
            progressHandler.sendMessage(msg);
        }};

    public ExchangeProgressDialog(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Closes any dialog still showing before making a new one. type is passed as the progress
     * style, such as ProgressDialog.STYLE_SPINNER or STYLE_HORIZONTAL.
     */
    private void show(String title, String message, int type) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(type);
        progressDialog.setOnCancelListener(cancelProgressListener);
        progressDialog.show();
    }

    public void setMaxMessage(int max) {
        Message msg = progressHandler.obtainMessage();
        msg.arg1 = PROGRESS_SET_MAXIMUM;
        msg.arg2 = max;
        progressHandler.sendMessage(msg);
    }

    public void setPositionMessage(int position) {
        Message msg = progressHandler.obtainMessage();
        msg.arg1 = PROGRESS_SET_POSITION;
        msg.arg2 = position;
        progressHandler.sendMessage(msg);
    }

    public void doneMessage() {
        Message msg = progressHandler.obtainMessage();
        msg.arg1 = PROGRESS_DONE;
        progressHandler.sendMessage(msg);
    }

    public void interruptMessage() {
        Message msg = progressHandler.obtainMessage();
        msg.arg1 = PROGRESS_INTERRUPTED;
        progressHandler.sendMessage(msg);
    }

    /**
     * Title and message travel in a Bundle because arg1 and arg2 already carry the command and the
     * style.
     */
    public void showMessage(String title, String message, int type) {
        Message msg = progressHandler.obtainMessage();
        msg.arg1 = PROGRESS_SET_TITLE;
        msg.arg2 = type;
        Bundle dataBundle = new Bundle(2);
        dataBundle.putString(TITLE, title);
        dataBundle.putString(MESSAGE, message);
        msg.setData(dataBundle);
        progressHandler.sendMessage(msg);
    }

    /**
     * Clears the field only when a dialog was showing, so a dialog that is already hidden keeps
     * its reference until the next show replaces it.
     */
    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
