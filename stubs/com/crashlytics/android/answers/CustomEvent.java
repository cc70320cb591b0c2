// Stand-in for an Answers custom event (see Answers in this folder).
package com.crashlytics.android.answers;

public class CustomEvent {
    /**
     * Name and attributes are dropped.
     */
    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
