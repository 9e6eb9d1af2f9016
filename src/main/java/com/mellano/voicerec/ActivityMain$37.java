package com.mellano.voicerec;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.StringTokenizer;

class ActivityMain$37 extends Handler {
    final ActivityMain activity;

    ActivityMain$37(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void handleMessage(Message message) {
        boolean z = true;
        String extra = null;
        switch (message.what) {
            case 1:
                this.activity.startRecognizer();
                return;
            case 3:
                long now = System.currentTimeMillis();
                if (now - ActivityMain.lastCheckTime >= 3000) {
                    ActivityMain.lastCheckTime = now;
                    if (ActivityMain.audioHelper != null) {
                        ActivityMain.savedAudioMode = ActivityMain.audioHelper.getAudioMode();
                    }
                    this.activity.prepareSession();
                    this.activity.refreshState();
                    if (ActivityMain.audioHelper != null) {
                        ActivityMain.audioHelper.release();
                    }
                    this.activity.setReady(false);
                    ActivityMain.restartRequested = true;
                    ActivityMain.alreadyRunning = false;
                    this.activity.startWithoutText();
                    return;
                }
                return;
            case 4:
                String result = (String) message.obj;
                String trailing = "";
                int gesture = 0;
                VoiceRecognitionHandler handler = null;
                ArrayList<String> variants = new ArrayList();
                String candidate;
                // "rm:" results carry handler id, extra, gesture and trailing fields separated by '|', then the variants
                if (result.startsWith("rm:")) {
                    int separator1 = result.indexOf("|");
                    handler = this.activity.getMode(Integer.parseInt(result.substring(3, separator1)));
                    int separator2 = result.indexOf("|", separator1 + 1);
                    extra = result.substring(separator1 + 1, separator2).trim();
                    int separator3 = result.indexOf("|", separator2 + 1);
                    try {
                        gesture = Integer.parseInt(result.substring(separator2 + 1, separator3).trim());
                    } catch (Exception e) {
                    }
                    int separator4 = result.indexOf("|", separator3 + 1);
                    trailing = result.substring(separator3 + 1, separator4).trim();
                    candidate = result.substring(separator4 + 1);
                    StringTokenizer st = new StringTokenizer(candidate, "\u0002");
                    while (st.hasMoreTokens()) {
                        variants.add(st.nextToken());
                    }
                } else {
                    candidate = (String) message.obj;
                    variants.add(candidate);
                }
                if (message.arg1 == 0) {
                    this.activity.logEvent("SVC:" + candidate, message.arg1);
                    return;
                }
                this.activity.setListeningState(true);
                if (ActivityMain.continuousListening) {
                    this.activity.setKeepListening(false);
                }
                this.activity.handleRecognition(variants, message.arg1, handler, extra, gesture, trailing);
                return;
            case 5:
                this.activity.updateVolume(message.arg1);
                return;
            case 6:
                ProximityMonitor speechParserEngine = this.activity.proximityMonitor;
                if (message.arg1 != 1) {
                    z = false;
                }
                speechParserEngine.setEnabled(z);
                return;
            case 8:
                int state = message.arg1;
                if (state == 4) {
                    ActivityMain.voiceLinkUp = true;
                    if (this.activity.carModeHandler != null) {
                        this.activity.carModeHandler.resetWakeState();
                    }
                    ActivityMain.micOpen = true;
                    return;
                } else if (state == 5) {
                    ActivityMain.voiceLinkUp = false;
                    if (this.activity.carModeHandler != null) {
                        this.activity.carModeHandler.resetWakeState();
                    }
                    return;
                } else if (state == 2) {
                    ActivityMain.voiceLinkUp = true;
                    ActivityMain.wakePhraseEnabled = true;
                    if (this.activity.carModeHandler != null) {
                        this.activity.carModeHandler.resetWakeState();
                    }
                } else if (state == 3) {
                    ActivityMain.voiceLinkUp = false;
                    ActivityMain.wakePhraseEnabled = false;
                    if (this.activity.carModeHandler != null) {
                        this.activity.carModeHandler.resetWakeState();
                    }
                    state = 0;
                } else {
                    int state2;
                    if (ActivityMain.voiceLinkUp) {
                        state2 = state;
                    } else {
                        this.activity.waitingForResult = true;
                        this.activity.restartListening();
                        state2 = state;
                    }
                    if (ActivityMain.micOpen == (state == 1)) {
                        return;
                    }
                    if (state == 1) {
                        z = true;
                    } else {
                        z = false;
                    }
                    ActivityMain.micOpen = z;
                    state = state2;
                }
                if (state == 0) {
                    if (ActivityMain.voiceLinkUp && !ActivityMain.busy) {
                        new Thread(new ActivityMain$37$2(this)).start();
                        return;
                    }
                    return;
                }
                new Thread(new ActivityMain$37$3(this)).start();
                return;
            case 10:
                this.activity.runOnUiThread(new ActivityMain$37$1(this, message.arg1));
                return;
            case 11:
                if (this.activity.settingsMode != null) {
                    if (this.activity.dialog != null) {
                        this.activity.dialog.dismiss();
                    }
                    this.activity.settingsMode.applySettings();
                    this.activity.refreshSettings();
                    if (message.arg1 == 1) {
                        this.activity.showResults();
                        return;
                    }
                    return;
                }
                return;
            case 12:
                this.activity.onUtteranceCompleted((String) message.obj);
                return;
            case 13:
                ActivityMain.resumeRequested = true;
                this.activity.cancelListeningTimeout();
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
