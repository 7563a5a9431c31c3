/*
 * Stand-in for Google Play services' AppIndex (app indexing is not served by a registry here).
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api();
}
