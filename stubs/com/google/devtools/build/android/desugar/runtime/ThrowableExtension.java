// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime), written from the app's calls; not the vendor's code.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for desugar's ThrowableExtension (a runtime helper that the desugared build left in the
 * code): prints the stack trace of the throwable.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
