/*
 * Callback that AlarmHandler invokes each time an alarm timeout fires.
 */
package com.mellano.voicerec;

interface AlarmListener {
    void onTick();
}
