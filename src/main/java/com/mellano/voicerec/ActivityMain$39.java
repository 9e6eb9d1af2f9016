/*
 * Posts ActivityMain$39$1 to the mic button's handler when the button field is set. Exceptions,
 * such as a null handler on a detached view, are swallowed.
 */
package com.mellano.voicerec;

class ActivityMain$39 implements Runnable {
    final ActivityMain activity;

    ActivityMain$39(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        if (this.activity.micButton != null) {
            try {
                this.activity.micButton.getHandler().post(new ActivityMain$39$1(this));
            } catch (Exception e) {
            }
        }
    }
}
