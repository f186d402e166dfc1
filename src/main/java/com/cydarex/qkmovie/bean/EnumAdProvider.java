/*
 * Ad providers, each tied to a short string code. getByValue maps a code back to its constant.
 */
package com.cydarex.qkmovie.bean;

public enum EnumAdProvider {

    GDT("gdt"),CSJ("csj");//广告提供商，gdt表示广点通；csj表示穿山甲

    private final String value;

    EnumAdProvider(String value) {
        this.value = value;
    }

    /**
     * The match is exact and case-sensitive. An unknown code gives null, and so does null input,
     * without throwing.
     */
    public static EnumAdProvider getByValue(String value) {
        for (EnumAdProvider provider : EnumAdProvider.values()) {
            if (provider.getValue().equals(value)) {
                return provider;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
