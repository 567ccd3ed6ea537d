// Stand-in for the Google Play in-app billing sample class IabResult (the outcome of a billing
// operation). This is a stand-in: there is no Google Play billing in this build.
package com.quavera.smartbusiness.inapputil;

/**
 * The sample class also offers getResponse and getMessage; here neither exists.
 */
public class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
