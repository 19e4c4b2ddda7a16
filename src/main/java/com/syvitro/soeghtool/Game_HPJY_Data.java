/*
 * Builds the gamepad tables and the empty event tables from the shared builders, then builds the
 * keyboard tables from KB_KEYS. The static block runs after those field initializers, because Java
 * runs static initializers in source order. It then overwrites the five stick rows with their
 * positions and functions.
 */
package com.syvitro.soeghtool;

/**
 * Preset for the game at Transfer_Con.defPackageName[0]: gamepad layouts for the M series (device
 * index 17) and the N series, a keyboard layout, and empty event tables. The keyboard preset is
 * also the fallback for every game other than defPackageName[1]. Its W, S, A, D rows carry the
 * stick functions 0x20..0x23 and row 0x82 function 0x24, the same rows setDefaultGameData_KB
 * puts in kbTbl (0x1A, 0x16, 0x04, 0x07, 0x82). Table formats are described in Game_EMPTY_Data.
 */
public class Game_HPJY_Data {

    /** Keys with a tap position: Q, E, R, F, Space, 1, 2, 3, 4 (HID usage codes). */
    static final int[] KB_KEYS = {0x14, 0x08, 0x15, 0x09, 0x2c, 0x1e, 0x1f, 0x20, 0x21};
    /** Rows of the keyboard stick, in kbTbl order: W (up), S (down), A (left), D (right), 0x82. */
    static final int[] KB_STICK_ROWS = {0x1a, 0x16, 0x04, 0x07, 0x82};

    public static int[] tCOORDINATE_HPJY_GP_M = Game_EMPTY_Data.gpGridCoordinate();
    public static int[] tCOORDINATE_HPJY_GP_N = Game_EMPTY_Data.gpGridCoordinate();
    public static int[][] tATTRIBUTE_HPJY_GP_M = Game_EMPTY_Data.gpAttribute();
    public static int[][] tATTRIBUTE_HPJY_GP_N = Game_EMPTY_Data.gpAttribute();
    public static int[] tMACRO_HPJY_GP = Game_EMPTY_Data.gpEvent();

    public static int[] tCOORDINATE_HPJY_KB = Game_EMPTY_Data.kbCoordinate(KB_KEYS);
    public static int[][] tATTRIBUTE_HPJY_KB = Game_EMPTY_Data.kbAttribute(KB_KEYS);
    public static int[] tMACRO_HPJY_KB = Game_EMPTY_Data.kbEvent();

    static {
        // Keyboard stick in the lower left: centre at x 1/5, y 3/4 of the screen, and each
        // direction key a tenth of the screen away from it in its own direction.
        int cy = Game_EMPTY_Data.scale(3, 4);
        int cx = Game_EMPTY_Data.scale(1, 5);
        int dy = Game_EMPTY_Data.scale(1, 10);
        int dx = Game_EMPTY_Data.scale(1, 10);
        // The rows of pos follow KB_STICK_ROWS, so index i gets function 0x20 + i. With cy 24575,
        // cx 6553 and a step of 3276, W sits at (21299, 6553), D at (24575, 9829) and 0x82 at the
        // centre.
        int[][] pos = {{cy - dy, cx}, {cy + dy, cx}, {cy, cx - dx}, {cy, cx + dx}, {cy, cx}};
        for (int i = 0; i < KB_STICK_ROWS.length; i++) {
            int row = KB_STICK_ROWS[i];
            tCOORDINATE_HPJY_KB[row * 2] = pos[i][0];        //y
            tCOORDINATE_HPJY_KB[row * 2 + 1] = pos[i][1];    //x
            // A stick row also listed in KB_KEYS would lose its tap position and plain-tap code
            // here.
            tATTRIBUTE_HPJY_KB[row][0] = 0x20 + i;
            tATTRIBUTE_HPJY_KB[row][1] = 0xffff;
            tATTRIBUTE_HPJY_KB[row][2] = 0xffff;
        }
    }
}
