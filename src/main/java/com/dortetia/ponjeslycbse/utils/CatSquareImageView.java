/*
 * An ImageView whose height follows its width: it measures as usual, then keeps the measured width
 * and replaces the height.
 */
package com.dortetia.ponjeslycbse.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CatSquareImageView extends ImageView
{
    public CatSquareImageView(Context context)
    {
        super(context);
    }

    public CatSquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CatSquareImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the width divided by 1.1 and truncated, so a 100-pixel-wide view becomes 90
        // pixels tall; the parent's height spec is ignored.
        setMeasuredDimension(
                getMeasuredWidth(),
                (int) (getMeasuredWidth()/1.1));

    }
}
