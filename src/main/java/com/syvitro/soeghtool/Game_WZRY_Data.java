/*
 * Builds the grid gamepad tables, the empty event tables and a keyboard of nine plain taps. Q
 * through 3 sit across the row a quarter of the way down, and 4 sits alone at half height, x 3640.
 */
package com.syvitro.soeghtool;

/**
 * Preset for the game at Transfer_Con.defPackageName[1]: gamepad layouts for the M series (device
 * index 17) and the N series, a keyboard layout, and empty event tables. The keyboard preset has
 * no keyboard stick, matching the 0xFF kbTbl that setDefaultGameData_KB sets for it. Table formats
 * are described in Game_EMPTY_Data.
 */
public class Game_WZRY_Data {

    /** Keys with a tap position: Q, E, R, F, Space, 1, 2, 3, 4 (HID usage codes). */
    static final int[] KB_KEYS = {0x14, 0x08, 0x15, 0x09, 0x2c, 0x1e, 0x1f, 0x20, 0x21};

    public static int[] tCOORDINATE_WZRY_GP_M = Game_EMPTY_Data.gpGridCoordinate();
    public static int[] tCOORDINATE_WZRY_GP_N = Game_EMPTY_Data.gpGridCoordinate();
    public static int[][] tATTRIBUTE_WZRY_GP_M = Game_EMPTY_Data.gpAttribute();
    public static int[][] tATTRIBUTE_WZRY_GP_N = Game_EMPTY_Data.gpAttribute();
    public static int[] tMACRO_WZRY_GP = Game_EMPTY_Data.gpEvent();

    /**
     * With no static block here, no keyboard row carries a function in 0x20..0x24.
     */
    public static int[] tCOORDINATE_WZRY_KB = Game_EMPTY_Data.kbCoordinate(KB_KEYS);
    public static int[][] tATTRIBUTE_WZRY_KB = Game_EMPTY_Data.kbAttribute(KB_KEYS);
    public static int[] tMACRO_WZRY_KB = Game_EMPTY_Data.kbEvent();
}
