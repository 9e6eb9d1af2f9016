/*
 * Holds a string captured at construction and prints it to the activity's console when run,
 * passing true as print's second argument.
 */
package com.mellano.voicerec;

class ActivityMain$59 implements Runnable {

    private final String text;
    final ActivityMain activity;

    ActivityMain$59(ActivityMain activity2, String str) {
        this.activity = activity2;
        this.text = str;
    }

    public void run() {
        this.activity.console.print(this.text, true);
    }
}
