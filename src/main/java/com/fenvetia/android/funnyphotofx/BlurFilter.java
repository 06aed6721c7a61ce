/*
 * Blurs a bitmap with the RenderScript support library's intrinsic blur, and can first rescale it
 * to fit a square of side maxSize. The constructor sets radius 25 and maxSize 400. blurBitmap
 * reads both through the getters on each call, so a setter change applies to later calls.
 */
package com.fenvetia.android.funnyphotofx;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BlurFilter {
    private int radius;
    private float maxSize;
    private Context context;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 up to 25, so this default is the strongest blur it
     * allows.
     */
    private final int defaultRadius = 25;
    private final float defaultMaxSize = 400.0f;

    public BlurFilter(Context context) {
        this.context = context;
        setRadius(this.defaultRadius);
        setMaxSize(this.defaultMaxSize);
    }

    public Bitmap blurBitmap(Bitmap bitmap, boolean applyScale) {
        // A RenderScript context is created for each call and destroyed before returning, so
        // nothing is kept between blurs.
        RenderScript rs = RenderScript.create(this.context);

        if (applyScale) {
            bitmap = scaleBitmap(bitmap);
        }

        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Allocation tmpIn = Allocation.createFromBitmap(rs,
                bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());
        theIntrinsic.setRadius(this.getRadius());
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        rs.destroy();

        return outputBitmap;
    }

    public Bitmap scaleBitmap(Bitmap srcBitmap) {
        // The smaller ratio keeps the aspect ratio, and the image can grow as well as shrink. With
        // maxSize 400, a 1600x800 image gives factor 0.25 and becomes 400x200, and a 200x100 image
        // gives factor 2 and also becomes 400x200.
        float widthRatio = this.getMaxSize() / srcBitmap.getWidth();
        float heightRatio = this.getMaxSize() / srcBitmap.getHeight();
        float factor = Math.min(widthRatio, heightRatio);

        return Bitmap.createScaledBitmap(srcBitmap,
                Math.round(srcBitmap.getWidth() * factor),
                Math.round(srcBitmap.getHeight() * factor), true);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }
}
