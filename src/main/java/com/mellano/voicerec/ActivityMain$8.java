/*
 * Passes the activity's current engineOption to the primary and the secondary engine. The option
 * is read when run executes, not when this object is built. Each engine is checked for null
 * separately, so a missing one does not stop the other.
 */
package com.mellano.voicerec;

/**
 * Applies the current engine option to both engines, if present.
 */
class ActivityMain$8 implements Runnable {

    final ActivityMain activity;

    ActivityMain$8(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        if (this.activity.primaryEngine != null) {
            this.activity.primaryEngine.applyOption(this.activity.engineOption);
        }
        if (this.activity.secondaryEngine != null) {
            this.activity.secondaryEngine.applyOption(this.activity.engineOption);
        }
    }
}
