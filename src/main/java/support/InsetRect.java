/*
 * Immutable rectangle used by the cutout search.
 */
package support;

// Axis-aligned rectangle in CutoutInsetLayout coordinates. End coordinates
// are exclusive.
public final class InsetRect {
  public final int left;
  public final int top;
  public final int right;
  public final int bottom;

  public InsetRect(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Negative widths or heights count as zero, and the product is taken as a long so large sizes
   * cannot overflow int.
   */
  public final long area() {
    return (long) Math.max(0, right - left) * Math.max(0, bottom - top);
  }
}
