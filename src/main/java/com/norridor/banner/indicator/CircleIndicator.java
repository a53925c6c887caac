/*
 * Exposes the banner library's circle indicator under this package; every constructor forwards its
 * arguments unchanged, and the library class does all drawing.
 */
package com.norridor.banner.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @描述： 圆点指示器
 * The youth-banner 2.x CircleIndicator under this package.
 */
public class CircleIndicator extends com.youth.banner.indicator.CircleIndicator {

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr is resolved by the superclass.
     */
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
