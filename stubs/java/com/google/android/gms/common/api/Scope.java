/*
 * Plain stand-in for Google Play services' Scope (an OAuth scope asked of a GoogleApiClient);
 * Google's sign-in services cannot be had here. Written from this project's calls:
 * Plus.SCOPE_PLUS_LOGIN and Games.SCOPE_GAMES are passed to GoogleApiClient.Builder.addScope.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
