/*
 * Ad load states, each with an int code. getByValue turns a code back into its state by a linear
 * search and returns null for any code outside 0 to 5.
 */
package com.cydarex.qkmovie.bean;

public enum EnumAdState {
    NONE(0), //准备状态
    Loading(1), //正在加载
    Loaded(2), //加载完成
    Showed(3), //广告已显示
    Close(4), //广告关闭
    Error(5); //加载错误

    private final int value;

    EnumAdState(int value) {
        this.value = value;
    }

    public static EnumAdState getByValue(int value) {
        for (EnumAdState state : EnumAdState.values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
