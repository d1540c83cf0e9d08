/*
 * Plain stand-in for the Facebook SDK's HttpMethod (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
