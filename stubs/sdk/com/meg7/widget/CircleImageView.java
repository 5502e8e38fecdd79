// Stand-in for com.meg7.widget.CircleImageView of Mostafa Gazar's CustomShapeImageView library (not served by Maven).
// A plain ImageView; the circle shape is not drawn.
package com.meg7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
