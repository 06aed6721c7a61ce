// Stand-in for the RenderScript support library's context. RenderScript needs native code that the
// JVM lacks; the stand-ins in this package do their work in Java instead.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing here; RenderScript frees its context.
     */
    public void destroy() {
    }
}
