/*
 * An ImageView that draws a centred white bold caption over its image, taken from the string
 * resource whose name equals the image resource's entry name. The caption is looked up again for
 * each new image: from android:src in the constructor, then on every setImageResource call. It is
 * kept in word, and onDraw paints it after the image only while the view is enabled.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

/** 只靠图片的按钮：在图片上写出与图片同名的字符串（如 xt_ico44 写“返回”）；禁用时（如已选的照片）不写 */
public class WordImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String word;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Scaling 14 by scaledDensity sizes the text like 14sp, so it follows the user's font-size
        // setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // This gives 0 when android:src is absent or not a resource reference, and a 0 leaves no
        // caption. attrs must not be null here.
        setWord(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setWord(resId);
    }

    private void setWord(int resId) {
        // A resource id of 0 skips the name lookup, and a wordId of 0 (no same-named string)
        // clears the caption.
        int wordId = resId == 0 ? 0 : ResLoader.getIdentifier(getResources().getResourceEntryName(resId), "string");
        word = wordId == 0 ? null : getResources().getString(wordId);
        // This forces a redraw so a changed or cleared caption shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word != null && isEnabled()) {
            // ascent is negative, so this baseline centres the glyphs vertically: with height 100,
            // ascent -13 and descent 3, y = (100 + 13 - 3) / 2 = 55.
            canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
