/*
 * Timer task turning listening back on; ActivityMain.instance must be set.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class RestartListeningTask2 extends TimerTask {

    @Override
    public void run() {
    	ActivityMain.instance.setListeningState(true);
    }

}
