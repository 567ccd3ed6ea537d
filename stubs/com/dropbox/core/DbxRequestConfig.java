// Stand-in for com.dropbox.core.DbxRequestConfig (Dropbox Core SDK v2). This is a stand-in: it only
// holds what the app passes; nothing goes over the network.
package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

public class DbxRequestConfig {

    /**
     * Stored but never read: no getters, unlike the SDK.
     */
    private final String clientIdentifier;
    private final OkHttp3Requestor httpRequestor;

    private DbxRequestConfig(String clientIdentifier, OkHttp3Requestor httpRequestor) {
        this.clientIdentifier = clientIdentifier;
        this.httpRequestor = httpRequestor;
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder(clientIdentifier);
    }

    public static final class Builder {

        private final String clientIdentifier;
        private OkHttp3Requestor httpRequestor;

        private Builder(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }

        public Builder withHttpRequestor(OkHttp3Requestor httpRequestor) {
            this.httpRequestor = httpRequestor;
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientIdentifier, httpRequestor);
        }
    }
}
