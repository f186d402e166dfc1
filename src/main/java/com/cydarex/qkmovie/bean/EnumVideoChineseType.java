/*
 * Maps codes 0 to 2 to display strings, using each constant's own name as the text.
 */
package com.cydarex.qkmovie.bean;

public enum EnumVideoChineseType {

    NONE(0),
    风行(1),
    M1905(2);

    private final int value;

    EnumVideoChineseType(int value) {
        this.value = value;
    }

    public static String getByValue(int value) {

        for (EnumVideoChineseType type : EnumVideoChineseType.values()) {
            if (type.getValue() == value) {
                // The constant's name becomes the result, so 2 gives "M1905".
                return String.valueOf(type);
            }
        }
        return null;
    }

    /**
     * The default is used only for codes with no constant, such as 9. Code 0 still returns "NONE".
     */
    public static String getString(int value, String defaultString) {
        String result = getByValue(value);
        return result != null ? result : defaultString;
    }

    public int getValue() {
        return value;
    }

}
