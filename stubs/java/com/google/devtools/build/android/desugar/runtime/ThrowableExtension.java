// Stand-in for the desugar runtime class com.google.devtools.build.android.desugar.runtime.ThrowableExtension (not served); only the members the SDK calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
