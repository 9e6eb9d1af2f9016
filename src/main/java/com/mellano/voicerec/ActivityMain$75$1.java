/*
 * Sets the activity's current mic button to the idle icon. ActivityMain$75 posts it through
 * runOnUiThread when the button has no handler.
 */
package com.mellano.voicerec;

class ActivityMain$75$1 implements Runnable {
    final ActivityMain$75 parent;

    ActivityMain$75$1(final ActivityMain$75 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.micButton.setImageResource(ResourceIds.micIdle);
    }
}
