/*
 * Builds a table from each ManuEnum constant's ordinal to a small group number, which
 * OaidMgr.isSupported switches on. The table has one slot per enum constant. Any constant not
 * assigned below, such as UNSUPPORT, keeps 0 and falls to the switch's default branch. Each
 * assignment has its own try, so a constant missing at run time raises NoSuchFieldError for that
 * entry only and the others are still filled.
 */
package com.obrilor.toolkits.android.tksdk.common.oaid;

public class MobileGroup {
    /**
     * Readers index this with ManuEnum.ordinal(), so its length must stay equal to
     * ManuEnum.values().length or lookups can go out of bounds.
     */
    public static final int[] szMobiles = new int[ManuEnum.values().length];

    static {
        try {
            szMobiles[ManuEnum.XIAOMI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.BLACKSHARK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.VIVO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The numbers are used only as switch labels: OaidMgr handles groups 1 through 6 and
            // treats 7 through 15 the same as 0.
            szMobiles[ManuEnum.Wolf.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.OPPO.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.ONEPLUS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.MOTO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.LENOVO.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.ASUS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.SAMSUNG.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.MEIZU.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.NUBIA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.ZTE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.FREEMEOS.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            szMobiles[ManuEnum.SSUIOS.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
    }
}
