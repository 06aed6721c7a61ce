/*
 * Display names of the photo filters, held as a shared constant array.
 */
package com.fenvetia.android.funnyphotofx;

public interface FilterNames {

    final static String[] filterNames = { "Normal", "Sepia", "Polaroid",
            "Charm", "Swap", "Hue", "GrayScale", "Shine", "Contrast", "PopArt",
            "BW" };
}
