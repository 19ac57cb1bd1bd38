package jp.co.valvilio.magazine.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * A Picasso transformation that creates a circle bitmap of any source image it's given.
 */
class CircleTransform : Transformation {
    private var offsetX: Int = 0
    private var offsetY: Int = 0

    // A new circular Bitmap instance is returned and the input
    // Bitmap is recycled (Bitmap#recycle()).
    override fun transform(source: Bitmap): Bitmap {
        // Crops from the top-left corner: a 300x200 source gives a 200x200 square taken from its
        // left side, not its centre.
        val size = Math.min(source.width, source.height)

        val squaredBitmap = Bitmap.createBitmap(source, 0, 0, size, size)

        // createBitmap may hand back the source itself when the crop covers it whole; recycling it
        // then would destroy the pixels the shader still needs.
        if (squaredBitmap != source) {
            source.recycle()
        }

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true

        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)

        // The shader has already drawn into bitmap, so the square copy is no longer needed.
        squaredBitmap.recycle()
        return bitmap
    }

    override fun key(): String {
        // Picasso caches by this key; both offsets stay 0, so every instance shares one key.
        return "circle(x=$offsetX,y=$offsetY)"
    }
}
