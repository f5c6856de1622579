/*
 * Runs in plain Java; rs and element are ignored.
 */
package android.support.v8.renderscript;

/** Stand-in (see RenderScript): a box blur, horizontal then vertical, of the given radius. */
public class ScriptIntrinsicBlur {
    private Allocation input;
    private int radius = 5;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Any radius is accepted here, rounded and raised to at least 1; the support library throws
     * for radii outside (0, 25].
     */
    public void setRadius(float radius) {
        this.radius = Math.max(1, Math.round(radius));
    }

    public void forEach(Allocation output) {
        int[] pass = new int[input.pixels.length];
        blur(input.pixels, pass, input.width, input.height, 1, input.width);
        blur(pass, output.pixels, input.height, input.width, input.width, 1);
    }

    /** Averages each channel over 2 * radius + 1 neighbours along lines of the given stride. */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public void destroy() {
    }
}
