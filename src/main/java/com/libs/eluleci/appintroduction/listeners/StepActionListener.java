/*
 * Callbacks a caller gets around one guide step's message.
 */
package com.libs.eluleci.appintroduction.listeners;

/**
 * Told when a guide step's message is about to show, and when it has been shown and dismissed.
 */
public interface StepActionListener {
    void beforeMessageShown();

    void afterMessageShown();
}
