/*
 * Video categories whose constant names are the Chinese display labels themselves, with codes 0 to
 * 7. The string helpers turn a code into that label.
 */
package com.cydarex.qkmovie.bean;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;

public enum EnumVideoType {

    无(0),
    电视剧(1),
    电影(2),
    动漫(3),
    综艺(4),
    儿童(5),
    游戏(6),
    纪录片(7);

    private final int value;

    EnumVideoType(int value) {
        this.value = value;
    }

    public static EnumVideoType getByValue(int value) {

        for (EnumVideoType type : EnumVideoType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static String getString(int value) {
        // An unknown code makes getByValue return null, which String.valueOf turns into the text
        // "null". For example, 9 gives "null".
        return String.valueOf(getByValue(value));
    }

    public static String getString(@NonNull String value,@NonNull String defaultString) {
        // Blank or whitespace-only text returns the default. Any other text must be a plain
        // integer, or parseInt throws NumberFormatException, as with "2a".
        if (StringUtils.isSpace(value)) {
            return defaultString;
        } else {
            return getString(Integer.parseInt(value));
        }
    }

    public int getValue() {
        return value;
    }
}
