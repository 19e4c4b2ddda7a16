/*
 * Builds every gamepad and keyboard table as a new array on each call, so each preset field owns
 * its storage and an edit to one table never reaches another. Positions come from scale, which
 * maps a fraction of the screen into 0..0x7FFF. The gamepad grid builder places buttons at fixed
 * fractions. The keyboard builders mark only the rows they are given and leave every other row in
 * its unused form.
 */
package com.syvitro.soeghtool;

/**
 * Empty gamepad preset, used by GlobalVar.setDefaultGameData_GP for any game without a preset of
 * its own: every button position is unset (0x7FFF, 0x7FFF) and every attribute row is zero
 * (normal single press). It also holds the small builders the other Game_*_Data presets use.
 *
 * Table formats, as GlobalVar and the device use them:
 * - Gamepad coordinates: (y, x) pairs scaled to 0..0x7FFF over the landscape screen, one pair per
 *   button, 0x7FFF, 0x7FFF for an unplaced button. GlobalVar copies 2 * getDeviceMaxButton()
 *   values, and the button count is at most 20, so these tables hold 40 values.
 * - Gamepad attributes: one row of 3 columns per button (column 0 function code, column 1 event
 *   table offset, column 2 event length). GlobalVar copies getDeviceMaxButton() rows, so 20 rows.
 * - Gamepad event table: 250 bytes on the device.
 * - Keyboard coordinates: 320 values, (y, x) pairs for 160 rows, 0x8000 for an unused row.
 * - Keyboard attributes: 160 rows of 3, a row index being the key's HID usage code for rows 0-127.
 *   An unused row is 0xFF, 0xFFFF, 0xFFFF and a plain tap is 0, 0xFFFF, 0xFFFF. Function codes
 *   0x20..0x24 mark the rows kbTbl points at (0x20..0x23 up, down, left, right).
 * - Keyboard event table: 1024 entries.
 */
public class Game_EMPTY_Data {

    static final int GP_BUTTON_NUM = 20;
    static final int GP_UNSET = 0x7fff;
    static final int GP_EVENT_LEN = 250;
    static final int KB_ROW_NUM = 160;
    static final int KB_UNSET = 0x8000;
    static final int KB_EVENT_LEN = 1024;
    /**
     * Full-scale coordinate; scale(n, n) returns exactly this value.
     */
    static final int COOR_MAX = 0x7fff;

    public static int[] tCOORDINATE_EMPTY_GP_M = gpUnsetCoordinate();
    public static int[] tCOORDINATE_EMPTY_GP_N = gpUnsetCoordinate();
    public static int[][] tATTRIBUTE_EMPTY_GP_M = gpAttribute();
    public static int[][] tATTRIBUTE_EMPTY_GP_N = gpAttribute();

    /**
     * Scales num / den of the 0..0x7FFF range, e.g. scale(1, 2) = 16383.
     */
    static int scale(int num, int den) {
        // The product is taken in long because 0x7FFF * num overflows int once num passes 65538.
        // The division truncates, e.g. scale(1, 9) = 32767 / 9 = 3640.
        return (int) ((long) COOR_MAX * num / den);
    }

    /**
     * 20 unplaced buttons.
     */
    static int[] gpUnsetCoordinate() {
        int[] tbl = new int[GP_BUTTON_NUM * 2];
        for (int i = 0; i < tbl.length; i++) {
            tbl[i] = GP_UNSET;
        }
        return tbl;
    }

    /**
     * Plain gamepad layout: buttons 0-15 on two rows of eight across the upper half of the screen,
     * and the sticks on the lower row, left at a quarter of the width and right at three
     * quarters. Indices 16 and 18 share the left stick position and 17 and 19 the right one, so the
     * table fits both button layouts (GM: 16/17 stick buttons, 18/19 sticks; HN and MP1: 16/17
     * sticks with 18 buttons in all).
     */
    static int[] gpGridCoordinate() {
        int[] tbl = new int[GP_BUTTON_NUM * 2];
        for (int i = 0; i < 16; i++) {
            // Each button sits i / 8 + 1 quarters down and i % 8 + 1 ninths across, so no button
            // touches an edge. Button 9 lands at y scale(2, 4) = 16383, x scale(2, 9) = 7281.
            tbl[i * 2] = scale(i / 8 + 1, 4);          //y
            tbl[i * 2 + 1] = scale(i % 8 + 1, 9);      //x
        }
        for (int i = 16; i < GP_BUTTON_NUM; i++) {
            tbl[i * 2] = scale(3, 4);                  //y
            // Even indices 16 and 18 get x scale(1, 4) = 8191 and odd 17 and 19 get x scale(3, 4)
            // = 24575, all at y 24575.
            tbl[i * 2 + 1] = (i % 2 == 0) ? scale(1, 4) : scale(3, 4);   //x: left or right stick
        }
        return tbl;
    }

    /**
     * 20 rows of zero: normal single press, no event.
     */
    static int[][] gpAttribute() {
        // Java zero-fills the new rows, which is already the normal-press value, so no loop is
        // needed.
        return new int[GP_BUTTON_NUM][3];
    }

    /**
     * Empty gamepad event table.
     */
    static int[] gpEvent() {
        return new int[GP_EVENT_LEN];
    }

    /**
     * Empty keyboard event table.
     */
    static int[] kbEvent() {
        return new int[KB_EVENT_LEN];
    }

    /**
     * Keyboard coordinates: the rows listed in keys get a position on a grid of rows of eight over
     * the upper half of the screen, in list order, and every other row is unused.
     */
    static int[] kbCoordinate(int[] keys) {
        int[] tbl = new int[KB_ROW_NUM * 2];
        for (int i = 0; i < tbl.length; i++) {
            tbl[i] = KB_UNSET;
        }
        for (int i = 0; i < keys.length; i++) {
            // keys[i] is a row index, so a value of 160 or more throws
            // ArrayIndexOutOfBoundsException, and a duplicate key keeps the later position. Keys
            // 25 to 32 get the row factor 4/4, which is 0x7FFF, and from the 33rd key y goes past
            // 0x7FFF.
            tbl[keys[i] * 2] = scale(i / 8 + 1, 4);        //y
            tbl[keys[i] * 2 + 1] = scale(i % 8 + 1, 9);    //x
        }
        return tbl;
    }

    /**
     * Keyboard attributes: the rows listed in keys are plain taps and every other row is unused.
     */
    static int[][] kbAttribute(int[] keys) {
        int[][] tbl = new int[KB_ROW_NUM][3];
        for (int i = 0; i < KB_ROW_NUM; i++) {
            tbl[i][0] = 0xff;
            tbl[i][1] = 0xffff;
            tbl[i][2] = 0xffff;
        }
        for (int i = 0; i < keys.length; i++) {
            // Only column 0 changes, so columns 1 and 2 keep 0xFFFF, which with function 0 is the
            // plain-tap form.
            tbl[keys[i]][0] = 0;
        }
        return tbl;
    }
}
