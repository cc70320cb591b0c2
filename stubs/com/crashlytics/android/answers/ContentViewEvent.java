// Stand-in for an Answers content-view event (see Answers in this folder).
package com.crashlytics.android.answers;

public class ContentViewEvent {
    /**
     * Every putter drops its value and returns this event.
     */
    public ContentViewEvent putContentName(String name) {
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
