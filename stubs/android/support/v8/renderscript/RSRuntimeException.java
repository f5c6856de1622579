package android.support.v8.renderscript;

/** Stand-in (see RenderScript): what create throws when no RenderScript can be had. */
public class RSRuntimeException extends RuntimeException {
}
