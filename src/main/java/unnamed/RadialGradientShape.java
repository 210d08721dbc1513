package unnamed;

import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public final class RadialGradientShape extends Drawable2 {
    private final int startColor;

    private final int endColor;

    public RadialGradientShape(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        // The radius is half the diagonal, so the end color lands exactly on the corners; 60x80
        // bounds give a radius of 50.
        RadialGradient gradient
                = new RadialGradient(x + width / 2.0f, y + height / 2.0f, (float) Math.hypot(width, height) / 2,
                        startColor, endColor, Shader.TileMode.CLAMP);
        // Only works when g is a CanvasGraphics, because the shader goes onto its shared fill
        // paint.
        Paint oldPaint = ((CanvasGraphics) g).getFillPaint();
        oldPaint.setShader(gradient);
        g.fillRect(x, y, width, height);
        // Clearing the shader keeps later fills on this canvas from being drawn with the gradient.
        oldPaint.setShader(null);
    }

    @Override
    public boolean isOpaque() {
        return Alignment.isOpaque(startColor) && Alignment.isOpaque(endColor);
    }

}
