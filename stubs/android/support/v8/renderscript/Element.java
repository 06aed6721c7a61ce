// Stand-in for RenderScript's Element: allocations here always hold ARGB pixels, one int each.
package android.support.v8.renderscript;

/**
 * Carries no data type here, unlike RenderScript's Element.
 */
public class Element {
}
