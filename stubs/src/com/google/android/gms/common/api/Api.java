/*
 * Stand-in for Google Play services' Api (app indexing is not served by a registry here): names
 * an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
