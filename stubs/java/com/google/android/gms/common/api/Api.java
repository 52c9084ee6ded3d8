/*
 * Stand-in for Google Play services' Api: a typed key naming one API (e.g. Auth.GOOGLE_SIGN_IN_API) that a
 * GoogleApiClient is built with; O is the type of the options given with it.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
