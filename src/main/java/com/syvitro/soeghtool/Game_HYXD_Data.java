/*
 * Builds four tables at class load through Game_EMPTY_Data: the grid layout and the zero rows,
 * separately for the M and the N series.
 */
package com.syvitro.soeghtool;

/**
 * Gamepad preset for the game at Transfer_Con.defPackageName[4]: plain layouts for the M series
 * (device index 17) and the N series, with every attribute row zero (normal single press).
 * GlobalVar copies no event table for this game. Table formats are described in Game_EMPTY_Data.
 */
public class Game_HYXD_Data {

    /**
     * A new array comes from each call, so none of these tables shares storage with another, here
     * or in other presets.
     */
    public static int[] tCOORDINATE_HYXD_GP_M = Game_EMPTY_Data.gpGridCoordinate();
    public static int[] tCOORDINATE_HYXD_GP_N = Game_EMPTY_Data.gpGridCoordinate();
    public static int[][] tATTRIBUTE_HYXD_GP_M = Game_EMPTY_Data.gpAttribute();
    public static int[][] tATTRIBUTE_HYXD_GP_N = Game_EMPTY_Data.gpAttribute();
}
