// Stand-in for RenderScript's blur intrinsic: a Gaussian blur of the set radius, run in Java as a
// horizontal pass then a vertical one, with edge pixels repeated past the borders.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    /**
     * The element goes unchecked here; RenderScript rejects elements other than U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * There is no range check here, unlike RenderScript, which throws for a radius outside (0,
     * 25].
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int w = input.width, h = input.height;
        int[] rows = new int[w * h];
        pass(input.pixels, rows, w, h, 1, w, kernel);
        pass(rows, output.pixels, h, w, w, 1, kernel);
    }

    // Blurs along lines of count pixels, step apart; lines start lineStep apart.
    private static void pass(int[] src, int[] dst, int count, int lines, int step, int lineStep,
            float[] kernel) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < count; i++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int c = src[base + Math.min(count - 1, Math.max(0, i + k)) * step];
                    float weight = kernel[k + r];
                    a += (c >>> 24) * weight;
                    red += (c >> 16 & 0xff) * weight;
                    green += (c >> 8 & 0xff) * weight;
                    blue += (c & 0xff) * weight;
                }
                dst[base + i * step] = Math.round(a) << 24 | Math.round(red) << 16
                        | Math.round(green) << 8 | Math.round(blue);
            }
        }
    }
}
