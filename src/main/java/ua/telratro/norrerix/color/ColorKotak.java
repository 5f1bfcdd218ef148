package ua.telratro.norrerix.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * ColorKotak.java
 * This class represents the component responsible for drawing the gradient box to select a shade
 */
public final class ColorKotak extends View
{
    //HSV color used to draw
    public final float[] hsv = {1.0f, 1.0f, 1.0f};

    //vertical white-to-black gradient
    public Shader outerShader;

    //an object to draw on view
    public Paint paint;

    public ColorKotak(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Returns the live array, not a copy, so writing to it changes the next draw.
     */
    public final float[] getColor()
    {
        return hsv;
    }

    public final Shader getOuterShader()
    {
        return outerShader;
    }

    public final Paint getPaint()
    {
        return paint;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        // The paint is built on the first draw; the vertical gradient on every draw, so that it
        // spans the height measured now even if the view has been resized.
        if(paint == null)
        {
            paint = new Paint();
        }

        float measuredHeight = getMeasuredHeight();

        outerShader = new LinearGradient(0, 0, 0, measuredHeight,
                    0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);

        //convert the color to a packed color
        int colorPack = Color.HSVToColor(hsv);

        float measuredWidth = getMeasuredWidth();

        // Rebuilt on every draw so that a hue set through setHue shows at once. It runs from white
        // on the left to the full hue on the right.
        Shader innerShader = new LinearGradient(0, 0, measuredWidth, 0,
                        0xFFFFFFFF, colorPack, Shader.TileMode.CLAMP);

        Intrinsics.checkNotNull(this.outerShader);
        // Multiplying the two keeps the horizontal gradient unchanged along the top edge and fades
        // every column to black at the bottom, so the top right corner is the pure hue.
        Shader outerShader = new ComposeShader(this.outerShader, innerShader, PorterDuff.Mode.MULTIPLY);

        final Paint paint = this.paint;
        Intrinsics.checkNotNull(paint);
        paint.setShader(outerShader);

        //draw the rectangle
        float measuredWidth1 = getMeasuredWidth();
        float measuredHeight1 = getMeasuredHeight();
        final Paint paint1 = this.paint;
        Intrinsics.checkNotNull(paint1);
        canvas.drawRect(0, 0, measuredWidth1, measuredHeight1, paint1);
    }

    @Override
    public final boolean performClick()
    {
        super.performClick();
        return true;
    }

    //sets the hue of the current color
    public final void setHue(float color)
    {
        // Only the hue slot changes and saturation and value stay 1. Color.HSVToColor reads the
        // hue in degrees, from 0 to 360.
        hsv[0] = color;

        invalidate();
    }

    public final void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public final void setOuterShader(Shader shader)
    {
        outerShader = shader;
    }
}
