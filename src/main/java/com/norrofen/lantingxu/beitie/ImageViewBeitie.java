/*
 * An ImageView whose measured height is always its measured width times 5/3, whatever height the
 * layout asks for.
 */
package com.norrofen.lantingxu.beitie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewBeitie extends ImageView
{
    public ImageViewBeitie(Context context)
    {
        super(context);
    }

    public ImageViewBeitie(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageViewBeitie(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // Force image view's height to depend on its width (height = width * 5 / 3).
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The super call comes first so the width is measured; integer math then gives 300 → 500
        // and 301 → 501, rounding down.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredWidth() * 5 / 3;
        setMeasuredDimension(width, height);
    }
}
