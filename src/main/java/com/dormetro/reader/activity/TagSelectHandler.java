/*
 * Recounts the chosen tags over the whole of activity.tags on every change, so the button state
 * follows the list rather than the last tap.
 */
package com.dormetro.reader.activity;

import com.dormetro.reader.bean.Tag;

/**
 * Told when a tag of RecommendActivity's grid is chosen or unchosen: the subscribe button is
 * enabled while at least one tag is chosen, and the screen notes the change.
 */
class TagSelectHandler implements SubTypeListActivity.OnSubscribeChoiceChangeCallback {
    private final RecommendActivity activity;

    TagSelectHandler(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribeChoiceChange() {
        int choiceCount = 0;
        for (Tag tag : activity.tags) {
            if (tag.isChoice()) {
                choiceCount++;
            }
        }
        if (choiceCount > 0) {
            activity.showSubscribeState();
        } else {
            activity.showUnsubscribeState();
        }
        // dirty is set on every change, even one that brings the count back to zero.
        activity.dirty = true;
    }
}
