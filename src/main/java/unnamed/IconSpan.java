package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

/** An icon drawn in place of the characters it spans, centred on the text line unless told otherwise. */
public class IconSpan extends ImageSpan {

    public IconSpan(Context context, int drawableRes) {
        super(context, drawableRes, DynamicDrawableSpan.ALIGN_CENTER);
    }

    public IconSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER);
    }

    /** align: DynamicDrawableSpan.ALIGN_BOTTOM (0), ALIGN_BASELINE (1) or ALIGN_CENTER (2). */
    public IconSpan(Context context, Bitmap bitmap, int align) {
        super(context, bitmap, align);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
    }
}
