package com.fun.xm;

/**
 * Stand-in for the video SDK's definition (not served): its value and the name shown for it.
 */
public class Definition {
    public int mDefinition;
    private final String text;

    public Definition(int definition) {
        this(definition, null);
    }

    public Definition(int definition, String text) {
        this.mDefinition = definition;
        this.text = text;
    }

    public String getDefinitionText() {
        return text;
    }

    @Override
    public String toString() {
        return mDefinition + " " + text;
    }
}
