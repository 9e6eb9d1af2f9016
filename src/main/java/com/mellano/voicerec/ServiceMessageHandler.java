/*
 * Handles messages on the thread whose looper it was created on, turning numbered codes into calls
 * on the service's registered IBackgroundServiceCallback objects or into commands on the shared
 * speech recognizer. Most cases share one pattern: beginBroadcast gives the count of callbacks,
 * each one is called in turn with msg.arg1 or msg.obj, and finishBroadcast ends the round. A
 * RemoteException from one callback is skipped so that the rest still receive the call. Cases 7
 * and 9 instead start and stop listening, logging any exception through the service.
 */
package com.mellano.voicerec;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

class ServiceMessageHandler extends Handler {

    final BackgroundService service;

    ServiceMessageHandler(BackgroundService s1) {
        service = s1;
    }

    /**
     * arg1 carries the int for error, notify, volume, status, progress, count and delay; obj
     * carries the String for notify and message; the state and started codes take neither from the
     * message.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // '\001'
            {
                // Pre-increments the service's shared lastState, so each code-1 message broadcasts
                // a new value: with lastState at 4, the callbacks receive 5 and the field keeps 5.
                int state = ++service.lastState;
                int i = BackgroundService.callbackList.beginBroadcast();
                int j = 0;
                while (j < i) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(j)).onStateChanged(state);
                    }catch(RemoteException e1) {
                    }
                    j++;
                }
                // Ends the broadcast begun above; every case that calls beginBroadcast calls
                // finishBroadcast after its loop, on the same list.
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 3: // '\003'
            {
                int l = BackgroundService.callbackList.beginBroadcast();
                int i1 = 0;
                while (i1 < l) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(i1)).onError(msg.arg1);
                    } catch (RemoteException e2) {
                    }
                    i1++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 4: // '\004'
            {
                // With no callback list, the notify text is written to the debug log under the tag
                // Bullet instead of being broadcast; this is the only case that checks the list
                // for null.
                if (BackgroundService.callbackList == null) {
                    Log.d("Bullet", (String) msg.obj);
                    break;
                }
                int i2 = BackgroundService.callbackList.beginBroadcast();
                int j2 = 0;
                while (j2 < i2) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(j2)).onNotify((String) msg.obj, msg.arg1);
                    } catch (RemoteException e4) {
                    }
                    j2++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 5: // '\005'
            {
                int k2 = BackgroundService.callbackList.beginBroadcast();
                int l2 = 0;
                while (l2 < k2) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(l2)).onVolume(msg.arg1);
                    } catch (RemoteException e5) {
                    }
                    l2++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 6: // '\006'
            {
                int i3 = BackgroundService.callbackList.beginBroadcast();
                int j3 = 0;
                while (j3 < i3) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(j3)).onStatus(msg.arg1);
                    } catch (RemoteException e6) {
                    }
                    j3++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 7: // '\007'
            try {
                // setupSpeechRecognizer runs first, then listening starts on the static
                // speechRecognizer with the service's recognizerIntent; an exception from either
                // step goes to service.logException, and the handler carries on.
                service.setupSpeechRecognizer();
                BackgroundService.speechRecognizer.startListening(service.recognizerIntent);
            } catch (Exception e3) {
                service.logException(e3);
            }
            break;

        case 8: // '\b'
            {
                int k3 = BackgroundService.callbackList.beginBroadcast();
                int l3 = 0;
                while (l3 < k3) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(l3)).onProgress(msg.arg1);
                    } catch (RemoteException e7) {
                    }
                    l3++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 9: // '\t'
            try {
                // Stops listening on the same static recognizer that case 7 starts; a failure is
                // logged through the service rather than thrown.
                BackgroundService.speechRecognizer.stopListening();
            } catch (Exception e) {
                service.logException(e);
            }
            break;

        case 10: // '\n'
            {
                int i4 = BackgroundService.callbackList.beginBroadcast();
                int j4 = 0;
                while (j4 < i4) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(j4)).onCount(msg.arg1);
                    } catch (RemoteException e8) {
                    }
                    j4++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 11: // '\013'
            {
                int k4 = BackgroundService.callbackList.beginBroadcast();
                int l4 = 0;
                while (l4 < k4) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(l4)).onDelay(msg.arg1);
                    } catch (RemoteException e9) {
                    }
                    l4++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 12: // '\f'
            {
                int i5 = BackgroundService.callbackList.beginBroadcast();
                int j5 = 0;
                while (j5 < i5) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(j5)).onMessage((String) msg.obj);
                    } catch (RemoteException e10) {
                    }
                    j5++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        case 13: // '\r'
            {
                int k5 = BackgroundService.callbackList.beginBroadcast();
                int l5 = 0;
                while (l5 < k5) {
                    try {
                        ((IBackgroundServiceCallback) BackgroundService.callbackList.getBroadcastItem(l5)).onStarted();
                    } catch (RemoteException e11) {
                    }
                    l5++;
                }
                BackgroundService.callbackList.finishBroadcast();
            }
            break;

        default:
            // Codes without a case, such as 2, fall through to Handler's own handling.
            super.handleMessage(msg);
            break;
        }
    }
}
