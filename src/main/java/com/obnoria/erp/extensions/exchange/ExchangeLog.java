/*
 * Accumulates a text log of tagged lines and remembers whether any error was added.
 */
package com.obnoria.erp.extensions.exchange;

import com.obnoria.erp.helpers.LiteErp;

public class ExchangeLog {

    public static final int ERROR = 1;

    public static final int WARNING = 2;

    public static final int INFO = 3;

    private StringBuffer log;

    private boolean isErrors;

    public ExchangeLog() {
        this.log = new StringBuffer();
        isErrors = false;
    }

    /**
     * Codes other than ERROR and WARNING are tagged Info. Message parts are joined with no
     * separator, so add(ERROR, "a", "b") appends "[Error] ab" plus a line separator and sets the
     * error flag, which is never cleared.
     */
    public void add(int code, String ... message) {
        switch (code) {
            case ERROR:
                log.append("[Error] ");
                isErrors = true;
                break;
            case WARNING:
                log.append("[Warning] ");
                break;
            default:
                log.append("[Info] ");
        }
        for (int i = 0; i < message.length; i++) {
            log.append(message[i]);
        }
        log.append(LiteErp.LINE_SEPARATOR);
    }

    public String getLogAsString() {
        return log.toString();
    }

    public boolean isErrorsHappened() {
        return isErrors;
    }
}
