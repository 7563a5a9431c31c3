/*
 * Stand-in for Google Play services' GoogleApiClient (app indexing is not served by a registry
 * here, and the real client needs Play services on the device): it connects to nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
