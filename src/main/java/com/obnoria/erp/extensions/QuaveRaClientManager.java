/*
 * Runs a client-side data exchange with a server in three background stages. The first prepares
 * the outgoing posts, the second sends posts and fetches gets over PtpProtocol, and the third
 * applies the results locally by updating sync fields of posted documents and installing or saving
 * received files. Each stage runs on its own thread and, when it finishes, either starts the next
 * stage or ends the progress dialog. Errors collect in one shared ExchangeLog, and the
 * isThreadCanceled flag, set by failed preparation or by the dialog's cancel callback, is checked
 * by every loop between items. doExchange must be called first, since it creates the log, client
 * and dialog that every later step uses.
 */
package com.obnoria.erp.extensions;

import android.content.Context;
import android.database.SQLException;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.extensions.exchange.Exchange;
import com.obnoria.erp.extensions.exchange.ExchangeLog;
import com.obnoria.erp.extensions.exchange.ExchangeProgressDialog;
import com.obnoria.erp.extensions.exchange.Get;
import com.obnoria.erp.extensions.exchange.Post;
import com.obnoria.erp.extensions.exchange.PostDocument;
import com.obnoria.erp.extensions.exchange.PostException;
import com.obnoria.erp.extensions.exchange.PostFile;
import com.obnoria.erp.extensions.exchange.PtpProtocol;
import com.obnoria.erp.extensions.exchange.PtpProtocolException;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.services.GpsTrackerService;
import com.obnoria.erp.settings.ClientServerSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.DataFormatException;

/**
 * Acts as the PtpProtocol listener to turn transfer events into dialog updates, and as the dialog
 * listener to forward completion or cancellation.
 */
public class QuaveRaClientManager implements PtpProtocol.Listener, ExchangeProgressDialog.Listener {
    private static final String LOG_TAG = "QuaveRaClientExchange";

    /**
     * Connection modes: exchange() uses remoteServerIp only for REMOTE and localServerIp for any
     * other value; the mode is also passed to prepareCommonHeaders.
     */
    public static final int LOCAL = 1;
    public static final int REMOTE = 2;

    /**
     * Receives the exchange log when the progress dialog reports that it finished or was
     * interrupted.
     */
    public interface Listener {
        void onExchangeDone(ExchangeLog log);

        void threadInterrupted(ExchangeLog log);
    }

    private Listener listener = null;

    private ClientServerSettings settings;
    private Exchange exchange;
    private String userAgent;
    private Context context;
    private int connectionMode;
    /**
     * Set true at the start and false at the end of each background stage.
     */
    private boolean isThreadWorking = false;
    /**
     * Shared by the stage threads and the dialog callback; failed preparation and
     * onProgressCanceling set it, while startExchange and startInstallFiles clear it before
     * starting.
     */
    private boolean isThreadCanceled = false;

    protected PtpProtocol client;
    private ExchangeLog log;
    private ExchangeProgressDialog progressDialog;

    public QuaveRaClientManager(ClientServerSettings settings, Context context) {
        this.context = context;
        this.settings = settings;
    }

    public void setListener(Listener value) {
        listener = value;
    }

    /**
     * Replaces all per-run state: a new log, a new client writing to that log, and a new dialog,
     * so the log of a previous run is dropped here.
     */
    public void doExchange(Exchange exchange, String userAgent, int connectionMode) {
        // prepare parameters
        this.exchange = exchange;
        this.userAgent = userAgent;
        this.connectionMode = connectionMode;

        // create log
        log = new ExchangeLog();

        // create http client
        client = new PtpProtocol(log);

        // create progress window
        progressDialog = new ExchangeProgressDialog(context, this);

        // is it database log?
        if (exchange.getName().equals("postDatabaseLog"))
            prepareLog();

        // start preparation
        startPreparation();
    }

    private void startPreparation() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every post and get receives newRequest before any data is prepared.
                isThreadWorking = true;
                // setting new requests
                for (Post post : exchange.getPosts()) {
                    post.newRequest();
                }
                for (Get get : exchange.getGets()) {
                    get.newRequest();
                }
                // preparing data
                try {
                    preparePosts();
                } catch (IOException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.info(LOG_TAG, ex.getMessage());
                    isThreadCanceled = true;
                } catch (PostException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.error(LOG_TAG, ex.getMessage());
                    isThreadCanceled = true;
                } catch (NumberFormatException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.error(LOG_TAG, ex.getMessage());
                    isThreadCanceled = true;
                } catch (SQLException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.error(LOG_TAG, ex.getMessage());
                    isThreadCanceled = true;
                }
                // preparation done
                isThreadWorking = false;
                // Called on this background thread, which decides whether the transfer stage
                // follows.
                preparationDone();
            }
        });
        thread.start();
    }

    /**
     * Prepares each post in turn, showing its view in the dialog and packaging with itemsInPackage
     * parsed as an int; a non-numeric setting throws NumberFormatException to the caller. A
     * FileNotFoundException is logged at level 2 rather than as an error (addErrorToLog uses 1)
     * and the loop moves on to the next post.
     */
    private void preparePosts() throws NumberFormatException, IOException, PostException {
        for (Post post : exchange.getPosts()) {
            if (isThreadCanceled)
                break;
            String title = LiteErp.getLocaleString(R.string.data_preparing);
            progressDialog.showMessage(title, post.getView(), 0);
            try {
                post.prepareData(Integer.parseInt(settings.itemsInPackage));
            } catch (FileNotFoundException e) {
                log.add(2, e.getMessage());
                Logger.info(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Removes any previous logcat.log in the app's files directory, then builds a logcat command
     * naming that path and runs it; an exec failure is only logged.
     */
    private void prepareLog() {
        String filename = context.getFileStreamPath("logcat.log").getAbsolutePath();
        File f = new File(filename);
        if (f.exists())
            f.delete();
        String logcatCommand = "logcat -v time -d -f";
        logcatCommand += filename;
        logcatCommand += " *:V";
        try {
            Runtime.getRuntime().exec(logcatCommand);
        } catch (IOException ex) {
            Logger.exception(ex);
        }
    }

    /**
     * The transfer starts only when nothing set the cancel flag and the log reports no errors.
     */
    private void preparationDone() {
        if (isThreadCanceled == false && log.isErrorsHappened() == false)
            startExchange();
        else
            progressDialog.doneMessage();
    }

    /**
     * Each caught failure is logged and the client is closed. The cancel flag stays false, so
     * exchangeDone still runs the install stage for whatever was received before the failure.
     */
    private void startExchange() {
        isThreadCanceled = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isThreadWorking = true;
                try {
                    exchange();
                } catch (UnknownHostException e) {
                    addErrorToLog(e.getMessage());
                    Logger.info(LOG_TAG, e.getMessage());
                    exceptedClose();
                } catch (SocketTimeoutException e) {
                    addErrorToLog(LiteErp.getLocaleString(R.string.timeout));
                    Logger.info(LOG_TAG, LiteErp.getLocaleString(R.string.timeout));
                    exceptedClose();
                } catch (IOException e) {
                    addErrorToLog(e.getMessage());
                    Logger.info(LOG_TAG, e.getMessage());
                    exceptedClose();
                } catch (PtpProtocolException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.info(LOG_TAG, ex.getMessage());
                    exceptedClose();
                } catch (NumberFormatException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.error(LOG_TAG, ex.getMessage());
                    exceptedClose();
                }
                isThreadWorking = false;
                exchangeDone();
            }
        });
        thread.start();
    }

    /**
     * Headers are prepared before connecting, and chunkSize is parsed once for both the post
     * headers and each post. A post that does not return 200 stops the remaining posts but not the
     * gets; for example, with posts A and B, a 500 on A skips B and the gets still run. Returns
     * the last response code, or 0 when there are no posts or gets.
     */
    private int exchange() throws UnknownHostException, IOException, PtpProtocolException {
        String header = LiteErp.getLocaleString(R.string.connecting);
        String address;
        if (connectionMode == REMOTE)
            address = settings.remoteServerIp;
        else
            address = settings.localServerIp;
        progressDialog.showMessage(header,
                LiteErp.getLocaleString(R.string.connectingTo) + " " + address,
                0);

        int responseCode = 0;

        // preparing
        client.setListener(this);
        client.prepareCommonHeaders(userAgent, connectionMode);
        int postChunkSize = Integer.parseInt(settings.chunkSize);
        client.preparePostHeaders(postChunkSize);
        // connecting
        client.connect(address, Integer.parseInt(settings.userPort), Integer.parseInt(settings.timeOut));
        // sending data
        for (Post post : exchange.getPosts()) {
            if (isThreadCanceled)
                break;
            responseCode = client.post(post, postChunkSize);
            if (responseCode == 200) {
                // On success, a file post flagged for deletion removes the GPS log only for the
                // GPS type; other types are only logged.
                if (post instanceof PostFile) {
                    PostFile pf = (PostFile) post;
                    if (pf.isDeleteAfterSend()) {
                        if (pf.isGPSType())
                            GpsTrackerService.removeLogFile(LiteERPActivity.getActivity());
                        else
                            Logger.error("Deleting of other type than gps isn't implemented");
                    }
                }
            } else {
                if (responseCode == 501)
                    addErrorToLog(LiteErp.getLocaleString(R.string.serverError));
                break;
            }
        }
        // receiving data
        for (Get get : exchange.getGets()) {
            if (isThreadCanceled)
                break;
            // The get loop continues after 200 or 404 and stops on any other code.
            responseCode = client.get(get);
            // 404 means that there is no such file on server
            if (responseCode != 200 && responseCode != 404)
                break;
        }

        // closing
        client.close();
        return responseCode;
    }

    /**
     * Close failures are ignored here because the error that led to this close is already in the
     * log.
     */
    private void exceptedClose() {
        try {
            client.close();
        } catch (IOException e1) {
        }
    }

    public boolean isExchangeInterrupted() {
        return isThreadCanceled;
    }

    /**
     * Runs installFiles on a new thread; an IOException ends the stage with a logged error, and
     * the done message is shown in every case.
     */
    public void startInstallFiles() {
        isThreadCanceled = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isThreadWorking = true;
                try {
                    installFiles();
                } catch (IOException e) {
                    addErrorToLog(e.getMessage());
                    Logger.info(LOG_TAG, e.getMessage());
                }
                isThreadWorking = false;
                installFilesDone();
            }
        });
        thread.start();
    }

    /**
     * Installation follows only if the user did not cancel; otherwise the dialog shows the
     * interrupted state.
     */
    private void exchangeDone() {
        if (isThreadCanceled == false)
            startInstallFiles();
        else
            progressDialog.interruptMessage();
    }

    /**
     * Returns true as soon as any package of any post returned 200; otherwise returns true only if
     * some get reports isGot. With no posts and no gets it returns false.
     */
    public boolean isSomeDataTransferedSuccessfully() {
        boolean result = true;
        for (Post post : exchange.getPosts()) {
            for (int packageIdx = 0; packageIdx < post.getPackageCount(); packageIdx++) {
                if (post.getPackageResponseCode(packageIdx) == 200)
                    return result;
            }
        }
        result = false;
        for (Get get : exchange.getGets()) {
            if (get.isGot()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * For posts, each package that returned 200 updates the sync fields of a PostDocument at that
     * package index; other post types only show the message. Gets that returned 200 are saved and
     * then disposed; an IOException from saving ends the whole stage.
     */
    private void installFiles() throws IOException {
        for (Post post : exchange.getPosts()) {
            if (isThreadCanceled)
                break;
            StringBuffer message = new StringBuffer(LiteErp.getLocaleString(R.string.updating));
            message.append("...");
            progressDialog.showMessage(message.toString(), post.getView(), 0);

            for (int packageIdx = 0; packageIdx < post.getPackageCount(); packageIdx++) {
                if (isThreadCanceled)
                    break;
                if (post.getPackageResponseCode(packageIdx) == 200)
                    if (post instanceof PostDocument) {
                        PostDocument pd = (PostDocument) post;
                        pd.updateSyncFields(packageIdx);
                    }
            }
        }

        for (Get get : exchange.getGets()) {
            if (isThreadCanceled)
                break;
            if (get.getResponseCode() == 200) {
                StringBuffer message = new StringBuffer(LiteErp.getLocaleString(R.string.installing));
                message.append("...");
                progressDialog.showMessage(message.toString(), get.getName(), 0);
                try {
                    // Content type 1 is saved into the databases directory and installed as a
                    // table; any other type is saved to the app's files directory.
                    if (get.getContentType() == 1) {
                        log.add(3, LiteErp.getLocaleString(R.string.installing),
                                " ", get.getName());
                        String path = context.getDatabasePath(".").getAbsolutePath();
                        get.saveToFile(path);
                        get.installTable(path);
                    } else {
                        log.add(3, LiteErp.getLocaleString(R.string.saving),
                                " ", get.getName());
                        get.saveToFile(context.getFilesDir().getAbsolutePath());
                    }
                    get.disposeData();
                } catch (ValidateException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.error(LOG_TAG, ex.getMessage());
                } catch (DataFormatException ex) {
                    addErrorToLog(ex.getMessage());
                    Logger.error(LOG_TAG, ex.getMessage());
                } catch (SQLException ex) {
                    addErrorToLog(LiteErp.getLocaleString(R.string.errorInstallingDatabase));
                    Logger.error(LOG_TAG, ex.getMessage());
                }
            }
        }
    }

    private void installFilesDone() {
        progressDialog.doneMessage();
    }

    /**
     * Method 1 shows the receiving label and method 2 the posting label; any other value is
     * logged, and only ": " plus the name is shown.
     */
    @Override
    public void onStartTransfer(int method, String dataName) {
        StringBuffer sb = new StringBuffer();
        if (method == 1)
            sb.append(LiteErp.getLocaleString(R.string.receiving));
        else if (method == 2)
            sb.append(LiteErp.getLocaleString(R.string.posting));
        else
            Logger.error(this.getClass(), "Unknown method: " + method);
        sb.append(": ").append(dataName);
        progressDialog.showMessage(sb.toString(), null, 1);
    }

    @Override
    public void onStartBodyTransfer(int method, int totalSize) {
        progressDialog.setMaxMessage(totalSize);
    }

    /**
     * Passes the byte delta reported by the client straight to the dialog position.
     */
    @Override
    public void onBodyTransfer(int method, int delta) {
        progressDialog.setPositionMessage(delta);
    }

    /**
     * Error entries are added at level 1; informational entries elsewhere use 3.
     */
    private void addErrorToLog(String... values) {
        log.add(1, values);
    }

    public ExchangeLog getLog() {
        return log;
    }

    /**
     * Forwards the shared log to the listener when the dialog finishes, if a listener is set.
     */
    @Override
    public void onProgressDone() {
        if (listener != null)
            listener.onExchangeDone(log);
    }

    @Override
    public void onProgressInterrupted() {
        if (listener != null)
            listener.threadInterrupted(log);
    }

    /**
     * Only sets the flag, so a running post or get continues and the loops stop at their next
     * check; the interruption is also recorded in the log.
     */
    @Override
    public void onProgressCanceling() {
        isThreadCanceled = true;
        log.add(3, LiteErp.getLocaleString(R.string.interruptedByUser));
    }
}
