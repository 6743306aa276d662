/*
 * A Glide bitmap transformation that draws the source, stretched to the output size, as a
 * rectangle with rounded corners. transform paints through a scaled BitmapShader.
 * updateDiskCacheKey, equals and hashCode all depend only on radius, so Glide treats two instances
 * with the same radius as interchangeable for caching.
 */
package app.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundedBitmapTransformation extends BitmapTransformation {

    /**
     * Fixed prefix of the disk cache key; the radius bytes are appended after it.
     */
    private static final byte[] ID = "com.bumptech.glide.transformations.RoundedBitmapTransformation"
            .getBytes(Charset.forName("UTF-8"));
    private int radius;

    public RoundedBitmapTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
        // Writes the radius as four big-endian bytes; a radius of 8 adds 00 00 00 08.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.radius).array());
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source,
                               int outWidth, int outHeight) {

        Bitmap output = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // The output needs an alpha channel so the area outside the rounded corners can stay
        // transparent.
        output.setHasAlpha(true);

        RectF bounds = new RectF(0, 0, outWidth, outHeight);
        Canvas canvas = new Canvas(output);
        Paint workPaint = new Paint();
        workPaint.setAntiAlias(true);

        // The shader matrix scales the source to fill the output rectangle.
        // CLAMP repeats the edge pixels over any area the source does not cover.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shaderMatrix = new Matrix();
        // The X and Y factors are separate, so the aspect ratio can change: a 200x100 source drawn
        // to 100x100 gets factors 0.5 and 1.0.
        shaderMatrix.setScale(outWidth / (float) source.getWidth(), outHeight / (float) source.getHeight());
        shader.setLocalMatrix(shaderMatrix);
        workPaint.setShader(shader);
        canvas.drawRoundRect(bounds, this.radius, this.radius, workPaint);
        return output;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RoundedBitmapTransformation &&
                this.radius == ((RoundedBitmapTransformation) other).radius;
    }


    @Override
    public int hashCode() {
        // Mixes a fixed constant with the radius, so equal radii give equal hashes, as equals
        // requires.
        return Util.hashCode(915907075,
                Util.hashCode(this.radius));
    }
}
