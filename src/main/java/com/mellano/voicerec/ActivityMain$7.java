/*
 * Handles a tap on the response list. It finds the first ModeRule in modeRules whose index range
 * covers the tapped item and hands the selection to that rule's handler. If no rule takes the tap,
 * the current query is offered to the active request. Taps are ignored while clickGuard blocks or
 * clicksDisabled is set. When follow-up is enabled, waiting for a follow-up ends and utterance
 * "-1" is reported complete after most dispatches.
 */
package com.mellano.voicerec;

import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;

/**
 * Inner class for item click handling in response list view.
 * Routes item clicks to the appropriate command type handler.
 */
class ActivityMain$7 implements AdapterView.OnItemClickListener {

    final ActivityMain activity;

    ActivityMain$7(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs before the guard checks, so even an ignored tap clears introPending.
        if (ActivityMain.introMode) {
            ActivityMain.introPending = false;
        }
        if (ActivityMain.clickGuard != null && ActivityMain.clickGuard.isBlocking()) {
            return;
        }
        try {
            try {
                if (!ActivityMain.clicksDisabled) {
                    this.activity.stopListening();
                    this.activity.startListeningTimeout();
                    this.activity.setProcessing(false);
                    int itemIndex = position;
                    // Rules are matched against the holder's stored position when the view carries
                    // one. The raw adapter position is still what goes to listItemSelected as a
                    // string.
                    if (view != null && (view.getTag() instanceof ItemViewHolder)) {
                        itemIndex = ((ItemViewHolder) view.getTag()).position;
                    }
                    Iterator listIter = this.activity.modeRules.iterator();
                    while (listIter.hasNext()) {
                        ModeRule entry = (ModeRule) listIter.next();
                        // A rule covers [priority, priority + flags). Example: priority 5 and
                        // flags 3 cover items 5 to 7, and tapping item 6 passes 6 − 5 = 1 as the
                        // offset.
                        if (itemIndex >= entry.priority && itemIndex < entry.priority + entry.flags) {
                            VoiceRecognitionHandler cmdType = entry.commandType;
                            // While a request is active, only setupMode receives list
                            // selections. For any other mode the rule is skipped and the search
                            // continues.
                            if (this.activity.activeRequest == null || (cmdType == this.activity.setupMode && this.activity.activeRequest != null)) {
                                String itemText = entry.pattern;
                                // Command state is cleared before the handler runs, so the handler
                                // starts from a clean state.
                                this.activity.clearCommandState();
                                cmdType.listItemSelected(itemText, Integer.toString(position), itemIndex - entry.priority);
                                // Only a setupMode selection ends follow-up waiting here; other
                                // handlers return without reporting the utterance.
                                if (cmdType == this.activity.setupMode && ActivityMain.followUpEnabled) {
                                    ActivityMain.awaitingFollowUp = false;
                                    this.activity.onUtteranceCompleted("-1");
                                }
                                return;
                            }
                        }
                    }
                    // In intro mode, command state is cleared before the fallback only once a
                    // first name other than "friend" is set.
                    if (ActivityMain.introMode && !SettingsStore.firstName.equals("friend")) {
                        this.activity.clearCommandState();
                    }
                    // The fallback runs when no rule took the tap. If there is no active request,
                    // or handle returns false, only the follow-up reset happens. If handle returns
                    // true, the listening state is also set to false first.
                    if (this.activity.activeRequest == null || !this.activity.activeRequest.handle(ActivityMain.currentQuery, true)) {
                        if (ActivityMain.followUpEnabled) {
                            ActivityMain.awaitingFollowUp = false;
                            this.activity.onUtteranceCompleted("-1");
                            return;
                        }
                        return;
                    }
                    this.activity.setListeningState(false);
                    if (ActivityMain.followUpEnabled) {
                        ActivityMain.awaitingFollowUp = false;
                        this.activity.onUtteranceCompleted("-1");
                        return;
                    }
                    return;
                }
            } catch (IndexOutOfBoundsException e) {
                if (this.activity.console != null && this.activity.console.isEnabled()) {
                    this.activity.handleException(e);
                }
            }
        } catch (Exception e2) {
            this.activity.handleException(e2);
        }
    }
}
