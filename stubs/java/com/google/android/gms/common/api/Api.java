/*
 * Plain stand-in for Google Play services' Api (the handle of a service added to a
 * GoogleApiClient); Google's sign-in services cannot be had here. Written from this project's
 * calls: Plus.API and Games.API are passed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
