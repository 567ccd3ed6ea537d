// Stand-in for com.dropbox.core.http.OkHttp3Requestor (Dropbox Core SDK v2) and, as the nested
// OkHttpClient, for okhttp3.OkHttpClient. This is a stand-in: no HTTP is done in this build.
package com.dropbox.core.http;

public class OkHttp3Requestor {

    // Stands in for okhttp3.OkHttpClient.
    public static final class OkHttpClient {
        private OkHttpClient() {
        }
    }

    /**
     * Kept but unused; this stub sends no requests.
     */
    private final OkHttpClient client;

    public OkHttp3Requestor(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient();
    }
}
