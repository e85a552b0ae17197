/*
 * Static helpers that classify an HTTP status line by its hundreds digit, and a sleep that keeps
 * the thread's interrupt status.
 */
package com.tapdaq.sdk;

import android.util.Log;

import org.apache.http.StatusLine;

final class TapdaqUtil {
    static boolean isHttpOk(StatusLine statusLine) {
        // Integer division keeps only the class: 204 / 100 is 2, so any 2xx counts as OK, while
        // 1xx and 3xx match none of the three checks.
        return statusLine.getStatusCode() / 100 == 2;
    }

    static boolean isClientError(StatusLine statusLine) {
        return statusLine.getStatusCode() / 100 == 4;
    }

    static boolean isHavingServerIssues(StatusLine statusLine) {
        return statusLine.getStatusCode() / 100 == 5;
    }

    /**
     * Takes an int: a static wait(long) would clash with Object.wait(long).
     */
    static void wait(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Log.w("TAPDAQ", "Interrupted while waiting.");
            // Restores the interrupt flag that the exception cleared, so the caller can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
