// Stand-in for the colour picker library's ColorPreviewButton: a button whose colour is its
// background colour.
package de.prinomex.lib.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorPreviewButton extends Button {

    private int color;

    public ColorPreviewButton(Context context) {
        this(context, null);
    }

    public ColorPreviewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.WHITE;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        super.setBackgroundColor(color);
    }

    public int getColor() {
        return color;
    }
}
