/*
 * Runs one CallInThreadForResult against a Dropbox client on an AsyncTask background thread. While
 * the call runs, a progress dialog is shown, but only when the task was started from the main
 * thread. onPostExecute only dismisses the dialog. The result is returned by doInBackground, so
 * callers read it through AsyncTask means such as get().
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.dropbox.core.v2.DbxClientV2;

public class Dbx2TaskManager<Result> extends AsyncTask<Void, Void, Result> {

    private ProgressDialog pd;
    protected final DbxClientV2 client;
    private final CallInThreadForResult<Result> instanceRunInBg;
    private Activity activity;

    public Dbx2TaskManager(DbxClientV2 client, Activity activity, CallInThreadForResult<Result> instanceRunInBg) {
        this.client = client;
        this.activity = activity;
        this.instanceRunInBg = instanceRunInBg;
    }

    @Override
    protected Result doInBackground(Void... params) {
        return instanceRunInBg.callForResult(client);
    }

    @Override
    protected void onPreExecute() {
        // If the task starts off the main thread, no dialog is created and pd stays null, which
        // onPostExecute checks before dismissing.
        if ( Looper.getMainLooper().getThread() == Thread.currentThread()) {
            pd = ProgressDialog.show(activity, "Sync", "Please Wait", false);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (pd != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            pd.dismiss();
        }
    }

    public interface CallInThreadForResult<Result> {
        Result callForResult(DbxClientV2 client);
    }
}
