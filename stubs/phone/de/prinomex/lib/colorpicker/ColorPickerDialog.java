// Stand-in for the colour picker library's ColorPickerDialog: sliders for alpha (when shown),
// red, green and blue, a preview, and an OK button that hands the colour to the listener.
package de.prinomex.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final View preview;
    private final SeekBar[] bars = new SeekBar[4];
    private final View alphaRow;
    private boolean alphaVisible;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 4 * pad));
        String[] labels = {"A", "R", "G", "B"};
        int[] values = {Color.alpha(initialColor), Color.red(initialColor),
                Color.green(initialColor), Color.blue(initialColor)};
        View firstRow = null;
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            label.setMinWidth(2 * pad);
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    preview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bars[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                firstRow = row;
            }
        }
        alphaRow = firstRow;
        alphaRow.setVisibility(View.GONE);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
        root.addView(ok);
        preview.setBackgroundColor(getColor());
        setContentView(root);
    }

    private int getColor() {
        int alpha = alphaVisible ? bars[0].getProgress() : 255;
        return Color.argb(alpha, bars[1].getProgress(), bars[2].getProgress(),
                bars[3].getProgress());
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaVisible = visible;
        alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        preview.setBackgroundColor(getColor());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
