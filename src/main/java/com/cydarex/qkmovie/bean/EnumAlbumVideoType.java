/*
 * Album video categories with int codes 0 to 7. A lookup can start from an int or from numeric
 * text.
 */
package com.cydarex.qkmovie.bean;

public enum EnumAlbumVideoType {

    NONE(0),
    TV(1),
    MOVIE(2),
    ANIME(3),
    VARIETY(4),
    CHILD(5),
    GAME(6),
    DOCUMENTARY(7);

    private final int value;

    EnumAlbumVideoType(int value) {
        this.value = value;
    }

    /**
     * An unmatched code such as 8 returns null, not NONE.
     */
    public static EnumAlbumVideoType getByValue(int value) {

        for (EnumAlbumVideoType type : EnumAlbumVideoType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * An empty value is NONE; other non-integer text throws NumberFormatException.
     */
    public static EnumAlbumVideoType getByValue(String value) {
        // "3" parses to 3 and gives ANIME. " 3" throws, because parseInt does not trim, and null
        // throws NullPointerException at isEmpty.
        return getByValue(value.isEmpty() ? 0 : Integer.parseInt(value));
    }

    public int getValue() {
        return value;
    }
}
