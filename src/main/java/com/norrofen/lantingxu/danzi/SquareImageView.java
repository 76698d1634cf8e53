/*
 * Image view whose measured height is overwritten with its measured width, so it lays out as a
 * square sized by the width.
 */
package com.norrofen.lantingxu.danzi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView which can keep square size.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SquareImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the normal measure pass above; the requested height is discarded.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
