/*
 * Plain stand-in for the Facebook SDK's Sharer (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls: only its Result, what a finished share gives.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
