// Stand-in for Google Analytics' StandardExceptionParser: a short description of an exception.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * This stub ignores both arguments, so the first stack frame is always named; the library uses
     * the packages to choose the frame.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        return throwable.getClass().getSimpleName() + " (@" + (trace.length > 0 ? trace[0] : "?") + ") {" + threadName + "}";
    }
}
