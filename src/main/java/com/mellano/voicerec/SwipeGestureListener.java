package com.mellano.voicerec;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

//****************************************************
//Class: SwipeGestureListener
//Runs the commands configured for left and right swipes.
//****************************************************
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    SwipeGestureListener(ActivityMain activity) {
        super();
        this.activity = activity;
    }
	
    /**
     * Called when a fling event is dispatched.
     *
     * @param e1 The first down motion event that started the fling.
     * @param e2 The move motion event that triggered the current onFling.
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
     * @return true if the event is consumed, false if the event should continue to propagate
     * 	through the view hierarchy
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	
    	// is swipe enabled?
    	if (!ActivityMain.swipeEnabled) return false;

        // onFling can be called with a null start event.
        if (e1 == null || e2 == null) {
            return false;
        }

        // make sure start and finish happen on
        // the same Y

        if (Math.abs(e1.getY() - e2.getY()) > activity.swipeTolerance) {
            return false;
        }


        // Without settings, no swipe command can be read, so the fling is not consumed.
        if (activity.settings == null) return false;

        String swipeLeftCommand = activity.settings.getSetting("SwipeLeft");
        // A missing setting is written back with its default, so later flings read the stored
        // value.
        if (swipeLeftCommand == null) {
        	swipeLeftCommand = "clear conversation";
        	activity.settings.storeValue("SwipeLeft", swipeLeftCommand);
        }

        String swipeRightCommand = activity.settings.getSetting("SwipeRight");
        if (swipeRightCommand == null) {
        	swipeRightCommand = "car mode";
        	activity.settings.storeValue("SwipeRight", swipeRightCommand);
        }


        // For example, a start at x=400 and an end at x=100 is a 300 px leftward move. The
        // velocity is compared by size, so either sign passes.
        if(e1.getX() - e2.getX() > activity.swipeMinDistance && Math.abs(velocityX) > activity.swipeMinVelocity) {

            // user swiped right to left

            int position = activity.listView.pointToPosition((int)e1.getX(), (int)e1.getY());

            // position comes from where the swipe started and is -1 (INVALID_POSITION) when it
            // began outside any row. When the activity handles the swipe itself, the fling is left
            // unconsumed.
            if (activity.onSwipeGesture(position, "LEFT")) {
                return false;
            }

            // perform the command on a background thread

            if (!swipeLeftCommand.equals("") && !swipeLeftCommand.equals("ignore")) {

                // Reached only when the command is neither empty nor "ignore". Those two values
                // leave the fling unconsumed.
                final String command = swipeLeftCommand;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ArrayList commands = new ArrayList();
                        // The command is lowercased, so the stored setting may use any case.
                        commands.add(command.toLowerCase());

                        // executeCommands is called on this new thread, not the UI thread. Every
                        // swipe starts a fresh thread.
                        activity.executeCommands(commands, 0);
                    }
                });

                thread.start();
                return true;
            }


        } else if (e2.getX() - e1.getX() > activity.swipeMinDistance && Math.abs(velocityX) > activity.swipeMinVelocity) {

            // user swiped left to right

            int position = activity.listView.pointToPosition((int)e1.getX(), (int)e1.getY());

            // Same handling as the left swipe, with the right command.
            if (activity.onSwipeGesture(position, "RIGHT")) {
                return false;
            }

            // perform the command on a background thread

            if (!swipeRightCommand.equals("") && !swipeRightCommand.equals("ignore")) {

                final String command = swipeRightCommand;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ArrayList commands = new ArrayList();
                        commands.add(command.toLowerCase());

                        activity.executeCommands(commands, 0);
                    }
                });

                thread.start();
                return true;
            }

        }


        return false;
    }

    /** handle to the activity creating this listener */
    final ActivityMain activity;
}
