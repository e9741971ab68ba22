/*
 * Builds a colour dialog: a swatch over hue, saturation and value seek bars. The start colour is
 * split into the shared mHsv array once. Each bar's listener replaces its channel, rebuilds mColor
 * with the kept alpha and repaints the swatch, and OK hands the latest mColor to the listener.
 * Call show() to display it.
 */
package com.android.common.colorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker dialog: a swatch in the picked colour above three seek bars, for hue (in
 * degrees), saturation and value (in percent). It starts at the given colour; OK hands the
 * picked colour to the listener, Cancel or backing out calls its onCancel.
 */
public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialog dialog, int color);

        void onCancel(AmbilWarnaDialog dialog);
    }

    /**
     * Bar tops in mHsv order: hue in whole degrees, and saturation and value as 0 to 1 fractions
     * shown scaled by 100.
     */
    private static final int[] MAX = { 360, 100, 100 };

    private final AlertDialog mDialog;
    private final float[] mHsv = new float[3];
    private final int mAlpha;
    private int mColor;

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        mColor = color;
        // No bar edits alpha, so the start alpha is reused for every rebuilt colour.
        mAlpha = Color.alpha(color);
        Color.colorToHSV(color, mHsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(context);
        swatch.setBackgroundColor(color);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        layout.addView(swatch, ViewGroup.LayoutParams.MATCH_PARENT, height);
        for (int i = 0; i < MAX.length; i++) {
            final int channel = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(MAX[i]);
            // This is set before the listener is attached, so mHsv keeps its unrounded values and
            // mColor stays exactly the given colour until a bar moves. Example: grey 0x808080 has
            // value 128/255, about 0.502, so the third bar starts at 50.
            bar.setProgress(Math.round(mHsv[i] * (i == 0 ? 1 : 100)));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so a setProgress from code also updates the colour. Hue
                    // 120, saturation 100 and value 100 give {120, 1, 1}, which is opaque pure
                    // green when the start colour is opaque.
                    mHsv[channel] = channel == 0 ? progress : progress / 100f;
                    mColor = Color.HSVToColor(mAlpha, mHsv);
                    swatch.setBackgroundColor(mColor);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }

        mDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk(AmbilWarnaDialog.this, mColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
