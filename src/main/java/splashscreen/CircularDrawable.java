package splashscreen;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Clips the wrapped drawable to a circle centred in its bounds. Other calls are passed straight
 * through.
 */
public final class CircularDrawable extends Drawable {
    public final Drawable drawable;
    public final Path clipPath;
    /** Where the clip path's centre was last moved to. */
    private float offsetX;
    private float offsetY;

    public CircularDrawable(Drawable drawable, float sizePx) {
        this.drawable = drawable;
        Path p = new Path();
        // sizePx is a diameter, so 160 gives a radius of 80.
        float radius = sizePx / 2.0F;
        // The circle is built around the origin. onBoundsChange moves it to the centre of the
        // bounds.
        p.addCircle(0.0F, 0.0F, radius, Path.Direction.CW);
        this.clipPath = p;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.clipPath(this.clipPath);
        this.drawable.draw(canvas);
    }

    @Override
    public final int getOpacity() {
        return this.drawable.getOpacity();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.drawable.setBounds(bounds);
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        // Moving the path from its last centre to the centre of the bounds, e.g. (100, 100),
        // places the circle in the middle, however often the bounds change.
        this.clipPath.offset(centerX - this.offsetX, centerY - this.offsetY);
        this.offsetX = centerX;
        this.offsetY = centerY;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }
}
