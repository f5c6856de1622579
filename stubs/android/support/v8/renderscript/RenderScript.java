/*
 * create ignores its context and never throws RSRuntimeException; destroy releases nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library, which no registry serves. These classes hold
 * bitmaps' pixels in Java arrays and blur them with a box blur on the calling thread, so that
 * code written for the support library runs without it.
 */
public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
