/*
 * The rs argument is ignored and each call returns a new Element that holds no data.
 */
package android.support.v8.renderscript;

/** Stand-in (see RenderScript): the only element kind used, four 8-bit channels a pixel. */
public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
