package unnamed;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Fills the bounds with a linear gradient from the start color to the end color, left to right
 * when horizontal, otherwise top to bottom.
 */
public final class LinearPaint extends Drawable2 {
    private final int startColor;

    private final int endColor;

    private final boolean horizontal;

    private LinearPaint(int startColor, int endColor, boolean horizontal) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.horizontal = horizontal;
    }

    public static Drawable2 create(int startColor, int endColor, boolean horizontal) {
        return new LinearPaint(startColor, endColor, horizontal);
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        LinearGradient gradient = new LinearGradient(x, y, horizontal ? x + width : x, horizontal ? y : y + height,
                startColor, endColor, Shader.TileMode.CLAMP);
        // g must be a CanvasGraphics. The paint's alpha scales the shader, so the color is set
        // opaque first; the shader is removed after the fill, as in RadialGradientShape.
        g.setColor(-16777216);
        Paint fillPaint = ((CanvasGraphics) g).getFillPaint();
        fillPaint.setShader(gradient);
        g.fillRect(x, y, width, height);
        fillPaint.setShader(null);
    }

    @Override
    public boolean isOpaque() {
        return Alignment.isOpaque(startColor) && Alignment.isOpaque(endColor);
    }
}
