/*
 * A Picasso transformation that draws the centre square of the source as an anti-aliased circle
 * into a new bitmap.
 */
package com.norvorix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to a circle as wide as its shorter side, centred, with transparent corners.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Example: a 300 x 200 image gives size 200 and a shift of -50, 0, so columns 50 to 249
        // fill the circle.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso expects the source to be recycled when the transformation returns a new bitmap.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache, and it is the same constant for every image
        // transformed here.
        return "circle";
    }
}
