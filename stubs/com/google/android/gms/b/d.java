/*
 * Stand-in for Google Analytics' StandardExceptionParser: describes the root cause as
 * "Exception (@Class:method:line) {thread}", at the first stack frame in the app's (or the given) packages.
 */
package com.google.android.gms.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class d {
    private final List<String> packages = new ArrayList<>();

    public d(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    public String a(String threadName, Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        StackTraceElement[] trace = throwable.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[0] : null;
        search:
        for (StackTraceElement element : trace) {
            for (String name : packages) {
                if (element.getClassName().startsWith(name)) {
                    frame = element;
                    break search;
                }
            }
        }
        StringBuilder description = new StringBuilder(throwable.getClass().getSimpleName());
        if (frame != null) {
            String className = frame.getClassName();
            description.append(String.format(" (@%s:%s:%s)", className.substring(className.lastIndexOf('.') + 1),
                    frame.getMethodName(), frame.getLineNumber()));
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
