// Stand-in for Play services' GoogleApiClient (not served here): the handle the Games calls take.
package com.google.android.gms.common.api;

/**
 * Concrete and empty here; Play services' GoogleApiClient is abstract and made through its
 * Builder.
 */
public class GoogleApiClient {
}
