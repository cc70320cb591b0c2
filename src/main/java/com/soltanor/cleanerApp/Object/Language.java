/*
 * The name and code are final, and only the chosen flag changes; it starts false, so a list shows
 * no choice until one entry is set.
 */
package com.soltanor.cleanerApp.Object;

/**
 * A language of the picker: the name shown, its locale code and whether it is the chosen one.
 */
public class Language {
    private final String languageName;
    private final String langCode;
    private boolean chosen;

    public Language(String languageName, String langCode) {
        this.languageName = languageName;
        this.langCode = langCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLangCode() {
        return langCode;
    }

    public boolean getChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
