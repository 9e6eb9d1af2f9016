/*
 * Hides the shared progress bar and replaces its drawables. The progress drawable is a
 * square-cornered shape filled with one fixed color, and the background uses a second color. Both
 * are wrapped in ClipDrawables with gravity 3 (Gravity.LEFT) and orientation 1
 * (ClipDrawable.HORIZONTAL). As the level rises, the fill therefore grows from left to right.
 * progressBar must be non-null, because nothing here catches a failure.
 */
package com.mellano.voicerec;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Hides the progress bar and sets its progress and background drawables.
 */
class ActivityMain$70 implements Runnable {

    final ActivityMain activity;

    ActivityMain$70(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        ActivityMain.progressBar.setVisibility(4);
        // Eight zero radii give all four corners a radius of zero on both axes. The same array is
        // shared by both shapes.
        float[] fArr = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(fArr, null, null));
        ShapeDrawable shapeDrawable2 = new ShapeDrawable(new RoundRectShape(fArr, null, null));
        if (ActivityMain.altTheme) {
        }
        shapeDrawable.getPaint().setColor(Color.parseColor("#D0FFF10E"));
        shapeDrawable2.getPaint().setColor(Color.parseColor("#00000000"));
        ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, 3, 1);
        ClipDrawable clipDrawable2 = new ClipDrawable(shapeDrawable2, 3, 1);
        ActivityMain.progressBar.setProgressDrawable(clipDrawable);
        ActivityMain.progressBar.setBackgroundDrawable(clipDrawable2);
    }
}
