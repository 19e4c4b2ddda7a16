/*
 * Fills tButtonName once at class load; the other tables are fixed literals or zero-filled arrays
 * that GlobalVar reads.
 */
package com.syvitro.soeghtool;

/**
 * Shared constants: button names, the package names of the games with a built-in preset, and the
 * extra USB vendor and product IDs that GlobalVar.enumDevice accepts.
 */
public class Transfer_Con {

    /**
     * Button names, indexed by button number or by event key code (& 0x3F, so 64 entries).
     * GlobalVar.InitDeviceButtonIndex rewrites entries 0-19 for the connected device. The initial
     * names are the GM layout that matches GlobalVar's initial button indices (20 buttons, sticks
     * at 18 and 19). Codes 0x20-0x2F and 0x30-0x3F are buttons of the L1 and R1 combo sets (bit
     * 0x10 picks R1, the low four bits the button), named from the initial names.
     */
    public static String[] tButtonName = new String[64];

    /**
     * Package names matched by substring against the current game. GlobalVar pairs them with the
     * presets: 0 Game_HPJY_Data (also the assets folder "hpjy" in ButtonSettingService), 1
     * Game_WZRY_Data, 3 Game_QQFC_Data, 4 Game_HYXD_Data, 5 Game_MRZH_Data, 6 Game_GRSM_Data,
     * 7 Game_WPZZ_Data, 8 Game_SPR_Data, 9 Game_CYHX_Data, 10 Game_JL_Data. Nothing reads entry 2.
     * No entry may be empty or contained in another game's package name, since contains() would
     * then pick the wrong preset.
     */
    public static String[] defPackageName = {
            "com.tencent.tmgp.pubgmhd",       //0 HPJY
            "com.tencent.tmgp.sgame",         //1 WZRY
            "com.example.game2",              //2 no preset
            "com.tencent.tmgp.speedmobile",   //3 QQFC
            "com.netease.hyxd",               //4 HYXD
            "com.netease.mrzh",               //5 MRZH
            "com.example.grsm",               //6 GRSM
            "com.example.wpzz",               //7 WPZZ
            "com.example.spr",                //8 SPR
            "com.tencent.tmgp.cf",            //9 CYHX
            "com.example.jl"                  //10 JL
    };

    /**
     * Further adapter vendor IDs (10 entries) and product IDs (30 entries). enumDevice accepts any
     * pair of the two tables for a vendor other than 0x0451 and 0x045E. No further adapters are
     * known, so every entry is 0, which no real device reports.
     */
    public static int[] u16VIDTable = new int[10];
    public static int[] u16PIDTable = new int[30];

    static {
        // Twenty names, where position i names button i of the GM layout.
        String[] names = {"B", "A", "Y", "X", "UP", "DOWN", "LEFT", "RIGHT",
                "L1", "R1", "L2", "R2", "SELECT", "CLEAR", "START", "TURBO",
                "L3", "R3", "L-S", "R-S"};
        for (int i = 0; i < 0x20; i++) {
            // Indices 20-31 have no name in the list and get K plus the index, e.g. 20 becomes
            // K20; indices 32-63 are filled by the next loop.
            tButtonName[i] = (i < names.length) ? names[i] : ("K" + i);
        }
        for (int i = 0; i < 0x10; i++) {
            // Only the first 16 names take part, e.g. 0x2B is 0x20 + 11 and becomes L1+R2. These
            // strings are built once here, so any later change to entries 0-15 leaves them as they
            // were.
            tButtonName[0x20 + i] = "L1+" + tButtonName[i];
            tButtonName[0x30 + i] = "R1+" + tButtonName[i];
        }
    }
}
