/*
 * Runs deliverNextMessage on its own thread when tryStartDelivery starts it.
 */
package com.mellano.voicerec;

class DeliveryTask implements Runnable {

    private final FacebookFeedMode view;

    DeliveryTask(FacebookFeedMode viewArg) {
        view = viewArg;
    }

    @Override
    public void run() {
    	view.deliverNextMessage();
    }
}
