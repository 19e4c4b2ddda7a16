/*
 * Keeps process-wide app state and talks to a USB HID-class input device through a fixed 64-byte
 * bulk-transfer protocol, while saving per-game mapping tables in SharedPreferences and on
 * external storage. connectDevice runs enumDevice, findInterface, openDevice and assignEndpoint in
 * that order; enumDevice sets bIsTransferMode and assignEndpoint sets bIsUsbConnect. The device
 * commands named get_..., tran... and Check_Connect, other than get_Version_test, return early
 * unless both flags are true. Each of those commands builds a header in the shared DataBuf
 * (command byte, 0x0e, two little-endian ints, a constant, then a byte-sum checksum of the first
 * 14 bytes), sends it on epOut and reads the reply into the same buffer. The bulk table methods
 * stream coorTbl, attrTbl and attrEvTbl in chunks with up to five tries per chunk. The capability
 * getters combine getDeviceIndex with the firmware version that get_Version parses.
 */
package com.syvitro.soeghtool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All fields are plain unsynchronized state on the Application object. Every device command reuses
 * the one DataBuf for both request and reply, so two commands running at once on different threads
 * would overwrite each other's bytes; callers have to run them one at a time.
 */
public class GlobalVar extends Application {
    /**
     * Defaults until setScreenWidth or setScreenHeight is called; this class only stores these
     * values and never reads them itself.
     */
    private int mScreenWidth = 1080;
    private int mScreenHeight = 1920;

    private int mCurPhone;   //current phone
    private int mCurGame;   //current game

    private boolean bFloatMode;
    private boolean bIsWaitForUpdate;


    //Device
    private final int INTERFACE_CLASS = 0x03;
    private final int INTERFACE_SUBCLASS = 0x00;
    private final int INTERFACE_PROTOCOL = 0x00;
    /**
     * Timeouts in milliseconds for UsbDeviceConnection.bulkTransfer. Each command may wait up to
     * 20 s on the send and again on the reply, so a silent device can block the caller for about
     * 40 s per command.
     */
    private final int USBCMD_TIMEOUT = 20000;
    private final int USBCMD_TIMEOUT_LONG = 100000;
    /**
     * Raw device name from setDeviceName. getDeviceIndex, getDeviceName and InitDeviceButtonIndex
     * classify the device only by substrings of it, so it has to be set before they give anything
     * but their fallbacks.
     */
    String strDeviceName;
    /**
     * Code of the previously connected device in the getDeviceIndex numbering. getIsDeviceSameType
     * and the getIsLastConDevice methods compare against it, and a value of 33 suppresses the
     * no-permission toast in openDevice.
     */
    private int mLastConnectDeviceIndex = 0;

    //Coordinate table
    private int[] ptTbl = {0x7fff, 0x7fff, 0x733d, 0x49ee, 0x73a3, 0x3568, 0x592f, 0x76b8, 0x04cf,
            0x7897, 0x0167, 0x79e7, 0x2f19, 0x12ed, 0x2f4c, 0x1c7c,
            0x4289, 0x76b8, 0x7571, 0x6a59, 0x77d9, 0x615b, 0x5fff, 0x6b49,
            0x77d9, 0x534c, 0x21ab, 0x6999, 0x77d9, 0x2baa, 0x74d7, 0x0bfe,
            0x5fcc, 0x191c, 0x2de5, 0x471e, 0x5fcc, 0x191c,
            0x2de5, 0x471e};
    /**
     * Working coordinate table, 320 ints allocated in onCreate. The keyboard transfers move all
     * 320 entries. The gamepad layout uses five blocks of 2×getDeviceMaxButton() entries (the main
     * table, then four combo tables), e.g. 200 entries when the maximum is 20. Values are 16-bit
     * and go out low byte first.
     */
    int[] coorTbl;
    /**
     * Four combo rows, each sized 2×TI_BUTTON_MAX at onCreate time. setComboPtTbl swaps in the
     * caller's array reference for a row, and getComboPTTable hands out the live row, so edits
     * through it change this table directly.
     */
    int[][] combo_ptTbl;
    /**
     * Five attribute-row indices, filled with defaults in setDefaultGameData_KB or by the scan at
     * the end of loadGameData_KB.
     */
    byte[] kbTbl;
    /**
     * 100 name slots of 20 chars. onCreate fills only the first five, so reading any other slot
     * before setUserGameName gives a string of 20 NUL characters.
     */
    char cUserEditGame[][];

    /**
     * 160 rows of three ints. The keyboard path sends the low byte of column 0 and both bytes of
     * columns 1 and 2 as five separate byte planes. The gamepad path sends only the low byte of
     * each column for the first getDeviceMaxButton() rows.
     */
    int[][] attrTbl; //属性表
    /**
     * 1024 ints treated as bytes, since only the low 8 bits of each are sent. The keyboard path
     * transfers all 1024 entries, the gamepad path only the first 250.
     */
    int[] attrEvTbl;//键盘事件表


    /**
     * These button-layout indices are mutable statics: InitDeviceButtonIndex rewrites them for the
     * detected device, and every reader shares them. The initial values equal the layout of that
     * method's first branch (stick buttons 16 and 17, rockers 18 and 19, maximum 20).
     */
    public static int  TI_BUTTON_MAX = 20;
    public static int  TI_LEFT_ROCKER = 18;
    public static int  TI_RIGHT_ROCKER = 19;
    public static int  TI_LEFT_ROCKER_BUTTON = 16;
    public static int TI_RIGHT_ROCKER_BUTTON = 17;
    public static int DEVICE_REPORT_MAX_WIDTH = 0x7fff;
    public static int DEVICE_REPORT_MAX_HEIGHT = 0x7fff;

    private int mGameListTotalNum;
    private int mGameGpTotalNum;
    private int mGameDefExist;
    private int mGameListTotalNumKB;
    private int mGameGpTotalNumKB;
    private int mGameDefExistKB;
    private int mUserGameNum;
    private int mUserGameNumKB;



    private String[] packageName;
    private String[] packageNameKB;
    private String[] strUserGameNameKB;
    /**
     * One byte per game slot (111 slots) and one bit per phone: bit p of entry g says a coordinate
     * table was saved for phone p and game g. Phones 0 to 7 fit.
     */
    private byte u8IsPtExist[];

    String strFwVer;
    String strBuildDate;

    /**
     * Set when endpoints are assigned, or through setbIsUsbConnect. While it is false,
     * getDeviceIndex and getDeviceName report no device, whatever strDeviceName holds.
     */
    private boolean bIsUsbConnect = false;
    /**
     * Set by enumDevice: false for the update-mode product id, true for the recognised normal
     * ones. The get_, tran and Check_Connect commands refuse to run while it is false.
     */
    private boolean bIsTransferMode= false;
    private boolean bResendFlag;
    private boolean bForceS2Enable = false;
    boolean bIsPortraitGame = false;
    boolean bIsAutoSwitchToHDMI = true;
    boolean bIsManualSetToHDMI = false;
    boolean bIsForceViewOut = false;
    boolean bIsVirtualMouse = true;
    private boolean bIsAddToList = false;
    private boolean bIsSocketRecvServiceRunning = false;
    private boolean bIsLogOn = false;
    private boolean bIsSimulateMode = false;
    private boolean bIsPC360Mode = false;
    private boolean bIsInjectMode = true;
    private boolean bIsGameServiceRunning = false;
    private boolean bIsSettingServiceRunning = false;
    private boolean bIsFloatServiceRunning = false;
    private boolean bIsAudioOut = false;

    int[] localSetting_KB;
    int[] localSetting_GP;

    int menuOnPos_x = 0;
    int menuOnPos_y = 0;

    UsbManager myUsbManager;
    UsbDevice myUsbDevice;
    UsbInterface myInterface;
    UsbEndpoint epIn;
    UsbEndpoint epOut;
    UsbDeviceConnection DeviceConnection;


    String curPkgName = "";
    String curLabelName = "";

    /**
     * The single 64-byte buffer shared by every bulk transfer. The request header and payload are
     * built here and the reply overwrites them, so its contents are valid only until the next
     * command.
     */
    byte DataBuf [];
    /**
     * Sequence number for the WriteData/ReadData framing. It starts at 0x12 and advances by 2
     * after each successful WriteData, and ReadData expects the reply to carry it minus one.
     */
    private int m_uCmdIndex=0x12;
    private int m_usCheckSum=0x0;

    /**
     * Firmware version as packed by getVerData; the text "1.1.0" gives 0x01000100, the starting
     * value. The capability getters compare against it, so get_Version has to run after a new
     * device connects for them to be accurate.
     */
    private int m_u32CodeVer=0x01000100;

    public static final int VIVO_FILLET = 0x08;
    /**
     * Feature id passed to isFeatureSupport by the reflective notch probe further down.
     */
    public static final int VIVO_NOTCH = 0x20;

    private final String TAG = "SOEGV";

    /**
     * Folder under the external storage root used by writeFile, getFileList and readFile; a file's
     * full path is the root, this folder, "/" and the file name.
     */
    private final String LOCAL_PATH = "/SOEGHTool";

    /**
     * Packed version threshold; getVerData turns the text "1.1.13" into exactly 0x0100010d.
     */
    final int SUPPORT_MENU_KEY_VER = 0x0100010d;

    // setting variable
    /**Position table view size.*/
    int mPt_Tbl_View_Size = 10;

    /**Position table view alpha.*/
    int mPt_Tbl_View_Alpha = 10;

    /**float icon size.*/
    int mFloatLogoSize = 10;

    /**Normal icon size.*/
    int mNormalIconSize = 10;

    /**Normal icon alpha.*/
    int mNormalIconAlpha = 10;


    /**manual set to hdmi width*/
    int mManualSetHDMIWidth = 1920;

    /**manual set to hdmi Height.*/
    int mManualSetHDMIHeight = 1080;


    /**rocker range.*/
    int mRockerMoveRange_KB = 100;

    /**Virtual Mouse Interval.*/
    int mVirtualMouseInterval = 10;

    /**Virtual switch to mouse key.*/
    int mSwitchToMouseKey_kb = 0x129;

    long mAppSize = 0;
    boolean bIsEnterAdvGuide = false;
    boolean bIsEnterGameGuide = false;
    boolean bIsNotchFlag = false;
    boolean bIsAdvSetNeedGuide = true;
    boolean bIsEnterGameNeedGuide = true;
    boolean bIsFloatMenuGuide = true;
    boolean bIsSupportMenuKey = false;
    boolean bIsSupportMenuKeyOnOff = false;
    int mCurLanguageIndex = 0;


    boolean bIsInjectData = false;
    boolean bIsInjectServerRunning = false;

    int aaaRetry = 0;

    /**
     * Allocates every table before other methods index into them. The sizes set the limits callers
     * must stay under: 111 package or game slots, 320 coordinates, 160 attribute rows, 1024 event
     * entries and 100 local settings per device type.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        mCurPhone = 0;
        mCurGame = 0;
        bFloatMode = false;
        bIsWaitForUpdate = false;
        strFwVer = "";
        strBuildDate = "";
        mGameListTotalNum = 0;
        mGameGpTotalNum = 10;
        DataBuf = new byte[64];
        mUserGameNum = 0;
        mGameDefExist = 0;
        mGameListTotalNumKB = 0;
        mGameDefExistKB = 0;
        mGameGpTotalNumKB = 0;
        mUserGameNumKB = 0;
        // packageName, packageNameKB and strUserGameNameKB start full of nulls, so their getters
        // return null for any slot not yet set.
        packageName = new String[111];
        packageNameKB = new String[111];
        strUserGameNameKB = new String[111];
        u8IsPtExist = new byte[111];
        cUserEditGame = new char[100][20];
        strDeviceName = "";
        coorTbl = new int[320] ;
        attrTbl = new int[160][3]; //属性表
        attrEvTbl = new int[1024];
        localSetting_KB = new int[100];
        localSetting_GP = new int[100];
        kbTbl= new byte[5];


        // mCurLanguageIndex still holds its initial 0 when this runs, so the English names "User
        // Game1" to "User Game5" are the ones built. A later setCurLanguageIndex does not rebuild
        // them.
        for(int i = 0; i<5; i++) {
            // language index 2: simplified Chinese
            if(mCurLanguageIndex == 2) {
                cUserEditGame[i] = ("自定义游戏" + String.valueOf(i + 1)).toCharArray();
            }else{
                cUserEditGame[i] = ("User Game" + String.valueOf(i + 1)).toCharArray();
            }
        }


        // Sized with whatever TI_BUTTON_MAX holds now (20 unless InitDeviceButtonIndex has already
        // run), and not resized when the layout changes later.
        combo_ptTbl = new int[4][TI_BUTTON_MAX * 2];



    }

    /**
     * <pre>
     *     setScreenWidth
     *     Set screen width
     * </pre>
     * @param width width
     */
    public void setScreenWidth(int width) {
        this.mScreenWidth = width;
    }

    /**
     * <pre>
     *     getScreenWidth
     *     Get screen width
     * </pre>
     * @return mScreenWidth
     */
    public int getScreenWidth() {
        return this.mScreenWidth;
    }

    /**
     * <pre>
     *     setScreenHeight
     *     Set screen height
     * </pre>
     * @param height height
     */
    public void setScreenHeight(int height) {
        this.mScreenHeight = height;
    }

    /**
     * <pre>
     *     getScreenHeight
     *     Get screen height
     * </pre>
     * @return mScreenHeight
     */
    public int getScreenHeight() {
        return this.mScreenHeight;
    }
    public boolean getIsGameServiceRunning() {
        return bIsGameServiceRunning;
    }

    public void setIsGameServiceRunning(boolean bIsRunning) {
        bIsGameServiceRunning = bIsRunning;
    }

    public boolean getIsSettingServiceRunning() {
        return bIsSettingServiceRunning;
    }

    public void setIsSettingServiceRunning(boolean bIsRunning) {
        bIsSettingServiceRunning = bIsRunning;
    }

    public boolean getIsFloatServiceRunning() {
        return bIsFloatServiceRunning;
    }

    public void setIsFloatServiceRunning(boolean bIsRunning) {
        bIsFloatServiceRunning = bIsRunning;
    }
    public boolean getIsSocketRecvServiceRunning() {
        return bIsSocketRecvServiceRunning;
    }

    /**
     * <pre>
     *     setIsSocketRecvServiceRunning
     *     bIsSocketRecvServiceRunning is socket service status
     * </pre>
     * @param isSocketRecvServiceRunning isSocketRecvServiceRunning
     */
    public void setIsSocketRecvServiceRunning(boolean isSocketRecvServiceRunning) {
        bIsSocketRecvServiceRunning = isSocketRecvServiceRunning;
    }
    /**
     * <pre>
     *     getIsSupportMenuKey
     * </pre>
     * @return bIsSupportMenuKey
     */
    public boolean getIsSupportMenuKey() {
        return bIsSupportMenuKey;
    }

    /**
     * <pre>
     *     setIsSupportMenuKey
     * </pre>
     * @param menuKay bIsSupportMenuKey
     */
    public void setIsSupportMenuKey(boolean menuKay) {
        bIsSupportMenuKey = menuKay;
    }

    /**
     * <pre>
     *     getIsSupportMenuKeyOnOff
     * </pre>
     * @return bIsSupportMenuKeyOnOff
     */
    public boolean getIsSupportMenuKeyOnOff() {
        return bIsSupportMenuKeyOnOff;
    }

    /**
     * <pre>
     *     setIsSupportMenuKeyOnOff
     * </pre>
     * @param menuKay bIsSupportMenuKeyOnOff
     */
    public void setIsSupportMenuKeyOnOff(boolean menuKay) {
        bIsSupportMenuKeyOnOff = menuKay;
    }

    /**
     * <pre>
     *     getIsForceS2Enable
     *     bForceS2Enable is Force S2 is enable
     * </pre>
     * @return bForceS2Enable
     */
    public boolean getIsForceS2Enable() {
        return bForceS2Enable;
    }

    /**
     * <pre>
     *     setIsForceS2Enable
     *     bForceS2Enable is Force S2 is enable
     * </pre>
     * @param forceS2Enable bForceS2Enable
     */
    public void setIsForceS2Enable(boolean forceS2Enable) {
        bForceS2Enable = forceS2Enable;
    }

    public int getCurLanguageIndex() {
        return mCurLanguageIndex;
    }
    /**
     * <pre>
     *     setCurLanguageIndex
     *     mCurLanguageIndex
     * </pre>
     * @param eachIndex mCurLanguageIndex
     */
    public void setCurLanguageIndex(int eachIndex) {
        mCurLanguageIndex = eachIndex;
    }
    /**
     * <pre>
     *     Last connect device index
     *     getLastConnectDeviceIndex
     * </pre>
     * @return mLastConnectDeviceIndex mLastConnectDeviceIndex.
     */
    public int getLastConnectDeviceIndex() {
        return mLastConnectDeviceIndex;
    }

    /**
     * <pre>
     *     Last connect device index
     *     setLastConnectDeviceIndex
     * </pre>
     * @param eachIndex mLastConnectDeviceIndex.
     */
    public void setLastConnectDeviceIndex(int eachIndex) {
        mLastConnectDeviceIndex = eachIndex;
    }

    /**
     * <pre>
     *     getIsDeviceSameType
     *     GamePad: 1, 17, 2.
     *     KB: 33, 49, 50, 65, 66.
     * </pre>
     * @return true if the current device and the last connected device are of the same type
     */
    public boolean getIsDeviceSameType() {
        // The gamepad group here is 1, 17 and 2, and the keyboard group is 33, 49, 50, 65 and 66.
        // Index 18 and the disconnected value 0 belong to neither group, so they give false.
        // Example: current 49 with last 65 gives true, while current 17 with last 18 gives false.
        boolean isSameType = false;

        if(getDeviceIndex() == 1 || getDeviceIndex() == 17 || getDeviceIndex() == 2){
            if(mLastConnectDeviceIndex == 1 || mLastConnectDeviceIndex == 17 || mLastConnectDeviceIndex == 2)
                isSameType = true;
        }
        else if (getDeviceIndex() == 33 || getDeviceIndex() == 49 || getDeviceIndex() == 50 || getDeviceIndex() == 65 || getDeviceIndex() == 66) {
            if (mLastConnectDeviceIndex == 33 || mLastConnectDeviceIndex == 49 || mLastConnectDeviceIndex == 50 || mLastConnectDeviceIndex == 65 || mLastConnectDeviceIndex == 66)
                isSameType = true;
        }
        return isSameType;
    }

    /**
     * <pre>
     *     Get phone mode
     * </pre>
     * @return mCurPhone
     */
    public int getmCurPhone() {
        return mCurPhone;
    }

    /**
     * <pre>
     *     Set phone mode
     * </pre>
     * @param eachPhone eachPhone
     */
    public void setmCurPhone(int eachPhone) {
        this.mCurPhone = eachPhone;
    }

    /**
     * <pre>
     *     Get game index
     * </pre>
     * @return mCurGame
     */
    public int getmCurGame() {
        return mCurGame;
    }

    /**
     * <pre>
     *     Set game index
     * </pre>
     * @param eachGame eachGame
     */
    public void setmCurGame(int eachGame) {
        this.mCurGame = eachGame;
    }

    /**
     * <pre>
     *     Get current position table
     * </pre>
     */
    public int[] getPTTable() {
        // Returns the live array, not a copy, so changes the caller makes show up in later saves.
        return ptTbl;
    }

    /**
     * <pre>
     *     Set current table
     * </pre>
     * @param eachTable eachTable
     */
    public void setPtTbl(int[] eachTable) {
        // Replaces the array reference. getCurCorTbl writes 2×TI_BUTTON_MAX entries into whatever
        // array is installed, and saveCoordinateTable stores its full length.
        ptTbl = eachTable;
    }

    /**
     * <pre>
     *     Get combo position table
     * </pre>
     * @param eachCombo eachCombo
     */
    public int[] getComboPTTable(byte eachCombo) {
        return combo_ptTbl[eachCombo];
    }

    /**
     * <pre>
     *     Set combo position table
     * </pre>
     * @param eachCombo eachCombo
     * @param eachTable eachTable
     */
    public void setComboPtTbl(byte eachCombo, int[] eachTable) {
        combo_ptTbl[eachCombo] = eachTable;
    }

    /**
     * <pre>
     *     getIsPtExist, get each is exist
     * </pre>
     * @param phone phone
     * @param game game
     * @return true or false
     */
    public boolean getIsPtExist(int phone, int game) {
        // Tests bit `phone` of the game's byte. Example: phone 2 and game 5 give mask 4, so an
        // entry of 0x06 returns true. The byte is sign-extended before the AND, but that leaves
        // the low eight bits unchanged, so phone 7 (mask 0x80) still works.
        int u8tmp = 1 << phone;
        if((u8IsPtExist[game] & u8tmp) == u8tmp ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * <pre>
     *     setIsPtExist, set each is exist
     * </pre>
     * @param phone phone
     * @param game game
     * @param isExist true or false
     */
    public void setIsPtExist(int phone, int game, boolean isExist) {
        // Sets or clears a single bit and leaves the other phones' bits in the same game byte
        // untouched. Example: an entry of 0x06 cleared for phone 1 becomes 0x04. game must be
        // below 111.
        byte u8tmp = 0;
        if(isExist == true) {
            u8tmp = (byte) (1 << phone);
            u8IsPtExist[game] |= u8tmp;
        }
        else {
            u8tmp = (byte) (1 << phone);
            u8IsPtExist[game] &= ~u8tmp;
        }
    }

    /**
     * <pre>
     *     getIsAddToList
     * </pre>
     * @return bIsAddToList true or false
     */
    public boolean getIsAddToList() {
        return this.bIsAddToList;
    }
    /**
     * <pre>
     *      When returning to the game, let the setting icon refresh
     * </pre>
     * @param addToList addToList
     */
    public void setIsAddToList(boolean addToList) {
        this.bIsAddToList = addToList;
    }

     /**
      * <pre>
      *      setFloatMode, FloatMode
      * </pre>
      * @param  floatMode floatMode
     */
    public void setFloatMode(boolean floatMode) {
        this.bFloatMode = floatMode;
    }

    /**
     * <pre>
     *     return float Mode
     * </pre>
     * @return  bFloatMode bFloatMode
     */
    public boolean getFloatMode() {
        return bFloatMode;
    }
    /**
     * <pre>
     *     setIsWaitForUPdate
     * </pre>
     * @param  waitForUPdate waitForUPdate
     */
    public void setIsWaitForUPdate(boolean waitForUPdate) {
        this.bIsWaitForUpdate = waitForUPdate;
    }

    /**
     * <pre>
     *     return wait for update
     * </pre>
     * @return  bIsWaitForUpdate bIsWaitForUpdate
     */
    public boolean getIsWaitForUPdate() {
        return bIsWaitForUpdate;
    }

    /**
     * <pre>
     *     setIsLogOn
     * </pre>
     * @param  logOn bIsLogOn
     */
    public void setIsLogOn(boolean logOn) {
        this.bIsLogOn = logOn;
    }

    /**
     * <pre>
     *     return log isOn
     * </pre>
     * @return  bIsLogOn logOn
     */
    public boolean getIsLogOn() {
        return bIsLogOn;
    }

    /**
     * <pre>
     *     setIsFloatMenuGuide
     * </pre>
     * @param  isFloatMenuGuide bIsFloatMenuGuide
     */
    public void setIsFloatMenuGuide(boolean isFloatMenuGuide) {
        this.bIsFloatMenuGuide = isFloatMenuGuide;
    }

    /**
     * <pre>
     *     getIsFloatMenuGuide
     * </pre>
     * @return  bIsFloatMenuGuide bIsFloatMenuGuide
     */
    public boolean getIsFloatMenuGuide() {
        return bIsFloatMenuGuide;
    }

    /**
     * <pre>
     *     setIsInjectData
     * </pre>
     * @param  injectDataFlag bIsInjectData
     */
    public void setIsInjectData(boolean injectDataFlag) {
        this.bIsInjectData = injectDataFlag;
    }

    /**
     * <pre>
     *     getIsInjectData
     * </pre>
     * @return  bIsInjectData bIsInjectData
     */
    public boolean getIsInjectData() {
        return bIsInjectData;
    }

    /**
     * <pre>
     *     setIsInjectServerRunning
     * </pre>
     * @param  injectServerFlag bIsInjectServerRunning
     */
    public void setIsInjectServerRunning(boolean injectServerFlag) {
        this.bIsInjectServerRunning = injectServerFlag;
    }

    /**
     * <pre>
     *     getIsInjectServerRunning
     * </pre>
     * @return  bIsInjectServerRunning bIsInjectServerRunning
     */
    public boolean getIsInjectServerRunning() {
        return bIsInjectServerRunning;
    }

    /**
     * <pre>
     *     setIsSimulateMode
     * </pre>
     * @param  simulateModeFlag bIsSimulateMode
     */
    public void setIsSimulateMode(boolean simulateModeFlag) {
        this.bIsSimulateMode = simulateModeFlag;
    }

    /**
     * <pre>
     *     getIsSimulateMode
     * </pre>
     * @return  bIsSimulateMode bIsSimulateMode
     */
    public boolean getIsSimulateMode() {
        return bIsSimulateMode;
    }
    /**
     * <pre>
     *     setIsPC360Mode
     * </pre>
     * @param  pc360ModeFlag bIsPC360Mode
     */
    public void setIsPC360Mode(boolean pc360ModeFlag) {
        this.bIsPC360Mode = pc360ModeFlag;
    }

    /**
     * <pre>
     *     getIsPC360Mode
     * </pre>
     * @return  bIsPC360Mode bIsPC360Mode
     */
    public boolean getIsPC360Mode() {
        return bIsPC360Mode;
    }
    /**
     * <pre>
     *     setIsInjectMode
     * </pre>
     * @param  injectModeFlag bIsInjectMode
     */
    public void setIsInjectMode(boolean injectModeFlag) {
        this.bIsInjectMode = injectModeFlag;
    }

    /**
     * <pre>
     *     getIsInjectMode
     * </pre>
     * @return  bIsInjectMode bIsInjectMode
     */
    public boolean getIsInjectMode() {
        return bIsInjectMode;
    }

    /**
     * <pre>
     *     getDeviceIndex
     * </pre>
     * @return The index of the device, 0 if not connected or unknown.
     *    HN2: 2, HN1: 1, GM2/GN2: 18, GM1/GN1: 17,
     *    MP1: 33, BX1: 49, BX2: 50, MR1: 65, U41: 66
     */
    public int getDeviceIndex() {
        // Ordered substring checks on strDeviceName; the first match wins, so a name containing
        // both "HN2" and "HN1" yields 2. No match, or bIsUsbConnect false, yields 0, which every
        // capability getter treats as unsupported.
        int index = 0;
        if(bIsUsbConnect == true) {
            if(strDeviceName.contains("HN2")) {
                index = 2;
            }
            else if(strDeviceName.contains("HN1")) {
                index = 1;
            }
            else if(strDeviceName.contains("GM2") || strDeviceName.contains("GN2") ) {
                index = 18;
            }
            else if(strDeviceName.contains("GM1") || strDeviceName.contains("GN1") ) {
                index = 17;
            }
            else if(strDeviceName.contains("MP1")) {
                index = 33;
            }
            else if(strDeviceName.contains("BX1")) {
                index = 49;
            }
            else if(strDeviceName.contains("BX2")) {   //add X2
                index = 50;
            }
            else if(strDeviceName.contains("MR1")) {
                index = 65;
            }
            else if(strDeviceName.contains("U41")) {
                index = 66;
            }

        }

        return index;
    }

    /**
     * <pre>
     *     getDeviceName
     * </pre>
     *
     * @return The display name of the device, "NA " if not connected.
     */
    public String getDeviceName() {
        // Uses the same substring order as getDeviceIndex, but a connected name matching nothing
        // falls into the final branch and gets the same label as a name containing "HN1", which
        // has no branch of its own. Every label ends with a space, and labels become part of the
        // SharedPreferences keys and headers, e.g. "NA " while disconnected.
        String deviceName = "";
        if (bIsUsbConnect == true) {
            if (strDeviceName.contains("HN2")) {
                deviceName = "N1 Pro ";
            } else if (strDeviceName.contains("GM2") || strDeviceName.contains("GN2")) {
                deviceName = "M2 ";
            } else if (strDeviceName.contains("GM1") || strDeviceName.contains("GN1")) {
                deviceName = "M1 ";
            } else if (strDeviceName.contains("MP1")) {
                deviceName = "GSV56FG ";
            } else if (strDeviceName.contains("BX1")) {
                deviceName = "X1 ";
            }  else if (strDeviceName.contains("BX2")) {   //new KB X2
                deviceName = "X2 ";
            } else if (strDeviceName.contains("MR1")) {
                deviceName = "GSV56FG+ ";
            } else if (strDeviceName.contains("U41")) {
                deviceName = "U41 ";
            }else {    //HN1
                deviceName = "N1 ";
            }
        } else {
            deviceName = "NA ";
        }

        return deviceName;
    }

    /**
     * <pre>
     *     setDeviceName
     * </pre>
     * @param deviceName deviceName
     */
    public void setDeviceName(String deviceName) {
        // Only stores and logs the name. The button layout changes only when InitDeviceButtonIndex
        // is called afterwards, and bIsUsbConnect still decides what getDeviceIndex reports.
        Log.d(TAG, "Name: " + deviceName);
        strDeviceName = deviceName;
    }

    /**
     * <pre>
     *     InitDeviceButtonIndex
     *
     * </pre>
     */
    public void InitDeviceButtonIndex(){
        // Three layouts. This first branch, for names with "GM1" or "GM2", puts the stick buttons
        // at 16 and 17, the rockers at 18 and 19, and the maximum at 20. A name with only "GN1" or
        // "GN2" matches no branch, although getDeviceIndex classifies it, and keeps the current
        // layout.
        if(strDeviceName.contains("GM1") ||strDeviceName.contains("GM2")) {
            TI_LEFT_ROCKER_BUTTON = 16;                     //L3
            TI_RIGHT_ROCKER_BUTTON = TI_LEFT_ROCKER_BUTTON + 1;  //R3
            TI_LEFT_ROCKER = TI_RIGHT_ROCKER_BUTTON + 1;   //left rocker
            TI_RIGHT_ROCKER = TI_LEFT_ROCKER + 1;   //right rocker
            TI_BUTTON_MAX =  TI_RIGHT_ROCKER + 1; //button max

            // Chained assignment; every branch sets both report maxima to 0x7fff.
            DEVICE_REPORT_MAX_HEIGHT = DEVICE_REPORT_MAX_WIDTH = 0x7fff;

            // Writes into the shared static name table, where position k must name button index k.
            // Reordering the indices above therefore means reordering these names too.
            Transfer_Con.tButtonName[0] = "B";
            Transfer_Con.tButtonName[1] = "A";
            Transfer_Con.tButtonName[2] = "Y";
            Transfer_Con.tButtonName[3] = "X";

            Transfer_Con.tButtonName[4] = "UP";
            Transfer_Con.tButtonName[5] = "DOWN";
            Transfer_Con.tButtonName[6] = "LEFT";
            Transfer_Con.tButtonName[7] = "RIGHT";

            Transfer_Con.tButtonName[8] = "L1";
            Transfer_Con.tButtonName[9] = "R1";
            Transfer_Con.tButtonName[10] = "L2";
            Transfer_Con.tButtonName[11] = "R2";
            Transfer_Con.tButtonName[12] = "SELECT";
            Transfer_Con.tButtonName[13] = "CLEAR";
            Transfer_Con.tButtonName[14] = "START";
            Transfer_Con.tButtonName[15] = "TURBO";
            Transfer_Con.tButtonName[16] = "L3";
            Transfer_Con.tButtonName[17] = "R3";
            //rocker
            Transfer_Con.tButtonName[18] = "L-S";  //left rocker
            Transfer_Con.tButtonName[19] = "R-S";  //right rocker
        }
        else if(strDeviceName.contains("HN1") || strDeviceName.contains("HN2")){
            // In this layout the rockers come first at 16 and 17 and the maximum is 18. The
            // stick-button indices 19 and 20 lie past the maximum, so loops bounded by
            // getDeviceMaxButton() never reach them.
            TI_LEFT_ROCKER = 16;   //left rocker
            TI_RIGHT_ROCKER = TI_LEFT_ROCKER + 1;   //right rocker
            TI_BUTTON_MAX =  TI_RIGHT_ROCKER + 1; //button max
            TI_LEFT_ROCKER_BUTTON = TI_BUTTON_MAX + 1;
            TI_RIGHT_ROCKER_BUTTON = TI_LEFT_ROCKER_BUTTON + 1;

            DEVICE_REPORT_MAX_HEIGHT = DEVICE_REPORT_MAX_WIDTH = 0x7fff;

            // The face-button order differs from the first branch (A, B, X, Y instead of B, A, Y,
            // X), so the same index carries a different label depending on the device.
            Transfer_Con.tButtonName[0] = "A";
            Transfer_Con.tButtonName[1] = "B";
            Transfer_Con.tButtonName[2] = "X";
            Transfer_Con.tButtonName[3] = "Y";

            Transfer_Con.tButtonName[4] = "UP";
            Transfer_Con.tButtonName[5] = "DOWN";
            Transfer_Con.tButtonName[6] = "LEFT";
            Transfer_Con.tButtonName[7] = "RIGHT";

            Transfer_Con.tButtonName[8] = "L1";
            Transfer_Con.tButtonName[9] = "R1";
            Transfer_Con.tButtonName[10] = "L2";
            Transfer_Con.tButtonName[11] = "R2";
            Transfer_Con.tButtonName[12] = "S2";
            Transfer_Con.tButtonName[13] = "S1";
            Transfer_Con.tButtonName[14] = "S4";
            Transfer_Con.tButtonName[15] = "S3";
            // Here 16 and 17 are the rockers, so they get the rocker labels. Slots 18 and 19 hold
            // the same labels, past this layout's maximum of 18.
            Transfer_Con.tButtonName[16] = "L-S";
            Transfer_Con.tButtonName[17] = "R-S";
            //rocker
            Transfer_Con.tButtonName[18] = "L-S";  //left rocker
            Transfer_Con.tButtonName[19] = "R-S";  //right rocker


        }
        else if(strDeviceName.contains("MP1")){
            // Same index layout and labels as the previous branch; only a name containing "MP1"
            // reaches it.
            TI_LEFT_ROCKER = 16;   //left rocker
            TI_RIGHT_ROCKER = TI_LEFT_ROCKER + 1;   //right rocker
            TI_BUTTON_MAX =  TI_RIGHT_ROCKER + 1; //button max
            TI_LEFT_ROCKER_BUTTON = TI_BUTTON_MAX + 1;
            TI_RIGHT_ROCKER_BUTTON = TI_LEFT_ROCKER_BUTTON + 1;
            DEVICE_REPORT_MAX_HEIGHT  = DEVICE_REPORT_MAX_WIDTH = 0x7fff;

            Transfer_Con.tButtonName[0] = "A";
            Transfer_Con.tButtonName[1] = "B";
            Transfer_Con.tButtonName[2] = "X";
            Transfer_Con.tButtonName[3] = "Y";

            Transfer_Con.tButtonName[4] = "UP";
            Transfer_Con.tButtonName[5] = "DOWN";
            Transfer_Con.tButtonName[6] = "LEFT";
            Transfer_Con.tButtonName[7] = "RIGHT";

            Transfer_Con.tButtonName[8] = "L1";
            Transfer_Con.tButtonName[9] = "R1";
            Transfer_Con.tButtonName[10] = "L2";
            Transfer_Con.tButtonName[11] = "R2";
            Transfer_Con.tButtonName[12] = "S2";
            Transfer_Con.tButtonName[13] = "S1";
            Transfer_Con.tButtonName[14] = "S4";
            Transfer_Con.tButtonName[15] = "S3";
            Transfer_Con.tButtonName[16] = "L-S";
            Transfer_Con.tButtonName[17] = "R-S";
            //rocker
            Transfer_Con.tButtonName[18] = "L-S";  //left rocker
            Transfer_Con.tButtonName[19] = "R-S";  //right rocker
        }


    }

    /**
     * <pre>
     *     getDeviceMaxButton
     * </pre>
     * @return TI_BUTTON_MAX
     */
    public int getDeviceMaxButton() {
        // Used throughout as the width of one half coordinate table and as the number of gamepad
        // attribute rows, so it must match the connected device before any gamepad table transfer.
        return TI_BUTTON_MAX;
    }
    /**
     * <pre>
     *     getTI_LEFT_ROCKER
     * </pre>
     * @return TI_LEFT_ROCKER
     */
    public int getDeviceLeftRockerIndex() {
        return TI_LEFT_ROCKER;
    }
    /**
     * <pre>
     *     DEVICE_REPORT_MAX_WIDTH
     * </pre>
     * @return DEVICE_REPORT_MAX_WIDTH
     */
    public int getDeviceReportMaxWidth() {
        return DEVICE_REPORT_MAX_WIDTH;
    }
    /**
     * <pre>
     *     DEVICE_REPORT_MAX_HEIGHT
     * </pre>
     * @return DEVICE_REPORT_MAX_HEIGHT.
     */
    public  int getDeviceReportMaxHeight() {
        return DEVICE_REPORT_MAX_HEIGHT;
    }

    /**
     * <pre>
     *     Get fw version
     * </pre>
     * @return String fw version
     */

    public String getStrFwVer() {
        return this.strFwVer;
    }

    /**
     * <pre>
     *     Set fw version
     * </pre>
     * @param fwVer fw version
     */
    public void setStrFwVer(String fwVer) {
        this.strFwVer = fwVer;
    }
    /**
     * <pre>
     *     Get fw build date
     * </pre>
     * @return String fw build date
     */

    public String getStrBuildDate() {
        return this.strBuildDate;
    }

    /**
     * <pre>
     *     Set fw build date
     * </pre>
     * @param buildDate build date
     */
    public void setStrBuildDate(String buildDate) {
        this.strBuildDate = buildDate;
    }
    /**
     * <pre>
     *     getGameListTotalNum
     * </pre>
     * @return GameListTotalNum
     */
    public int getGameListTotalNum() {
        return this.mGameListTotalNum;
    }

    /**
     * <pre>
     *     setGameListTotalNum
     * </pre>
     * @param gameListTotalNum gameListTotalNum
     */
    public void setGameListTotalNum(int gameListTotalNum) {
        mGameListTotalNum = gameListTotalNum;
    }
    /**
     * <pre>
     *     getGameListTotalNumKB
     * </pre>
     * @return GameListTotalNumKB
     */
    public int getGameListTotalNumKB() {
        return this.mGameListTotalNumKB;
    }

    /**
     * <pre>
     *     setGameListTotalNumKB
     * </pre>
     * @param gameListTotalNum gameListTotalNum
     */
    public void setGameListTotalNumKB(int gameListTotalNum) {
        mGameListTotalNumKB = gameListTotalNum;
    }
    /**
     * <pre>
     *     getGameGpTotalNum
     * </pre>
     * @return GameGpTotalNum
     */
    public int getGameGpTotalNum() {
        return this.mGameGpTotalNum;
    }

    /**
     * <pre>
     *     setGameGpTotalNum
     * </pre>
     * @param gameGpTotalNum gameGpTotalNum
     */
    public void setGameGpTotalNum(int gameGpTotalNum) {
        mGameGpTotalNum = gameGpTotalNum;
    }
    /**
     * <pre>
     *     getGameGpTotalNumKB
     * </pre>
     * @return GameGpTotalNumKB
     */
    public int getGameGpTotalNumKB() {
        return this.mGameGpTotalNumKB;
    }

    /**
     * <pre>
     *     setGameGpTotalNumKB
     * </pre>
     * @param gameGpTotalNum gameGpTotalNum
     */
    public void setGameGpTotalNumKB(int gameGpTotalNum) {
        mGameGpTotalNumKB = gameGpTotalNum;
    }
    /**
     * <pre>
     *     getGameDefExist
     *     user game define exist num
     *
     * </pre>
     * @return GameDefExist
     */
    public int getGameDefExist() {
        return this.mGameDefExist;
    }

    /**
     * <pre>
     *     setGameDefExist
     * </pre>
     * @param gameDefExist gameDefExist
     */
    public void setGameDefExist(int gameDefExist) {
        mGameDefExist = gameDefExist;
    }
    /**
     * <pre>
     *     getGameDefExistKB
     * </pre>
     * @return GameDefExistKB
     */
    public int getGameDefExistKB() {
        return this.mGameDefExistKB;
    }

    /**
     * <pre>
     *     setGameDefExistKB
     * </pre>
     * @param gameDefExist gameDefExist
     */
    public void setGameDefExistKB(int gameDefExist) {
        mGameDefExistKB = gameDefExist;
    }

    /**
     * <pre>
     *     getUserGameNum
     *     User game num
     *
     * </pre>
     * @return UserGameNum
     */
    public int getUserGameNum() {
        return this.mUserGameNum;
    }

    /**
     * <pre>
     *     setUserGameNum
     * </pre>
     * @param userGameNum userGameNum
     */
    public void setUserGameNum(int userGameNum) {
        mUserGameNum = userGameNum;
    }

    /**
     * <pre>
     *     getUserGameNumKB
     *     User game num
     *
     * </pre>
     * @return UserGameNum
     */
    public int getUserGameNumKB() {
        return this.mUserGameNumKB;
    }

    /**
     * <pre>
     *     setUserGameNumKB
     * </pre>
     * @param userGameNum userGameNum
     */
    public void setUserGameNumKB(int userGameNum) {
        mUserGameNumKB = userGameNum;
    }
    /**
     * <pre>
     *     getUserGameName
     * </pre>
     * @param index index
     * @return cUserEditGame
     */
    public String getUserGameName(int index) {
        // Builds a new String from the stored char array. Its length is that of the last name set
        // for the slot, or 20 for a slot never set.
        return new String(cUserEditGame[index]);  //char to String
    }

    /**
     * <pre>
     *     setUserGameName
     * </pre>
     * @param index index
     * @param gameName gameName
     */
    public void setUserGameName(int index, String gameName) {
        // Replaces the slot's array with the name's own characters, so the 20-char width from
        // onCreate no longer applies. index must be below 100.
        cUserEditGame[index] = gameName.toCharArray();
    }
    /**
     * <pre>
     *     getPackageName
     * </pre>
     * @param index index
     * @return packageName
     */
    public String getPackageName(int index) {
        return packageName[index];
    }

    /**
     * <pre>
     *     setPackageName
     * </pre>
     * @param index index
     * @param packageName packageName
     */
    public void setPackageName(int index, String packageName) {
       this.packageName[index] = packageName;
    }
    /**
     * <pre>
     *     getPackageNameKB
     * </pre>
     * @param index index
     * @return packageName
     */
    public String getPackageNameKB(int index) {
        return packageNameKB[index];
    }

    /**
     * <pre>
     *     setPackageNameKB
     * </pre>
     * @param index index
     * @param packageName packageName
     */
    public void setPackageNameKB(int index, String packageName) {
        this.packageNameKB[index] = packageName;
    }
    /**
     * <pre>
     *     getUserGameNameKB
     * </pre>
     * @param index index
     * @return strUserGameNameKB
     */
    public String getUserGameNameKB(int index) {
        return strUserGameNameKB[index];
    }

    /**
     * <pre>
     *     setUserGameNameKB
     * </pre>
     * @param index index
     * @param userGameNameKB userGameNameKB
     */
    public void setUserGameNameKB(int index, String userGameNameKB) {
        this.strUserGameNameKB[index] = userGameNameKB;
    }

    /**
     * <pre>
     *     getPt_Tbl_View_Size
     *
     * </pre>
     * @return getPt_Tbl_View_Size
     */
    public int getPt_Tbl_View_Size() {
        return mPt_Tbl_View_Size;
    }

    /**
     * <pre>
     *     setPt_Tbl_View_Size
     * </pre>
     * @param Pt_Tbl_View_Size Pt_Tbl_View_Size
     */
    public void setPt_Tbl_View_Size(int Pt_Tbl_View_Size) {
        this.mPt_Tbl_View_Size = Pt_Tbl_View_Size;
    }
    /**
     * <pre>
     *     getPt_Tbl_View_Alpha
     *
     * </pre>
     * @return getPt_Tbl_View_Alpha
     */
    public int getPt_Tbl_View_Alpha() {
        return mPt_Tbl_View_Alpha;
    }

    /**
     * <pre>
     *     setPt_Tbl_View_Alpha
     * </pre>
     * @param Pt_Tbl_View_Alpha Pt_Tbl_View_Alpha
     */
    public void setPt_Tbl_View_Alpha(int Pt_Tbl_View_Alpha) {
        this.mPt_Tbl_View_Alpha = Pt_Tbl_View_Alpha;
    }
    /**
     * <pre>
     *     getFloat_Icon_Size
     *
     * </pre>
     * @return getFloat_Icon_Size
     */
    public int getFloat_Icon_Size() {
        return mFloatLogoSize;
    }

    /**
     * <pre>
     *     setFloat_Icon_Size
     * </pre>
     * @param floatIconSize floatIconSize
     */
    public void setFloat_Icon_Size(int floatIconSize) {
        this.mFloatLogoSize = floatIconSize;
    }
    /**
     * <pre>
     *     getNormal_Icon_Size
     *
     * </pre>
     * @return getNormal_Icon_Size
     */
    public int getNormal_Icon_Size() {
        return mNormalIconSize;
    }

    /**
     * <pre>
     *     setNormal_Icon_Size
     * </pre>
     * @param normal_icon_size normal_icon_size
     */
    public void setNormal_Icon_Size(int normal_icon_size) {
        this.mNormalIconSize = normal_icon_size;
    }
    /**
     * <pre>
     *     getNormal_Icon_Alpha
     *
     * </pre>
     * @return getNormal_Icon_Alpha
     */
    public int getNormal_Icon_Alpha() {
        return mNormalIconAlpha;
    }

    /**
     * <pre>
     *     setNormal_Icon_Alpha
     * </pre>
     * @param normal_icon_alpha normal_icon_alpha
     */
    public void setNormal_Icon_Alpha(int normal_icon_alpha) {
        this.mNormalIconAlpha = normal_icon_alpha;
    }

    /**
     * <pre>
     *     getIsAutoSwitchToHDMI
     *     auto switch to HDMI.
     * </pre>
     * @return bIsAutoSwitchToHDMI auto
     */
    public boolean getIsAutoSwitchToHDMI() {
        return this.bIsAutoSwitchToHDMI;
    }

    /**
     * <pre>
     *     setIsAutoSwitchToHDMI
     * </pre>
     * @param autoSwitchToHDMI autoSwitchToHDMI
     */
    public void setIsAutoSwitchToHDMI(boolean autoSwitchToHDMI) {
        this.bIsAutoSwitchToHDMI = autoSwitchToHDMI;
    }
    /**
     * <pre>
     *     getIsManualSetToHDMI
     *     manual set to HDMI
     * </pre>
     * @return bIsManualSetToHDMI
     */
    public boolean getIsManualSetToHDMI() {
        return this.bIsManualSetToHDMI;
    }

    /**
     * <pre>
     *     setIsManualSetToHDMI
     * </pre>
     * @param manualSetToHDMI manualSetToHDMI
     */
    public void setIsManualSetToHDMI(boolean manualSetToHDMI) {
        this.bIsManualSetToHDMI = manualSetToHDMI;
    }
    /**
     * <pre>
     *     getIsForceViewOut
     *     force view out to HDMI
     * </pre>
     * @return bIsForceViewOut
     */
    public boolean getIsForceViewOut() {
        return this.bIsForceViewOut;
    }

    /**
     * <pre>
     *     setIsForceViewOut
     * </pre>
     * @param forceViewOutSet forceViewOutSet
     */
    public void setIsForceViewOut(boolean forceViewOutSet) {
        this.bIsForceViewOut = forceViewOutSet;
    }
    /**
     * <pre>
     *     getIsUseVirtualMouse
     *     virtual Mouse
     * </pre>
     * @return bIsVirtualMouse
     */
    public boolean getIsUseVirtualMouse() {
        return this.bIsVirtualMouse;
    }

    /**
     * <pre>
     *     setIsUseVirtualMouse
     * </pre>
     * @param virtualMouseSet virtualMouseSet
     */
    public void setIsUseVirtualMouse(boolean virtualMouseSet) {
        this.bIsVirtualMouse = virtualMouseSet;
    }

    /**
     * <pre>
     *     getVirtualMouseInterval
     *     virtual Mouse interval
     * </pre>
     * @return mVirtualMouseInterval
     */
    public int getVirtualMouseInterval() {
        return this.mVirtualMouseInterval;
    }

    /**
     * <pre>
     *     setVirtualMouseInterval
     * </pre>
     * @param virtualMouseIntervalSet virtualMouseIntervalSet
     */
    public void setVirtualMouseInterval(int virtualMouseIntervalSet) {
        this.mVirtualMouseInterval= virtualMouseIntervalSet;
    }
    /**
     * <pre>
     *     getManualHDMIWidth
     *     get manual hdmi width
     * </pre>
     * @return mManualSetHDMIWidth
     */
    public int getManualHDMIWidth() {
        return this.mManualSetHDMIWidth;
    }

    /**
     * <pre>
     *     setManualSetHDMIWidth
     * </pre>
     * @param manualSetHDMIWidth manualSetHDMIWidth
     */
    public void setManualSetHDMIWidth(int manualSetHDMIWidth) {
        this.mManualSetHDMIWidth = manualSetHDMIWidth;
    }
    /**
     * <pre>
     *     getManualHDMIHeight
     *     get manual hdmi Height
     * </pre>
     * @return mManualSetHDMIHeight
     */
    public int getManualHDMIHeight() {
        return this.mManualSetHDMIHeight;
    }

    /**
     * <pre>
     *     setManualSetHDMIHeight
     * </pre>
     * @param manualSetHDMIHeight manualSetHDMIHeight
     */
    public void setManualSetHDMIHeight(int manualSetHDMIHeight) {
        this.mManualSetHDMIHeight = manualSetHDMIHeight;
    }
    /**
     * <pre>
     *     getRockerMoveRange_KB
     * </pre>
     * @return mRockerMoveRange_KB
     */
    public int getRockerMoveRange_KB() {
        return this.mRockerMoveRange_KB;
    }

    /**
     * <pre>
     *     setRockerMoveRange_KB
     * </pre>
     * @param rockerMoveRange_KB rockerMoveRange_KB
     */
    public void setRockerMoveRange_KB(int rockerMoveRange_KB) {
        this.mRockerMoveRange_KB = rockerMoveRange_KB;
    }
    /**
     * <pre>
     *     getSwitchToMouseKey_KB
     *     SwitchToMouseKey KB
     * </pre>
     * @return mSwitchToMouseKey_kb
     */
    public int getSwitchToMouseKey_KB() {
        return this.mSwitchToMouseKey_kb;
    }

    /**
     * <pre>
     *     setSwitchToMouseKey_KB
     * </pre>
     * @param switchToMouse switchToMouse
     */
    public void setSwitchToMouseKey_KB(int switchToMouse) {
        this.mSwitchToMouseKey_kb = switchToMouse;
    }

    /**
     * <pre>
     *     getIsAudioOut
     *     get Is Audio Out.
     * </pre>
     * @return bIsAudioOut
     */
    public boolean getIsAudioOut() {
        return this.bIsAudioOut;
    }

    /**
     * <pre>
     *     setIsAudioOut
     * </pre>
     * @param audioOut audioOut
     */
    public void setIsAudioOut(boolean audioOut) {
        this.bIsAudioOut= audioOut;
    }


    /**
     * These package-private setters install a connection prepared outside connectDevice. They do
     * not touch bIsUsbConnect or bIsTransferMode, which the commands also require.
     */
    void setUsbEpIn(UsbEndpoint devEp) {
        epIn = devEp;
    }

    void setDeviceConnection(UsbDeviceConnection conn) {
        DeviceConnection = conn;
    }

    void setUsbEpOut(UsbEndpoint devEp) {
        epOut = devEp;
    }

    void setbIsUsbConnect(boolean bconnected) {
        bIsUsbConnect = bconnected;
    }

    /**
     * <pre>
     *     getbIsUsbConnect
     *     get bIsUsbConnect.
     * </pre>
     * @return bIsUsbConnect Is USB Connection
     */
    boolean getbIsUsbConnect() {
        return bIsUsbConnect;
    }

    void setbIsTransferMode(boolean isTransferMode) {
        bIsTransferMode = isTransferMode;
    }

    /**
     * <pre>
     *     getbIsTransferMode
     *     get bIsTransferMode.
     * </pre>
     * @return bIsTransferMode if true, means USB communicate OK.
     */
    boolean getbIsTransferMode() {
        return bIsTransferMode;
    }

    void setIsPortraitGame(boolean isPortraitGame) {
        bIsPortraitGame = isPortraitGame;
    }

    boolean getIsPortraitGame() {
        return bIsPortraitGame;
    }

    void setIsNotchFlag(boolean isNotchFlag) { bIsNotchFlag = isNotchFlag; }

    boolean getIsNotchFlag() {
        return bIsNotchFlag;
    }

    /**
     * 判断是否有刘海屏
     *
     * @param activity activity
     * @return return true if the screen has a notch
     */
    public boolean hasNotchScreen(Activity activity) {
        // Checks the platform cutout first, then four vendor-specific probes in order; the first
        // success skips the rest. A positive result also sets bIsNotchFlag, but a negative result
        // leaves the flag as it was.
        boolean ret = false;
        if (isAndroidPNotch(activity) != null) {
            ret = true;
        } else if (hasNotchAtHuawei(activity)) {
            // check Huawei device
            ret = true;
        } else if (getXiaomiInt("ro.miui.notch", activity) == 1) {
            // 2.check Xiaomi device
            ret = true;
        } else if (hasNotchAtOppo(activity)) {
            // 3.check OPPO device
            ret = true;
        } else if (hasNotchAtVivo(activity)) {
            // 4.check vivo device
            ret = true;
        }
        if(ret  == true) {
            bIsNotchFlag = true;
        }

        return ret;
    }

    /**
     * android p Notch screen check
     *
     * @param activity activity
     * @return  DisplayCutout
     */
    public static DisplayCutout isAndroidPNotch(Activity activity) {
        // Returns null below API 28, or when the decor view is not attached yet and has no root
        // insets. Otherwise it returns getDisplayCutout(), which is itself null on a screen
        // without a cutout, so a non-null result means a cutout exists.
        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**
     * check if Device is xiaomi.
     *
     *
     * @return true is xiaomi
     */
    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * get xiaomi device notch node
     *
     *
     * @return the system property value, 1 if xiaomi has Notch screen
     */
    public static int getXiaomiInt(String key, Activity activity) {
        // Reads an integer system property by reflection on android.os.SystemProperties.getInt
        // with default 0, and only when the manufacturer check above passes. Any reflection
        // failure is printed and the result stays 0, which callers read as no notch.
        int ret = 0;
        if (isXiaomi()) {
            try {
                Class systemClass = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method method = systemClass.getMethod("getInt", String.class, int.class);
                ret = (Integer) method.invoke(systemClass, new String(key), Integer.valueOf(0));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * @param context
     * @return true : if it has notch；otherwise, no notch
     */
    public static boolean hasNotchAtHuawei(Context context) {
        // Looks up a vendor utility class through the app's class loader and calls its static
        // hasNotchInScreen(). On devices without that class, the ClassNotFoundException is printed
        // and false comes back.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * check if notch exist for vivo device
     *
     * @param context
     * @return true : if it has notch；otherwise, no notch
     */
    public static boolean hasNotchAtVivo(Context context) {
        // Same reflective pattern, calling the static isFeatureSupport(int) with VIVO_NOTCH; a
        // missing class or method yields false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret =  (Boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * check if notch exist for oppo device
     *
     * @param context
     * @return true : if it has notch；otherwise, no notch
     */
    public static boolean hasNotchAtOppo(Context context) {
        // A plain PackageManager feature lookup by name; true only if the system declares that
        // feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    void setIsEnterAdvGuide(boolean isEnterAdvGuide) { bIsEnterAdvGuide = isEnterAdvGuide; }

    boolean getIsEnterAdvGuide() {
        return bIsEnterAdvGuide;
    }

    void setIsEnterGameGuide(boolean isEnterGameGuide) { bIsEnterGameGuide = isEnterGameGuide; }

    boolean getIsEnterGameGuide() {
        return bIsEnterGameGuide;
    }
    void setIsEnterGameNeedGuide(boolean isEnterGameNeedGuide) { bIsEnterGameNeedGuide = isEnterGameNeedGuide; }

    boolean getIsEnterGameNeedGuide() {
        return bIsEnterGameNeedGuide;
    }
    void setIsAdvSetNeedGuide(boolean isAdvSetNeedGuide) { bIsAdvSetNeedGuide = isAdvSetNeedGuide; }

    boolean getIsAdvSetNeedGuide() {
        return bIsAdvSetNeedGuide;
    }


    boolean assignEndpoint() {
        // Endpoints are assigned by position, so the interface must list its OUT endpoint at index
        // 1 and its IN endpoint at index 0. Needs myInterface from findInterface, and success here
        // is what sets bIsUsbConnect.
        if (myInterface.getEndpoint(1) != null) {
            epOut = myInterface.getEndpoint(1);
            if (myInterface.getEndpoint(0) != null) {
                epIn = myInterface.getEndpoint(0);
                bIsUsbConnect = true; // set flag
                Log.d(TAG, "assignEndpoint");
            } else {
                bIsUsbConnect = false;
                return false;
            }
        } else {
            bIsUsbConnect = false;
            return false;
        }

        return true;
    }

    boolean openDevice() {
        boolean isSuccess = false;

        // Needs myUsbManager, plus myUsbDevice from enumDevice and myInterface from findInterface.
        // Returns false when there is no interface, no permission, or the claim fails.
        if (myInterface != null) {
            UsbDeviceConnection conn = null;

            // 在open前判断是否有连接权限；对于连接权限可以静态分配，也可以动态分配权限，可以查阅相关资料
            if (myUsbManager.hasPermission(myUsbDevice)) {
                conn = myUsbManager.openDevice(myUsbDevice);
            } else {
               // The toast is skipped when the last connected device code is 33. Either way the
               // method returns false at the next check, because conn stays null.
               if(getLastConnectDeviceIndex() != 33)
                Toast.makeText(this, "No Permission", Toast.LENGTH_SHORT).show();
            }

            if (conn == null) {
                return false;
            }

            // force=true asks the system to detach any kernel driver bound to the interface before
            // claiming it. On failure the connection is closed, so no handle stays open.
            if (conn.claimInterface(myInterface, true)) {
                DeviceConnection = conn;
                isSuccess = true;
            } else {

                conn.close();
            }
        }

        return isSuccess;
    }

    // 找到与固件匹配的Interface
    boolean findInterface() {
        boolean found = false;

        // Picks the first interface whose class, subclass and protocol are 0x03, 0x00 and 0x00.
        // USB class 3 is HID, and subclass 0 with protocol 0 excludes boot-protocol interfaces.
        // Returns false when myUsbDevice is null or no interface matches.
        if (myUsbDevice != null) {
            for (int i = 0; i < myUsbDevice.getInterfaceCount(); i++) {
                UsbInterface tmpInterface = myUsbDevice.getInterface(i);

                if (tmpInterface.getInterfaceClass() == INTERFACE_CLASS
                        && tmpInterface.getInterfaceSubclass() == INTERFACE_SUBCLASS
                        && tmpInterface.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
                    myInterface = tmpInterface;
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    boolean isUSBDeviceListEmpty() {

        if (myUsbManager == null) {
            return false;
        }
            HashMap<String, UsbDevice> deviceList = myUsbManager.getDeviceList();
            return deviceList.isEmpty();
    }

    /**
     * Returns -1 without a UsbManager, 1 when a device matches (the device is stored in
     * myUsbDevice), and 0 otherwise. The device list is a HashMap, so when several matching
     * devices are attached, which one is chosen follows the map's iteration order.
     */
    int enumDevice() {
        if (myUsbManager == null) {
            return -1;
        }
        Log.d(TAG, "enumDevice " + myUsbManager.toString());

        HashMap<String, UsbDevice> deviceList = myUsbManager.getDeviceList();
        if (!deviceList.isEmpty()) // 判断设备列表是否为空
        { // deviceList不为空
            StringBuffer sb = new StringBuffer();
            for (UsbDevice device : deviceList.values()) { // 枚举列表中的USB设备
                sb.append(device.toString());
                sb.append("\n");
                Log.d(TAG, String.format("vid=%x,Pid=%x",device.getVendorId(),device.getProductId()));
                // For vendor 0x0451, product 0x3f00 selects update mode (bIsTransferMode false
                // plus a toast), and the product ids listed next select normal transfer mode. Any
                // other product of this vendor is skipped.
                if (device.getVendorId() == 0x0451) {
                  if  (device.getProductId() == 0x3f00)  {//ISP mod download
                      bIsTransferMode = false;
                      Toast.makeText(this, getResources().getString(R.string.string_pop_update_mode), Toast.LENGTH_SHORT).show();
                      myUsbDevice = device;  // 记录USB设备
                      return 1;
                  }else if ((device.getProductId() == 0xc113) || (device.getProductId() == 0xc153)  ||(device.getProductId() == 0xd113) || (device.getProductId() == 0xe113)
                          || (device.getProductId() == 0xe123)  || (device.getProductId() == 0xd123)   || (device.getProductId() == 0xd113)){
                    bIsTransferMode = true;
                    myUsbDevice = device;  // 记录USB设备
                    return 1;
                }
                } else if (device.getVendorId() == 0x045e) {
                    // A second vendor id with a single accepted product id.
                    if (device.getProductId() == 0x028e) {
                        bIsTransferMode = true;
                        myUsbDevice = device;  // 记录USB设备
                        return 1;
                    }
                }else{
                    // Any other vendor is accepted when its id is among the first 10 entries of
                    // Transfer_Con.u16VIDTable and its product id is among the first 30 of
                    // u16PIDTable. The two tables are checked independently, so any listed product
                    // id pairs with any listed vendor id.
                    for(int index = 0; index < 10; index++){
                        if(device.getVendorId() == Transfer_Con.u16VIDTable[index]){
                            //check PID;
                            for(int pidindex=0;pidindex<30;pidindex++){
                                if(device.getProductId() ==  Transfer_Con.u16PIDTable[pidindex]){
                                    bIsTransferMode = true;
                                    myUsbDevice = device;  // 记录USB设备
                                    return 1;
                                }

                            }

                        }
                    }
                }

            }
        } else { // deviceList为空
            return 0;
        }
        // device not found
        return 0;
    }

    // 首先列举附近可用设备，然后对特定设备找到匹配的Interface，此Interface的Class, SubClass,Protocol为特定值之一
    // 最后open该设备，打开成功后继续。
    boolean connectDevice() {

        // Returns true at once if already connected, without enumerating again, so a device
        // swapped while the flag is still set goes unnoticed here.
        if (bIsUsbConnect) {
            return true;
        }

        // The short-circuit order matters. findInterface needs the device chosen by enumDevice,
        // openDevice needs the interface, and assignEndpoint needs the claimed interface; the
        // first failure ends the chain with false.
        if ((enumDevice() > 0) && findInterface() && openDevice()) {
            if (assignEndpoint()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Calculate the checksum.
     *
     * @param src buffer.
     * @param nLength length.
     * @return checksum.
     */
    int Checksum(byte[] src, int nLength) {

        // Sums the first nLength bytes as unsigned values; the mask keeps negative bytes from
        // subtracting. Example: bytes 0xFF and 0x01 sum to 256, not 0. The int sum is not
        // truncated, and the command headers store it as a full 4-byte value.
        int nCks = 0;
        for(int i=0;i<nLength;i++)
            nCks += ((int)src[i]) & 0x00000000000000FF;
        return nCks;
    }

    void IntToByte(int x, byte[] buf, int offset) {
        // Writes x little-endian into four bytes starting at offset. Example: 0x01020304 puts 04,
        // 03, 02, 01 at offset through offset+3. The byte cast keeps only the low 8 bits, so the
        // signed shift of the top byte still yields the right value.
        buf[offset] = (byte) (x & 0x000000FF);
        buf[1 + offset] = (byte) ((x & 0x0000FF00) >> 8);
        buf[2 + offset] = (byte) ((x & 0x00FF0000) >> 16);
        buf[3 + offset] = (byte) ((x & 0xFF000000) >> 24);
    }

    public void setIspuCmdIndex(int index) {
        // Resets the WriteData/ReadData sequence number. After each WriteData adds 2, ReadData
        // compares replies against this value minus one.
        m_uCmdIndex = index;
    }

    public void setISPResendFlag(boolean bIsResend)
    {
        bResendFlag = bIsResend;
    }
    public boolean getISPResendFlag()
    {
        return bResendFlag;
    }

    void getVerData(byte [] verbuf, byte len){
        // Drops the first and last byte of the len-byte payload and reads the rest as text
        // "a.b.c", packed as (a<<16 + b)<<8 + c. Example: "1.1.13" gives 0x0100010d. Fewer than
        // three dot-separated parts, or a part that is not a plain integer, leaves m_u32CodeVer
        // unchanged.
        if (len < 2 || len - 1 > verbuf.length) {
            Log.d(TAG, "Version data length error!");
            return;
        }
        byte[] versionData = new byte[len - 2];
        System.arraycopy(verbuf, 1, versionData, 0 , len -2);
        String text = new String(versionData);
        Log.d(TAG, text);
        String[] versionParts = text.split("\\.");
        if (versionParts.length < 3) {
            Log.d(TAG, "Version format error!");
            return;
        }
        try {
            int codeVer = Integer.parseInt(versionParts[0]);
            codeVer = (codeVer << 16) + Integer.parseInt(versionParts[1]);
            codeVer = (codeVer << 8) + Integer.parseInt(versionParts[2]);
            m_u32CodeVer = codeVer;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private boolean isValidRespLen(int len, byte[] buf) {
        // Accepts lengths 1 to 46, which fit after the 18-byte header in 64 bytes, and only when
        // len is below buf.length, so the terminating zero at buf[len] fits. A reply length byte
        // of 0x80 or more is negative as a Java byte and is rejected.
        return len > 0 && len <= DataBuf.length - 18 && len < buf.length;
    }

    public void clear_IntVersion() {
        // 0x01 is below every version threshold in the capability getters, so every version-gated
        // check fails until get_Version succeeds again.
        m_u32CodeVer = 0x01;
    }
    int get_IntVersion() {
        return m_u32CodeVer;
    }

    /**
     * Get the version information.
     *
     * @param buf Get the version information,..
     * @return Return 0 if fail.
     */
   int get_Version(byte[] buf) {
        // Sends command 0x12. On a valid reply the payload is copied into buf, zero-terminated,
        // and parsed by getVerData, which updates m_u32CodeVer as a side effect. Returns the
        // payload length, or 0 on any failure.
        byte read_len=0;
        if(bIsTransferMode == false) {
            return 0;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return 0;
        }
        // Header layout shared by the command methods: byte 0 is the command, byte 1 is 0x0e,
        // bytes 2-5 and 6-9 are two little-endian arguments, bytes 10-13 a fixed constant, and
        // bytes 14-17 the checksum of bytes 0-13.
        DataBuf[0] = 0x12; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command

        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return 0;
        }

        // get response

        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        // A reply of fewer than 18 bytes cannot hold the header and checksum, so it is rejected. A
        // negative count means the transfer itself failed or timed out.
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return 0;
        }
        // The reply must echo the command byte, carry a valid length in byte 2, and hold the
        // checksum of its own first 14 bytes in bytes 14-17, read little-endian. The payload
        // starts at byte 18.
        if ((DataBuf[0] == 0x12) && isValidRespLen(DataBuf[2], buf) && (Checksum(DataBuf, 14) ==
                (((int) DataBuf[14]&0xff)+(((int) DataBuf[15]&0xff)<<8)+(((int) DataBuf[16]&0xff)<<16)+(((int) DataBuf[17]&0xff)<<24)))) {
            System.arraycopy(DataBuf,18,buf,0,DataBuf[2]);
            buf[DataBuf[2]]=0;
            getVerData(buf,DataBuf[2]);
            read_len=DataBuf[2];
        }else{
            Log.d(TAG, "Get Version fail!");
        }

        return read_len;
    }

    int get_BuildDate(byte[] buf) {
        byte read_len=0;
        if(bIsTransferMode == false) {
            return 0;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return 0;
        }
        // Same exchange as get_Version under command 0x13, except the payload is only copied and
        // zero-terminated, not parsed.
        DataBuf[0] = 0x13; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return 0;
        }

        // get response
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return 0;
        }
        if ((DataBuf[0] == 0x13) && isValidRespLen(DataBuf[2], buf) && (Checksum(DataBuf, 14) ==
                (((int) DataBuf[14]&0xff)+(((int) DataBuf[15]&0xff)<<8)+(((int) DataBuf[16]&0xff)<<16)+(((int) DataBuf[17]&0xff)<<24)))) {
            read_len=DataBuf[2];
            System.arraycopy(DataBuf,18,buf,0,DataBuf[2]);
            buf[DataBuf[2]]=0;

            Log.d(TAG, "Get Build date Success!");
        }else{
            Log.d(TAG, "Get Build date  fail!");
        }

        return read_len;
    }

    int get_DeviceName(byte[] buf) {
        byte read_len=0;
        if(bIsTransferMode == false) {
            return 0;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return 0;
        }
        // Same exchange under command 0x16; returns the payload length and leaves the
        // zero-terminated name text in buf.
        DataBuf[0] = 0x16; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return 0;
        }

        // get response
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return 0;
        }
        if ((DataBuf[0] == 0x16) && isValidRespLen(DataBuf[2], buf) && (Checksum(DataBuf, 14) ==
                (((int) DataBuf[14]&0xff)+(((int) DataBuf[15]&0xff)<<8)+(((int) DataBuf[16]&0xff)<<16)+(((int) DataBuf[17]&0xff)<<24)))) {
            read_len=DataBuf[2];
            System.arraycopy(DataBuf,18,buf,0,DataBuf[2]);
            buf[DataBuf[2]]=0;

            Log.d(TAG, "Get Device Name Success!");
        }else{
            Log.d(TAG, "Get Device Name fail!");
        }

        return read_len;
    }


    boolean get_CurPhone(byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Command 0x50. Only the reply's command byte is checked, not its checksum, and the single
        // result byte comes from reply byte 2 rather than the payload area at 18.
        DataBuf[0] = 0x50; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }

        // get response
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if ((DataBuf[0] == 0x50) ) {
            buf[0] = DataBuf[2];
            Log.d(TAG, "Get Current Phone Success!");
            return true;
        }else{
            Log.d(TAG, "Get Current Phone  fail!");
        }

        return false;
    }

    boolean get_CurGame(byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Same as get_CurPhone, under command 0x52.
        DataBuf[0] = 0x52; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }


        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if ((DataBuf[0] == 0x52) ) {
            buf[0] = DataBuf[2];
            Log.d(TAG, "Get Current Game Success!");
            return true;
        }else{
            Log.d(TAG, "Get Current Game  fail!");
        }

        return false;
    }

        boolean get_CurPtTbl(byte len,byte tblno, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Command 0x58, with len as the first argument and the table half tblno as the second.
        // Only the reply's command byte is checked. len bytes are copied from offset 18, so len
        // must stay at or below 46 and fit in buf.
        DataBuf[0] = 0x58; DataBuf[1]=0xe;
        IntToByte(len,DataBuf,2);
        IntToByte(tblno,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }


        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if ((DataBuf[0] == 0x58) ) {
            System.arraycopy(DataBuf,18,buf,0,len);
            return true;
        }else{
            Log.d(TAG, "Get position table  fail!");
        }
        return false;
    }

    void getCurCorTbl() {
        // Reads both halves of the main table into ptTbl as 16-bit values, low byte first; for
        // example, bytes 0xff and 0x7f become 0x7fff. The second half is requested only after the
        // first succeeds, and ptTbl must hold 2×TI_BUTTON_MAX entries (40 by default).
        byte[] buf_tmp = new byte[64];
        int i;
        if(get_CurPtTbl((byte)(TI_BUTTON_MAX *2),(byte)(0),buf_tmp)==true) {
            for (i = 0; i < TI_BUTTON_MAX; i++) {
                ptTbl[i] = ((buf_tmp[i * 2 + 1] & 0xff) << 8);
                ptTbl[i] += (buf_tmp[i * 2] & 0xff);
            }
            if(get_CurPtTbl((byte)(TI_BUTTON_MAX *2),(byte)(1),buf_tmp)==true) {
                for (i = 0; i < TI_BUTTON_MAX; i++) {
                    ptTbl[TI_BUTTON_MAX + i] = ((buf_tmp[i * 2 + 1] & 0xff) << 8);
                    ptTbl[TI_BUTTON_MAX + i] += (buf_tmp[i * 2] & 0xff);
                }
            }
        }
    }

    boolean set_CurPtTbl(byte len,byte tblno, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Command 0x59, taking the same arguments as get_CurPtTbl.
        DataBuf[0] = 0x59;DataBuf[1]=0xe;
        IntToByte(len,DataBuf,2);
        IntToByte(tblno,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);

        // The checksum covers only bytes 0-13, so it is computed before the payload is copied in,
        // and the payload itself is not checksummed.
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        System.arraycopy(buf,0,DataBuf,18,len);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }


        // Any reply of 18 bytes or more counts as success; its content is not examined.
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        return true;
    }


    boolean tranGetComboTbl(byte No,byte len,byte tblno, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Combo table read, command 0x4a. The first argument is the combo number; the second packs
        // len into bits 16-23 and tblno into bits 0-7. Example: len 40 and tblno 1 give
        // 0x00280001, which becomes bytes 01 00 28 00 at offsets 6 to 9.
        DataBuf[0] = 0x4a; DataBuf[1]=0xe;
        IntToByte(No,DataBuf,2);
        IntToByte(((len<<16)+tblno),DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }


        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if ((DataBuf[0] == 0x4a) ) {
            System.arraycopy(DataBuf,18,buf,0,len);
            return true;
        }else{
            Log.d(TAG, "Get position table  fail!");
        }
        return false;
    }

    boolean tranSetComboTbl(byte No,byte len,byte tblno, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Write counterpart under command 0x4b, with the same argument packing. Like set_CurPtTbl,
        // it accepts any reply of 18 or more bytes.
        DataBuf[0] = 0x4b;DataBuf[1]=0xe;
        IntToByte(No,DataBuf,2);
        IntToByte(((len<<16)+tblno),DataBuf,6);

        IntToByte(0x43485348,DataBuf,10);

        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        System.arraycopy(buf,0,DataBuf,18,len);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }


        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        return true;
    }

    /**
     * Send the one command information.
     *
     * @param cmd Command and address.
     * @param val_1 First value.
     * @param val_2 Second value.
     * @return Return false if fail.
     */
    boolean tranSet_Value(int cmd,int val_1, int val_2) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // General single-value command: the low byte of cmd goes into byte 0, and val_1 and val_2
        // become the two arguments. A reply must echo the command byte and carry a valid header
        // checksum, except for 0x14, which returns after the send alone.
        DataBuf[0] = (byte)(cmd);DataBuf[1]=0xe;
        IntToByte(val_1,DataBuf,2);
        IntToByte(val_2,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        int  ret=DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT);
        if (ret != 64) {
            Log.d(TAG, "tranSet_Value Fail! cmd="+String.format("0x%x.", cmd));
            return false;
        }
        if (cmd == 0x14)
        {
            // don't need ack
            return true;
        }
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "tran Set Vaule read back fail! er=" + String.valueOf(inxfer));
            return false;
        }

        if ((DataBuf[0] == (byte)(cmd)) &&
                (Checksum(DataBuf,14))== ((((int)DataBuf[14]&0xff))+(((int)DataBuf[15]&0xff)<<8)+(((int)DataBuf[16]&0xff)<<16)+(((int)DataBuf[17]&0xff)<<24) ))
        {
              return true;
        }
        else
        {
            Log.d(TAG, "tran Set Vaule read  error! cmd="+String.format("0x%x.", cmd));
            return false;
        }
    }

    /**
     * Send the one command information.
     *
     * @param cmd Command and address.
     * @param val_1 First value.
     * @param val_2 Second value.
     * @param retry retry transmit.
     * @return Return true if ok.
     */
    boolean tranSet_Value_retry(int cmd,int val_1, int val_2, int retry) {
        int i;
        // Makes 1 + retry attempts and stops at the first success; retry 3 allows up to four
        // sends.
        for(i=0; i<(1+retry); i++)
        {
            if (tranSet_Value(cmd, val_1, val_2) == true)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the one command information by status.
     *
     * @param cmd Command and address.
     * @param val First value.
     * @param len Second value.
     * @param buf data.
     * @return Return false if fail.
     */
    boolean tranGet_Value_status(int cmd,int val, int len, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }

        // Sends nothing. It only polls the IN endpoint, with a 5 ms timeout, for a report the
        // device sends on its own, and returns false when none is waiting.
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, 5);
        if (inxfer < 18) {
            return false;
        }
        String dump="";
        for( int i=0; i<18; i++)dump=dump+String.valueOf(DataBuf[i])+", ";

        if ((DataBuf[0] == (byte)cmd) &&
                (Checksum(DataBuf,14))== ((((int)DataBuf[14]&0xff))+(((int)DataBuf[15]&0xff)<<8)+(((int)DataBuf[16]&0xff)<<16)+(((int)DataBuf[17]&0xff)<<24) ))
        {
            // Copies from reply byte 2 onward, so reply byte 18, where the payload starts, lands
            // at buf[16]; that is why callers read buf[16 + n]. buf needs room for up to 62 bytes.
            System.arraycopy(DataBuf,2,buf,0,inxfer-2);
            return true;
        }
        else {
            Log.d(TAG, "tranGet_Value_status read back error! cmd=" + String.format("0x%x", cmd) + dump);
            return false;
        }
    }

    /**
     * Get the command information.
     *
     * @param cmd Command and address.
     * @param val First value.
     * @param len Second value.
     * @param buf data.
     * @return Return false if fail.
     */
    boolean tranGet_Value(int cmd,int val, int len, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }
        if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Request and reply checks match tranSet_Value, with val and len as the two arguments. On
        // success everything after the first two reply bytes is copied, which puts the payload at
        // buf[16].
        DataBuf[0] = (byte)cmd;DataBuf[1]=0xe;
        IntToByte(val,DataBuf,2);
        IntToByte(len,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)!= 64) {
            Log.d(TAG, "tranGet_Value! cmd="+String.format("0x%x", cmd));
            return false;
        }
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "tran Get Vaule read back fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if ((DataBuf[0] == (byte)cmd) &&
                (Checksum(DataBuf,14))== ((((int)DataBuf[14]&0xff))+(((int)DataBuf[15]&0xff)<<8)+(((int)DataBuf[16]&0xff)<<16)+(((int)DataBuf[17]&0xff)<<24) ))
        {
            System.arraycopy(DataBuf,2,buf,0,inxfer-2);
            return true;
        }
        else {
            Log.d(TAG, "tran Get Vaule read back error! cmd=" + String.format("0x%x", cmd));
            return false;
        }
    }

    /**
     * Get the one command information.
     *
     * @param cmd Command and address.
     * @param val First value.
     * @param val_2 Second value.
     * @param buf data.
     * @param retry retry count.
     * @return Return true if ok.
     */
    boolean tranGet_Value_retry(int cmd,int val, int val_2, byte[] buf, int retry) {
        int i;

        // Same 1 + retry loop as tranSet_Value_retry; retry 0 means a single attempt.
        for(i=0; i<(1 + retry); i++)
        {
            if (tranGet_Value(cmd, val, val_2, buf) == true)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Send the multiple command information.
     *
     * @param cmd Command and address.
     * @param val First value.
     * @param len Data length.
     * @param buf Send data.
     * @return Return false if fail.
     */
    boolean tranSet_MultiValue(int cmd,int val, int len, byte[] buf) {
        if(bIsTransferMode == false) {
            return false;
        }    if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Works like tranSet_Value, but with len as the second argument and len payload bytes
        // appended after the header. len must be at most 46 to fit in 64 bytes, and buf must hold
        // len bytes.
        DataBuf[0] = (byte)(cmd);DataBuf[1]=0xe;
        IntToByte(val,DataBuf,2);
        IntToByte(len,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        System.arraycopy(buf,0,DataBuf,18,len);
        // send command
        int  ret=DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT);
        if (ret != 64) {
            Log.d(TAG, "tranSet_MultiValue Fail! cmd="+String.format("0x%x", cmd)+"...ret="+String.format("%x",ret));
            return false;
        }
        // As in tranSet_Value, command 0x14 skips reading a reply.
        if (cmd == 0x14)
        {
            // don't need ack
            return true;
        }
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "tran Set Vaule read back fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if ((DataBuf[0] == (byte)cmd) &&
                (Checksum(DataBuf,14))== ((((int)DataBuf[14]&0xff))+(((int)DataBuf[15]&0xff)<<8)+(((int)DataBuf[16]&0xff)<<16)+(((int)DataBuf[17]&0xff)<<24) ))
        {
            return true;
        }
        else
        {
            Log.d(TAG, "tran Set Vaule read back error! cmd="+String.format("0x%x.", cmd));
            return false;
        }
    }

    /**
     * Send the multiple command information.
     *
     * @param cmd Command and address.
     * @param val First value.
     * @param len Data length.
     * @param buf Send data.
     * @param retry retry transmit
     * @return Return false if fail.
     */
    boolean tranSet_MultiValue_retry(int cmd,int val, int len, byte[] buf, int retry) {
        int i;
        for(i=0; i<(1 + retry); i++)
        {
            if (tranSet_MultiValue(cmd, val, len, buf) == true)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Check the device if connect ok.
     *
     * @param buf Return device connct status.
     * @return Return false if fail.
     */
    boolean Check_Connect(byte [] buf) {
        if(bIsTransferMode == false) {
            return false;
        }    if (!bIsUsbConnect) {
            Log.d(TAG, "Can't Open HID Device");
            return false;
        }
        // Command 0x11. Success means reply byte 2 equals 1; neither the reply's command byte nor
        // its checksum is checked.
        DataBuf[0] = 0x11; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command
        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            return false;
        }
        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            return false;
        }
        if (DataBuf[2] == 0x1) {
            Log.d(TAG, "Connect Success!");
            return true;
        }else{
            Log.d(TAG, "Connect fail!");
        }
        return false;
    }

    public boolean WriteData(long dwId, byte[] buf, int bytesize, int bufwTimeout)
    {
        // Uses a framing separate from the command methods: bytes 0-3 hold dwId and bytes 4-7 the
        // sequence number, both little-endian, followed by up to 56 payload bytes. The checksum is
        // kept in m_usCheckSum for ReadData instead of being sent. Without a connection, or on a
        // short send, it returns false and the sequence number does not advance.
        if (DeviceConnection == null)
        {
            return false;
        }
        // 56 is what remains of 64 bytes after the 8-byte prefix; longer data is cut without
        // notice.
        if (bytesize > 56)
            bytesize = 56;
        // The full 64 bytes are sent, so without this zeroing, leftovers from an earlier reply
        // would follow the payload.
        for (int i = 0; i < 64; i++)
            DataBuf[i] = 0;
        DataBuf[0] = (byte)(dwId&0xff);
        DataBuf[1] = (byte)((dwId&0xff00)>>8);
        DataBuf[2] = (byte)((dwId&0xff0000)>>16);
        DataBuf[3] = (byte)((dwId&0xff000000)>>24);
        DataBuf[4] = (byte)(m_uCmdIndex&0xff);
        DataBuf[5] = (byte)((m_uCmdIndex&0xff00)>>8);
        DataBuf[6] = (byte)((m_uCmdIndex&0xff0000)>>16);
        DataBuf[7] = (byte)((m_uCmdIndex&0xff000000)>>24);
        if(bytesize >0 && buf!=null)
            System.arraycopy(buf,0,DataBuf,8,bytesize);
        // Covers the prefix plus payload only. Example: dwId 1, sequence 0x12 and no payload give
        // 0x01 + 0x12 = 0x13.
        m_usCheckSum = Checksum(DataBuf,bytesize +8);
        if(DeviceConnection.bulkTransfer(epOut, DataBuf, 64, bufwTimeout)!=64)
            return false;
        // Steps by 2, and ReadData then expects the reply to carry the sent value plus 1. Example:
        // sending 0x12 moves the counter to 0x14, and the expected reply index is 0x13.
        m_uCmdIndex+=2;
        return true;
    }

    public boolean ReadData(byte[] buf, int bytesize,int bufrTimeout,boolean iscmd)
    {
        // Clears bResendFlag first and sets it again on a short read or a mismatch. After a false
        // return, callers can tell a bad reply (flag set) from a missing connection (flag clear).
        bResendFlag = false;
        if (DeviceConnection == null)
        {
            return false;
        }
        int ret = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, bufrTimeout);
        if (ret < 8) {
            bResendFlag = true;
            Log.d(TAG, "ReadData: read back length error! read size="+String.valueOf(ret));
            return false;
        }
        int cumcks=0,cmdidx=0;
        // Decodes bytes 0-3 and 4-7 little-endian, as the echoed checksum and sequence number.
        for(int i=0;i<4;i++)
        {
            cumcks += (DataBuf[i]&0xff) << i*8;
            cmdidx += (DataBuf[4+i]&0xff) << i*8;
        }
        // Rejects the reply when the checksum differs from the one WriteData stored, or, when
        // iscmd is true, when the index is not the current counter minus one. With iscmd false,
        // only the checksum is compared.
        if(iscmd && cmdidx != (m_uCmdIndex-1) || cumcks != m_usCheckSum)
        {
            Log.d(TAG, "ReadData: checksum or cmd index error! index=0x"+String.valueOf(cmdidx)+"="+String.valueOf(m_uCmdIndex)+" cks"+String.valueOf(cumcks)+"="+String.valueOf(m_usCheckSum));
            bResendFlag = true;
            return false;
        }
        // Limits the copy to what arrived after the 8-byte prefix; a 64-byte read with bytesize
        // 100 copies 56 bytes.
        ret -= 8;
        if(bytesize>ret)
            bytesize = ret;
        ret += 8;
        String dump="";
        for( int i=0; i<ret; i++)dump=dump+Integer.toHexString(DataBuf[i])+", ";

        System.arraycopy(DataBuf, 8, buf, 0, bytesize);
        return true;
    }


    /**
     * Save button and key table.
     *
     * @param phmode
     * @param gamemode
     */
    public void saveCoordinateTable(int phmode, int gamemode){
        // Stores ptTbl as a JSON array under a per-phone, per-game key, marks that pair in
        // u8IsPtExist, and writes the whole bitmap under "ptExist", all in one synchronous commit.
        SharedPreferences prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Two-digit, zero-padded numbers; phone 1 and game 3 give "coordinateP01G03".
        String key_name = String.format("coordinateP%02dG%02d",phmode, gamemode);
        JSONArray jsin = new JSONArray();
        String dump = "Pt";
        for(int b: ptTbl){
            jsin.put(b);
            dump = dump + String.valueOf(b) + ", ";
        }
        editor.putString(key_name, jsin.toString());
        setIsPtExist(phmode, gamemode, true);
        Log.d(TAG, dump);
        jsin = new JSONArray();
        dump = "exist:";
        for(byte b: u8IsPtExist){
            dump = dump + String.valueOf(b) + ", ";
            jsin.put((int)b);
        }
        editor.putString("ptExist", jsin.toString());
        Log.d(TAG, dump);
        editor.commit();
    }

    /**
     * Load button and key table.
     *
     * @param phmode
     * @param gamemode
     */
    public void loadCoordinateTable(int phmode, int gamemode){
        // A missing key reads as "[]" and leaves ptTbl untouched. Entries are copied in order, so
        // a shorter stored array leaves the tail as it was. Parse or indexing exceptions are
        // printed, and whatever was copied before them stays.
        SharedPreferences prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        String key_name = String.format("coordinateP%02dG%02d",phmode, gamemode);
        String dump = "";
        try{
            JSONArray jsary = new JSONArray(prefs.getString(key_name, "[]"));
            for(int i = 0; i < jsary.length(); ++i) {
                ptTbl[i] = jsary.getInt(i);
                dump = dump + String.valueOf(ptTbl[i]) + ", ";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, dump);
    }

    /**
     * Test get version.
     *
     * @param buf Get the version information,..
     * @return result text.
     */
    String get_Version_test(byte[] buf) {

        // Diagnostic variant of get_Version. It skips the connection-flag checks and the checksum
        // check, returns a readable status string instead of a length, and does not update
        // m_u32CodeVer.
        String strver = "";
        DataBuf[0] = 0x12; DataBuf[1]=0xe;
        IntToByte(0,DataBuf,2);
        IntToByte(0,DataBuf,6);
        IntToByte(0x43485348,DataBuf,10);
        IntToByte(Checksum(DataBuf,14),DataBuf,14);
        // send command

        if (DeviceConnection.bulkTransfer(epOut, DataBuf, 64, USBCMD_TIMEOUT)
                != 64) {
            Log.d(TAG, "Send command Fail!");
            strver = "Send command Fail!";
            return strver;
        }

        // get response

        int inxfer = DeviceConnection.bulkTransfer(epIn, DataBuf, 64, USBCMD_TIMEOUT);
        if (inxfer < 18) {
            Log.d(TAG, "Get Data Fail! er=" + String.valueOf(inxfer));
            strver = "Get Data Fail! er=" + String.valueOf(inxfer);
            return strver;
        }
        if ((DataBuf[0] == 0x12) && isValidRespLen(DataBuf[2], buf)) {
            byte verLen = DataBuf[2];
            System.arraycopy(DataBuf,18,buf,0,DataBuf[2]);
            buf[DataBuf[2]]=0;
            Log.d(TAG, "Get Version Success!");
            byte[] versionData = new byte[verLen];
            System.arraycopy(DataBuf, 18, versionData, 0, verLen);
            String text = new String(versionData);
            strver = "Get Version Success! ver = " + text;
        }else{
            Log.d(TAG, "Get Version fail!");
            strver = "Get Version fail!";
        }

        return strver;
    }

    /**
     * used to write text to SDCard.
     *
     * @param fileName file name.
     * @param writeStr write content.
     */
    boolean writeFile(String fileName, String writeStr){
        // The result is true only once the text is written. Stream errors are logged and give false.
        boolean bRet = false;
        // Writes only to a mounted external volume; otherwise it returns false with nothing
        // created.
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            String baseStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File exDestDir = new File(baseStoragePath + LOCAL_PATH);
            if(!exDestDir.exists()) {
                // mkdirs creates the folder and any missing parents; if that fails, nothing is
                // written.
                boolean isCreated = exDestDir.mkdirs();
                if (!isCreated) {
                    Log.d(TAG, "创建失败");
                    return false;
                }
            }

            String destPath = baseStoragePath + LOCAL_PATH + "/" + fileName;
            FileOutputStream fileOut = null;
            try {
                // FileOutputStream creates the file or truncates an existing one, so the new
                // content replaces the old rather than appending to it.
                fileOut = new FileOutputStream(destPath);
                fileOut.write(writeStr.getBytes(StandardCharsets.UTF_8));
                bRet = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { if (fileOut != null) fileOut.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        return bRet;
    }

    private void getFiles(ArrayList<File> fileArray , String path)
    {
        // Collects only the regular files directly inside path, without descending into
        // subfolders. A missing or unreadable folder makes listFiles return null, so nothing is
        // added.
        File file = new File(path);
        File[] array = file.listFiles();

        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                File f = array[i];
                if (f.isFile())
                {
                    fileArray.add(f);
                }
            }
        }

    }
    public ArrayList<String> getFileList(String suffix) {
        ArrayList<String> fileNameList = new ArrayList<String>();
        ArrayList<File> fileArray = new ArrayList<File>();

        String baseStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        getFiles(fileArray,baseStoragePath + LOCAL_PATH + "/");

        for (int i = 0; i < fileArray.size(); i++) {
            File f = fileArray.get(i);
            String fileName = f.getName();
            // Takes the text after the last dot and compares it exactly and case-sensitively;
            // "a.b.json" yields "json". A name with no dot is compared whole, because lastIndexOf
            // returns -1.
            String fileSuffix = fileName.substring(fileName.lastIndexOf(".")+1);
            if (fileSuffix.equals(suffix)) {
                fileNameList.add(fileName);
                Log.d(TAG, fileName);
            }
        }
        return fileNameList;

    }

    /**
     * Read files.
     *
     * @param  fileName file name.
     */
    String readFile(String fileName) {
        // Returns null if the file cannot be opened or read.
        String baseStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sourcePath = baseStoragePath + LOCAL_PATH + "/" + fileName;

        String fileJson = null;
        FileInputStream fileIn = null;
        ByteArrayOutputStream fileByte = null;
        byte[] buff = new byte[1024];
        int len = 0;

        try {
            fileIn = new FileInputStream(sourcePath);
            fileByte = new ByteArrayOutputStream();
            while ((len = fileIn.read(buff)) != -1){
                fileByte.write(buff, 0, len);
            }

            // ByteArrayOutputStream.toString() decodes with the platform default charset, which on
            // Android is UTF-8, the same encoding writeFile uses.
            fileJson = fileByte.toString();
            fileIn.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileJson;
    }

    public void setDefaultGameData_KB(String curGame, int[] KbCoordinate, int[][]KbAttribute, int[]macroTable){
        // Picks between two built-in data sets by whether curGame contains
        // Transfer_Con.defPackageName[1]; every other name gets the second set. The target arrays
        // must be at least as long as the chosen source tables, and KbAttribute needs 160 rows.
        int i = 0;
        if(curGame.contains(Transfer_Con.defPackageName[1])){
            System.arraycopy(Game_WZRY_Data.tCOORDINATE_WZRY_KB, 0, KbCoordinate, 0, Game_WZRY_Data.tCOORDINATE_WZRY_KB.length);

            for(i = 0; i<160; i++){
                KbAttribute[i][0] = Game_WZRY_Data.tATTRIBUTE_WZRY_KB[i][0];
                KbAttribute[i][1] = Game_WZRY_Data.tATTRIBUTE_WZRY_KB[i][1];
                KbAttribute[i][2] = Game_WZRY_Data.tATTRIBUTE_WZRY_KB[i][2];
            }
            // The first data set puts 0xff in all five kbTbl slots, while the second uses fixed
            // row numbers.
            kbTbl[0] = (byte)0xff;
            kbTbl[1] = (byte)0xff;
            kbTbl[2] = (byte)0xff;
            kbTbl[3] = (byte)0xff;
            kbTbl[4] = (byte)0xff;
            System.arraycopy(Game_WZRY_Data.tMACRO_WZRY_KB, 0, macroTable, 0, Game_WZRY_Data.tMACRO_WZRY_KB.length);
        }
        else {
            System.arraycopy(Game_HPJY_Data.tCOORDINATE_HPJY_KB, 0, KbCoordinate, 0, Game_HPJY_Data.tCOORDINATE_HPJY_KB.length);

            for(i = 0; i<160; i++){
                KbAttribute[i][0] = Game_HPJY_Data.tATTRIBUTE_HPJY_KB[i][0];
                KbAttribute[i][1] = Game_HPJY_Data.tATTRIBUTE_HPJY_KB[i][1];
                KbAttribute[i][2] = Game_HPJY_Data.tATTRIBUTE_HPJY_KB[i][2];
            }
            kbTbl[0] = (byte)0x1a;
            kbTbl[1] = (byte)0x16;
            kbTbl[2] = (byte)0x04;
            kbTbl[3] = (byte)0x07;
            kbTbl[4] = (byte)0x82;
            System.arraycopy(Game_HPJY_Data.tMACRO_HPJY_KB, 0, macroTable, 0, Game_HPJY_Data.tMACRO_HPJY_KB.length);
        }
        // localSetting_KB is replaced by a fresh 100-entry array, so references taken earlier keep
        // the old values. Only the first four entries get non-zero defaults.
        localSetting_KB  = new int[100];

        localSetting_KB[0] = 5;
        localSetting_KB[1] = 5;
        localSetting_KB[2] = 1;
        localSetting_KB[3] = 0x29;
    }


    /**
     * Load game data.
     *
     * @param  gameName game name.
     *         KbCoordinate  reload KB coordinate
     *         KbAttribute reload KB related function attribute
     *         macroTable reload KB macro table.
     */
    public boolean loadGameData_KB(String gameName, String packageName, int[] KbCoordinate, int[][]KbAttribute, int[]macroTable) {
        // Reads one JSON array per device label and game, laid out as: 0 the header, 1 the game
        // name, 2 the package name, 3-322 the 320 coordinates, 323-802 the 160×3 attributes row by
        // row, 803-1826 the 1024 macro entries, and from 1827 the 100 local settings. Returns
        // false when nothing is stored, or when the stored game name, device label or package name
        // does not match.
        int appVer = 0;
        SharedPreferences prefs = getSharedPreferences("gamedata", MODE_PRIVATE);
        int i =0;
        int j = 0;
        if (prefs == null){
            prefs = getSharedPreferences("gamedata", MODE_PRIVATE);
            if(prefs == null){
                return false;
            }
        }
        // The key is the device label, "_" and the game name, e.g. "NA _game" while disconnected,
        // so each device label keeps its own record per game.
        String game_json = prefs.getString(getDeviceName()+"_"+gameName, "");
        if(game_json == null){
            return false;
        }else if(game_json.equals("")){
            return false;
        }
        try{
            JSONArray jsin = new JSONArray(game_json);
            if(jsin.length() > 0) {  //data exist
                String ver = jsin.getString(0);
                String gname = jsin.getString(1);
                String gPath = jsin.getString(2);
                // A header equal to the bare label counts as version 100. A header with a suffix,
                // such as the label plus "_101" that saveGameData_KB writes, yields the number
                // after the underscore.
                if(ver.equals(getDeviceName())) {
                    appVer = 100;
                }
                else if(ver.contains(getDeviceName())){
                    String gVer[] = ver.split("_");
                    appVer = Integer.parseInt(gVer[1]);
                }
                // contains rather than equals, so both the bare and the suffixed header pass this
                // check.
                if (gname.equals(gameName) && ver.contains(getDeviceName())) {
                    if (packageName.equals(gPath)) {
                        for (i = 0; i < (40 * 8); i++) {
                            KbCoordinate[i] = jsin.getInt(i + 3);
                        }
                        for (i = 0; i < 160; i++) {
                            for (j = 0; j < 3; j++) {
                                // Row i, column j sits at element 323 + 3i + j; row 2, column 1 is
                                // element 330.
                                KbAttribute[i][j] = jsin.getInt(i * 3 + 40 * 8 + 3 + j);
                            }
                        }
                        // Records with fewer than 1827 elements have no macro block, so their
                        // macros are zeroed instead.
                        if (jsin.length() >= 1827) {  //header 3 + coordinate 320 + attribute 480 + macro 1024
                            for (i = 0; i < (256) * 4; i++) {
                                macroTable[i] = jsin.getInt(i + 803);
                            }
                        } else {
                            for (i = 0; i < (256) * 4; i++) {
                                macroTable[i] = 0;
                            }
                        }

                        // Coordinate entry k sits at indices 2k (X) and 2k + 1 (Y), so this
                        // touches 282-283 and 288-289. 144 is 0x90, the value getDirectCenterIndex
                        // returns. Records with the bare-label header (version 100) take this
                        // path, and their local settings are reset to defaults instead of being
                        // read.
                        if (appVer < 101) {
                            // data saved by an older version: move entry 141 to the direct center entry 144
                            i = KbCoordinate[141 * 2];  //X
                            int iy = KbCoordinate[141 * 2 + 1]; //Y
                            // The vacated entry 141 gets 0x8000 coordinates and attributes 0xff,
                            // 0xffff, 0xffff, while entry 144 keeps the moved position with a
                            // first attribute of 0.
                            KbCoordinate[141 * 2] = 0x8000;
                            KbCoordinate[141 * 2 + 1] = 0x8000;
                            KbCoordinate[144 * 2] = i;
                            KbCoordinate[144 * 2 + 1] = iy;


                            KbAttribute[141][0] = 0xff;
                            KbAttribute[141][1] = 0xffff;
                            KbAttribute[141][2] = 0xffff;

                            KbAttribute[144][0] = 0;
                            KbAttribute[144][1] = 0xffff;
                            KbAttribute[144][2] = 0xffff;

                            //setting

                            localSetting_KB[0] = 5;
                            localSetting_KB[1] = 5;
                            localSetting_KB[2] = 1;
                            localSetting_KB[3] = 0x29;
                        } else {
                            // Newer records carry their own 100 local settings after the macro
                            // block.
                            for (i = 0; i < 100; i++) {
                                localSetting_KB[i] = jsin.getInt(i + 1827);
                            }
                        }
                    }
                    else
                        return false;
                }
                else
                    return false;
            }
            else
                return false;

        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // Scans attribute rows 0-143 and records in kbTbl[0] to kbTbl[4] the row whose first
        // column is 0x20 to 0x24. When several rows share a value the last one wins, and a value
        // not found keeps kbTbl's old entry. Rows 128-143 are stored as negative bytes and need &
        // 0xff when read back.
        for(int c=0; c<(16 + 128);c++){
            if(KbAttribute[c][0]== 0x20){
                kbTbl[0] = (byte)c;
            }
            else if (KbAttribute[c][0]== 0x21)
            {
                kbTbl[1] = (byte)c;
            }
            else if (KbAttribute[c][0]== 0x22)
            {
                kbTbl[2] = (byte)c;
            }
            else if (KbAttribute[c][0]== 0x23)
            {
                kbTbl[3] = (byte)c;
            }
            else if (KbAttribute[c][0]== 0x24)
            {
                kbTbl[4] = (byte)c;
            }
        }

        return true;
    }

    /**
     * Save one game data.
     *
     * @param  gameName game name.
     *         KbCoordinate  alt coordinate
     *         KbAttribute alt related function attribute
     *         macroTable alt macro Table.
     */
    public void saveGameData_KB(String gameName, String packageName, int[] KbCoordinate, int[][]KbAttribute, int[]macroTable){
        // Writes the layout loadGameData_KB expects, with the header set to the label plus "_101"
        // so the loader skips the old-version migration. Arrays are written at the lengths given,
        // but the loader assumes 320 coordinates, 160×3 attributes, 1024 macros and 100 settings.
        String gameHaderVer = getDeviceName() + "_" + String.valueOf(101);
        String gamename = getDeviceName()+"_"+gameName;
        SharedPreferences prefs = getSharedPreferences("gamedata", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsin = new JSONArray();
        jsin.put(gameHaderVer);
        jsin.put(gameName);
        jsin.put(packageName);
        for(int value: KbCoordinate){
            jsin.put(value);
        }
        for(int[] value: KbAttribute){
            for(int vinput:value)
                jsin.put(vinput);
        }
        for(int value: macroTable){
            jsin.put(value);

        }
        for(int value: localSetting_KB){
            jsin.put(value);
        }
        String strinput = jsin.toString();
        editor.putString(gamename,strinput);
        Log.d(TAG, "saveGameData_KB: " + strinput);
        // apply() updates the in-memory value at once, so the next getString sees it, and writes
        // to disk in the background.
        editor.apply();
    }

    /**
     * All save files are deleted
     */
    public void clearGameData_KB(){
        // Removes every record in "gamedata" for both device types, not just the current game. The
        // "userdata" coordinates and existence bitmap are left alone.
        SharedPreferences preferances =  getSharedPreferences("gamedata", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferances.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * All save files are deleted
     */
    public void deleteGameData_KB(){
        // Same effect as clearGameData_KB.
        SharedPreferences preferances =  getSharedPreferences("gamedata", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferances.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Load one game data
     *
     * @param  gameName game name.
     *         KbCoordinate  alt coordinate
     *         KbAttribute alt related function attribute
     *         macroTable alt macro Table.
     */
    public boolean loadGameData_GP(String gameName, String packageName, int[] KbCoordinate, int[][]KbAttribute, int[]macroTable){
        // Same record layout and key as the keyboard loader, but here the header must equal the
        // bare device label, as saveGameData_GP writes it. Records saved by saveGameData_KB, whose
        // headers end in "_101", are therefore rejected.
        SharedPreferences prefs = getSharedPreferences("gamedata", MODE_PRIVATE);
        int i =0;
        int j = 0;
        if (prefs == null){
            prefs = getSharedPreferences("gamedata", MODE_PRIVATE);
            if(prefs == null) {
                return false;
            }
        }
        String game_json = prefs.getString(getDeviceName()+"_"+gameName,"");
        if(game_json == null){
            return false;
        }
        else if(game_json.equals("")){
            return false;
        }
        try{
            JSONArray jsin = new JSONArray(game_json);
            Log.d(TAG, "loadGameData_GP: " + game_json);
            if(jsin.length() > 0) {//data exist
                String ver = jsin.getString(0);
                String gname = jsin.getString(1);
                String gPath = jsin.getString(2);
                if (gname.equals(gameName) && ver.equals(getDeviceName())) {
                    if(packageName.equals(gPath)) {
                        // Reads the main table plus four combo tables, i.e. five blocks of
                        // 2×getDeviceMaxButton() entries: 200 entries when the maximum is 20, or
                        // 180 when it is 18.
                        for (i = 0; i < getDeviceMaxButton() * 2 * 5; i++) {
                            KbCoordinate[i] = jsin.getInt(i + 3);
                        }
                        for (i = 0; i < getDeviceMaxButton(); i++) {
                            for (j = 0; j < 3; j++) {
                                // Attributes start at the fixed element 323 no matter how many
                                // coordinates were read, because saveGameData_GP always writes 320
                                // coordinates. Only the first getDeviceMaxButton() rows are taken.
                                KbAttribute[i][j] = jsin.getInt(i * 3 + 40 * 8 + 3 + j);
                            }
                        }
                        for (i = 0; i < 1024; i++) {//256*4=1024
                            // Reads the macro block at element 803; saveGameData_GP stores
                            // attrEvTbl there, so this fills macroTable with the event table.
                            macroTable[i] = jsin.getInt(i + 803);
                        }
                    }
                    else
                        return false;
                }
                else
                    return false;
            }
            else
                return false;
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Save one game data.
     *
     * @param  gameName game name.
     *         KbCoordinate  alt coordinate
     *         KbAttribute unused, the attribute table field is saved
     *         macroTable unused, the attribute event table field is saved
     */
    public void saveGameData_GP(String gameName, String packageName, int[] KbCoordinate, int[][]KbAttribute, int[]macroTable){
        // The key is the device label, "_" and the game name; the header is the bare label, which
        // is what loadGameData_GP matches against.
        String gamename = getDeviceName()+"_"+gameName;
        SharedPreferences prefs = getSharedPreferences("gamedata", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsin = new JSONArray();
        jsin.put(getDeviceName());
        jsin.put(gameName);
        jsin.put(packageName);
        // Always writes exactly 320 coordinates, so KbCoordinate needs at least 320 entries even
        // when a gamepad uses fewer.
        for(int i = 0; i<(40*8); i++){   //40*8
            jsin.put(KbCoordinate[i]);
        }
        for(int i= 0; i<160; i++) {
            for(int j= 0; j<3; j++) {
                jsin.put(attrTbl[i][j]);
            }
        }
        for(int i = 0; i<256*4; i++){   //256*4
            jsin.put(attrEvTbl[i]);
        }

            String strinput = jsin.toString();
            editor.putString(gamename,strinput);
            Log.d(TAG, "saveGameData_GP: " + strinput);
            // The success toast is shown before apply(), which only queues the disk write.
            Toast.makeText(GlobalVar.this, getResources().getString(R.string.string_pop_file_save_success), Toast.LENGTH_SHORT).show();
            editor.apply();
    }

    /**
     * Set default game data.
     *
     * @param  curGame game name.
     *         KbCoordinate  alt coordinate
     *         KbAttribute alt related function attribute
     *         macroTable alt macro Table.
     */
    public void setDefaultGameData_GP(String curGame, int[] KbCoordinate, int[][]KbAttribute, int[]macroTable){

        // Chooses built-in tables by the first Transfer_Con.defPackageName entry that curGame
        // contains, checked in the order 1, 3 to 10, then 0, falling back to the empty set. Device
        // code 17 gets the _M tables, and any other code, including 18, the _N tables. Only
        // entries 1 and 0 also load macros; the others leave macroTable as it was.
        int i  = 0;
        int j= 0;
        if(curGame.contains(Transfer_Con.defPackageName[1])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_WZRY_Data.tCOORDINATE_WZRY_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_WZRY_Data.tCOORDINATE_WZRY_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_WZRY_Data.tATTRIBUTE_WZRY_GP_M[i][0];
                    KbAttribute[i][1] = Game_WZRY_Data.tATTRIBUTE_WZRY_GP_M[i][1];
                    KbAttribute[i][2] = Game_WZRY_Data.tATTRIBUTE_WZRY_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_WZRY_Data.tATTRIBUTE_WZRY_GP_N[i][0];
                    KbAttribute[i][1] = Game_WZRY_Data.tATTRIBUTE_WZRY_GP_N[i][1];
                    KbAttribute[i][2] = Game_WZRY_Data.tATTRIBUTE_WZRY_GP_N[i][2];
                }

            }
            System.arraycopy(Game_WZRY_Data.tMACRO_WZRY_GP, 0, macroTable, 0, Game_WZRY_Data.tMACRO_WZRY_GP.length);
        }
        else if(curGame.contains(Transfer_Con.defPackageName[3])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_QQFC_Data.tCOORDINATE_QQFC_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_QQFC_Data.tCOORDINATE_QQFC_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_QQFC_Data.tATTRIBUTE_QQFC_GP_M[i][0];
                    KbAttribute[i][1] = Game_QQFC_Data.tATTRIBUTE_QQFC_GP_M[i][1];
                    KbAttribute[i][2] = Game_QQFC_Data.tATTRIBUTE_QQFC_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_QQFC_Data.tATTRIBUTE_QQFC_GP_N[i][0];
                    KbAttribute[i][1] = Game_QQFC_Data.tATTRIBUTE_QQFC_GP_N[i][1];
                    KbAttribute[i][2] = Game_QQFC_Data.tATTRIBUTE_QQFC_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[4])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_HYXD_Data.tCOORDINATE_HYXD_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_HYXD_Data.tCOORDINATE_HYXD_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_HYXD_Data.tATTRIBUTE_HYXD_GP_M[i][0];
                    KbAttribute[i][1] = Game_HYXD_Data.tATTRIBUTE_HYXD_GP_M[i][1];
                    KbAttribute[i][2] = Game_HYXD_Data.tATTRIBUTE_HYXD_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_HYXD_Data.tATTRIBUTE_HYXD_GP_N[i][0];
                    KbAttribute[i][1] = Game_HYXD_Data.tATTRIBUTE_HYXD_GP_N[i][1];
                    KbAttribute[i][2] = Game_HYXD_Data.tATTRIBUTE_HYXD_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[5])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_MRZH_Data.tCOORDINATE_MRZH_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_MRZH_Data.tCOORDINATE_MRZH_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_MRZH_Data.tATTRIBUTE_MRZH_GP_M[i][0];
                    KbAttribute[i][1] = Game_MRZH_Data.tATTRIBUTE_MRZH_GP_M[i][1];
                    KbAttribute[i][2] = Game_MRZH_Data.tATTRIBUTE_MRZH_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_MRZH_Data.tATTRIBUTE_MRZH_GP_N[i][0];
                    KbAttribute[i][1] = Game_MRZH_Data.tATTRIBUTE_MRZH_GP_N[i][1];
                    KbAttribute[i][2] = Game_MRZH_Data.tATTRIBUTE_MRZH_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[6])) {

            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_GRSM_Data.tCOORDINATE_GRSM_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_GRSM_Data.tCOORDINATE_GRSM_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_GRSM_Data.tATTRIBUTE_GRSM_GP_M[i][0];
                    KbAttribute[i][1] = Game_GRSM_Data.tATTRIBUTE_GRSM_GP_M[i][1];
                    KbAttribute[i][2] = Game_GRSM_Data.tATTRIBUTE_GRSM_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_GRSM_Data.tATTRIBUTE_GRSM_GP_N[i][0];
                    KbAttribute[i][1] = Game_GRSM_Data.tATTRIBUTE_GRSM_GP_N[i][1];
                    KbAttribute[i][2] = Game_GRSM_Data.tATTRIBUTE_GRSM_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[7])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_WPZZ_Data.tCOORDINATE_WPZZ_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_WPZZ_Data.tCOORDINATE_WPZZ_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table

            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_WPZZ_Data.tATTRIBUTE_WPZZ_GP_M[i][0];
                    KbAttribute[i][1] = Game_WPZZ_Data.tATTRIBUTE_WPZZ_GP_M[i][1];
                    KbAttribute[i][2] = Game_WPZZ_Data.tATTRIBUTE_WPZZ_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_WPZZ_Data.tATTRIBUTE_WPZZ_GP_N[i][0];
                    KbAttribute[i][1] = Game_WPZZ_Data.tATTRIBUTE_WPZZ_GP_N[i][1];
                    KbAttribute[i][2] = Game_WPZZ_Data.tATTRIBUTE_WPZZ_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[8])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_SPR_Data.tCOORDINATE_SPR_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_SPR_Data.tCOORDINATE_SPR_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_SPR_Data.tATTRIBUTE_SPR_GP_M[i][0];
                    KbAttribute[i][1] = Game_SPR_Data.tATTRIBUTE_SPR_GP_M[i][1];
                    KbAttribute[i][2] = Game_SPR_Data.tATTRIBUTE_SPR_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_SPR_Data.tATTRIBUTE_SPR_GP_N[i][0];
                    KbAttribute[i][1] = Game_SPR_Data.tATTRIBUTE_SPR_GP_N[i][1];
                    KbAttribute[i][2] = Game_SPR_Data.tATTRIBUTE_SPR_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[9])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_CYHX_Data.tCOORDINATE_CYHX_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_CYHX_Data.tCOORDINATE_CYHX_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_CYHX_Data.tATTRIBUTE_CYHX_GP_M[i][0];
                    KbAttribute[i][1] = Game_CYHX_Data.tATTRIBUTE_CYHX_GP_M[i][1];
                    KbAttribute[i][2] = Game_CYHX_Data.tATTRIBUTE_CYHX_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_CYHX_Data.tATTRIBUTE_CYHX_GP_N[i][0];
                    KbAttribute[i][1] = Game_CYHX_Data.tATTRIBUTE_CYHX_GP_N[i][1];
                    KbAttribute[i][2] = Game_CYHX_Data.tATTRIBUTE_CYHX_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[10])) {

            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_JL_Data.tCOORDINATE_JL_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_JL_Data.tCOORDINATE_JL_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_JL_Data.tATTRIBUTE_JL_GP_M[i][0];
                    KbAttribute[i][1] = Game_JL_Data.tATTRIBUTE_JL_GP_M[i][1];
                    KbAttribute[i][2] = Game_JL_Data.tATTRIBUTE_JL_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_JL_Data.tATTRIBUTE_JL_GP_N[i][0];
                    KbAttribute[i][1] = Game_JL_Data.tATTRIBUTE_JL_GP_N[i][1];
                    KbAttribute[i][2] = Game_JL_Data.tATTRIBUTE_JL_GP_N[i][2];
                }

            }
        }
        else if(curGame.contains(Transfer_Con.defPackageName[0])) {
            if(getDeviceIndex() == 17)  //M
                System.arraycopy(Game_HPJY_Data.tCOORDINATE_HPJY_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else  //N series
                System.arraycopy(Game_HPJY_Data.tCOORDINATE_HPJY_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            //set attr table
            if(getDeviceIndex() == 17) { //M
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_HPJY_Data.tATTRIBUTE_HPJY_GP_M[i][0];
                    KbAttribute[i][1] = Game_HPJY_Data.tATTRIBUTE_HPJY_GP_M[i][1];
                    KbAttribute[i][2] = Game_HPJY_Data.tATTRIBUTE_HPJY_GP_M[i][2];
                }
            }
            else{ //N series
                for (i = 0; i < (getDeviceMaxButton()); i++) {
                    KbAttribute[i][0] = Game_HPJY_Data.tATTRIBUTE_HPJY_GP_N[i][0];
                    KbAttribute[i][1] = Game_HPJY_Data.tATTRIBUTE_HPJY_GP_N[i][1];
                    KbAttribute[i][2] = Game_HPJY_Data.tATTRIBUTE_HPJY_GP_N[i][2];
                }

            }
            System.arraycopy(Game_HPJY_Data.tMACRO_HPJY_GP, 0, macroTable, 0, Game_HPJY_Data.tMACRO_HPJY_GP.length);
        }
        else{
            if(getDeviceIndex() == 17) //M series
                 System.arraycopy(Game_EMPTY_Data.tCOORDINATE_EMPTY_GP_M, 0, KbCoordinate, 0, getDeviceMaxButton()*2);
            else
                System.arraycopy(Game_EMPTY_Data.tCOORDINATE_EMPTY_GP_N, 0, KbCoordinate, 0, getDeviceMaxButton()*2);

            //set attr table
            if(getDeviceIndex() == 17) { //M series
                for(i = 0; i<(getDeviceMaxButton()); i++){
                    KbAttribute[i][0] = Game_EMPTY_Data.tATTRIBUTE_EMPTY_GP_M[i][0];
                    KbAttribute[i][1] = Game_EMPTY_Data.tATTRIBUTE_EMPTY_GP_M[i][1];
                    KbAttribute[i][2] = Game_EMPTY_Data.tATTRIBUTE_EMPTY_GP_M[i][2];
                }
            }
            else{ //N series
                for(i = 0; i<(getDeviceMaxButton()); i++){
                    KbAttribute[i][0] = Game_EMPTY_Data.tATTRIBUTE_EMPTY_GP_N[i][0];
                    KbAttribute[i][1] = Game_EMPTY_Data.tATTRIBUTE_EMPTY_GP_N[i][1];
                    KbAttribute[i][2] = Game_EMPTY_Data.tATTRIBUTE_EMPTY_GP_N[i][2];
                }

            }
        }

        // clear the 4 combo tables
        for(i =0 ; i< 4; i++){
            // Fills each combo block with 0x7fff. Combo i covers indices 2×max×(i+1) through
            // 2×max×(i+1) + 2×max − 1, e.g. 40-79 for combo 0 and 160-199 for combo 3 when the
            // maximum is 20.
            for(j = 0; j< getDeviceMaxButton(); j++) {
                KbCoordinate[getDeviceMaxButton() * (i + 1) * 2 + j * 2] = 0x7fff;
                KbCoordinate[getDeviceMaxButton() * (i + 1) * 2 + j * 2 + 1] = 0x7fff;
            }
        }
    }



    /**
     * Send coordinate table to device.
     */
    public void sendCoordinateToDevice_KB(){
        // Sends all 320 coordinates as 16 chunks of 20 entries (40 bytes) with command 0x59, the
        // first argument being the entry offset. Each chunk gets up to five tries. A chunk that
        // fails all five shows a toast and stops the upload, while the chunks before it have
        // already been sent.
        byte[] buf = new byte[64];
        int i= 0, j= 0;
        byte len = 0;
        if(getbIsUsbConnect()) {
            len = 20;
            j = 0;
            while (j < 320) {
                for (i = 0; i < len; i++) {
                    // Low byte first. The >> 8 and the byte cast keep bits 8-15, so values above
                    // 0xffff lose their upper bits.
                    buf[i * 2] = (byte) (coorTbl[j + i] & 0xff);
                    buf[i * 2 + 1] = (byte) (coorTbl[j + i] >> 8);
                }
                for (i = 0; i < 5; i++) {
                    if (tranSet_MultiValue(0x59, j, len * 2, buf) == true) {
                        j += len;
                        // Shrinks the last chunk when 320 is not a multiple of len; with len 20,
                        // every chunk is full.
                        if (j + len > 320) {
                            len = (byte) (320 - j);
                        }
                        break;
                    }
                }
                if (i >= 5) {
                    Toast.makeText(getApplicationContext(), "sendCoordinateToDevice_KB USB ERROR", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Send coordinate and combo tables to device.
     */
    public void sendCoordinateToDevice_GP(boolean flash){
        // Sends the main table as two halves (set_CurPtTbl tables 0 and 1), then each combo the
        // same way via tranSetComboTbl. The halves of combo n start at 2×max×(n+1) and 2×max×(n+1)
        // + max, e.g. 80 and 100 for n = 1 when max is 20. A failed half moves on to the next
        // combo without a toast.
        byte[] buf = new byte[64];
        int i= 0;
        for(i=0;i<getDeviceMaxButton();i++) {
            buf[i*2]=(byte)(coorTbl[i]&0xff);
            buf[i*2+1]=(byte)(coorTbl[i]>>8);
        }
        String dump = "";
        for(i=0;i<getDeviceMaxButton();i++)
        {dump= dump + " " + String.valueOf(coorTbl[i])+",";}
        if(set_CurPtTbl((byte)(getDeviceMaxButton() *2),(byte)(0),buf) ==true) {
            for(i=0;i<getDeviceMaxButton();i++) {
                buf[i*2]=(byte)(coorTbl[getDeviceMaxButton() +i]&0xff);
                buf[i*2+1]=(byte)(coorTbl[getDeviceMaxButton() +i]>>8);
            }
            if(set_CurPtTbl((byte)(getDeviceMaxButton() *2),(byte)(1),buf) ==true && flash == true) {
                // With flash set and both halves sent, command 0x64 carries the current phone and
                // the game index capped at 11, so game 15 is sent as 11.
                tranSet_Value(0x64, getmCurPhone(), Math.min(getmCurGame(),11));
            }
        }


    //combo send
        for(int n=0; n<4;n++) {
            for (i = 0; i < getDeviceMaxButton(); i++) {
                buf[i * 2] = (byte) (coorTbl[getDeviceMaxButton() * ((n + 1) * 2) + i] & 0xff);
                buf[i * 2 + 1] = (byte) (coorTbl[getDeviceMaxButton() * ((n + 1) * 2) + i] >> 8);
            }
            if(tranSetComboTbl((byte) n,(byte)(getDeviceMaxButton() *2),(byte)(0),buf) ==false)  continue;

            for (i = 0; i < getDeviceMaxButton(); i++) {
                buf[i * 2] = (byte) (coorTbl[getDeviceMaxButton() *((n+1)*2)+getDeviceMaxButton() + i] & 0xff);
                buf[i * 2 + 1] = (byte) (coorTbl[getDeviceMaxButton() *((n+1)*2)+getDeviceMaxButton() + i] >> 8);
            }
            if(tranSetComboTbl((byte) n,(byte)(getDeviceMaxButton() *2),(byte)(1),buf) ==false)  continue;

            if(flash == true) {
                // For each combo whose halves both succeed, flash sends command 0x4c with
                // arguments 0x0a and the combo number.
                tranSet_Value(0x4c, 0x0a, n);
            }
        }

    }

    /**
     * Get coordinate table from device.
     */
    public void getCoordinateFromDevice_KB(){
        // Reads the 320 coordinates back with command 0x58, passing the offset then the byte
        // count. That argument order differs from get_CurPtTbl's, which passes the count then the
        // table number. Each chunk gets five tries, and a failure shows a toast and stops.
        byte[] buf = new byte[64];
        int i= 0, j= 0, k = 0;
        byte len = 0;
        if(getbIsUsbConnect()) {
            len = 20;
            j = 0;
            while (j < 320) {
                for (k = 0; k < 5; k++) {
                    if (tranGet_Value(0x58, j, len * 2, buf) == true) {
                        for (i = 0; i < len; i++) {
                            // The payload bytes start at buf[16] because tranGet_Value drops the
                            // first two reply bytes.
                            coorTbl[j + i] = (buf[16 + i * 2] & 0xff) + ((buf[16 + i * 2 + 1] & 0xff) << 8);
                        }
                        j += len;
                        if (j + len > 320) {
                            len = (byte) (320 - j);
                        }
                        break;
                    }
                }
                if (k >= 5) {
                    Toast.makeText(getApplicationContext(), "getCoordinateFromDevice_KB USB ERROR", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Get coordinate and combo tables from device.
     */
    public void getCoordinateFromDevice_GP(){
        // Mirror of sendCoordinateToDevice_GP. Failed reads are skipped without notice and leave
        // the affected coorTbl entries unchanged, and a combo's second half is read only after its
        // first half succeeds.
        byte[] buf = new byte[64];
        short m;
        if(get_CurPtTbl((byte)(getDeviceMaxButton() *2),(byte)(0),buf) ==true)
        {
            for(m=0;m<getDeviceMaxButton();m++) {
                coorTbl[m]=((buf[m*2+1]&0xff)<<8);
                coorTbl[m]+=(buf[m*2]&0xff);
            }
            if(get_CurPtTbl((byte)(getDeviceMaxButton() *2),(byte)(1),buf) ==true)
            {
                for(m=0;m<getDeviceMaxButton();m++) {
                    coorTbl[getDeviceMaxButton() + m]=((buf[m*2+1]&0xff)<<8);
                    coorTbl[getDeviceMaxButton() +m]+=(buf[m*2]&0xff);
                }
            }
        }

        for(int l=0;l<4;l++) {
            if (tranGetComboTbl((byte) l, (byte) (getDeviceMaxButton() * 2), (byte) (0), buf) == true) {
                for (m = 0; m < getDeviceMaxButton(); m++) {
                    coorTbl[getDeviceMaxButton() * ((l + 1) * 2) + m] = ((buf[m * 2 + 1] & 0xff) << 8);
                    coorTbl[getDeviceMaxButton() * ((l + 1) * 2) + m] += (buf[m * 2] & 0xff);
                }
                if (tranGetComboTbl((byte) l, (byte) (getDeviceMaxButton() * 2), (byte) (1), buf) == true) {

                    for (m = 0; m < getDeviceMaxButton(); m++) {
                        coorTbl[getDeviceMaxButton() * ((l + 1) * 2) + m + getDeviceMaxButton()] = ((buf[m * 2 + 1] & 0xff) << 8);
                        coorTbl[getDeviceMaxButton() * ((l + 1) * 2) + m +getDeviceMaxButton()] += (buf[m * 2] & 0xff);
                    }
                }
            }
        }


    }

    /**
     * Send attribute table to device.
     */
    public void sendAttributeToDevice_KB(){
        // Sends the 160 attribute rows as five byte planes: plane 0 is the low byte of column 0,
        // planes 1 and 2 the low and high bytes of column 1, and planes 3 and 4 those of column 2.
        // Each plane goes in 40-row chunks with command 0x6d, whose argument packs the start row
        // and plane as row | plane << 16; plane 2 from row 40 is 0x00020028. That is 20 transfers,
        // each with five tries.
        byte[] buf = new byte[64];
        int i= 0, j= 0;
        byte len = 0;
        if(getbIsUsbConnect()) {
            len = 40;  //num for one send

            for(j=0; j<5;j++) {
                i = 0;
                while (i < 160) {
                    if (j == 0) {
                        for (int n = 0; n < len; n++) {
                            buf[n] = (byte) (attrTbl[n + i][j] & 0xff);  //keymapping
                        }
                    }
                    else if (j==1)
                    {
                        for (int n = 0; n < len; n++) {
                            buf[n] = (byte) (attrTbl[n + i][1]& 0xff);
                        }
                    }
                    else if (j==2)
                    {
                        for (int n = 0; n < len; n++) {
                            buf[n] = (byte) ((attrTbl[n + i][1] & 0xff00)>>8);
                        }
                    }
                    else if (j==3)
                    {
                        for (int n = 0; n < len; n++) {
                            buf[n] = (byte) (attrTbl[n + i][2]& 0xff);
                        }
                    }
                    else
                    {
                        for (int n = 0; n < len; n++) {
                            buf[n] = (byte) ((attrTbl[n + i][2] & 0xff00)>>8);
                        }
                    }

                    int k;
                    for (k = 0; k < 5; k++) {
                        if (tranSet_MultiValue(0x6d, i | (j << 16), len, buf) == true) {   //0x6d
                            i += len;
                            if (i + len > 320) {
                                len = (byte) (320 - i);
                            }
                            break;
                        }
                    }
                    if (k >= 5) {
                        Toast.makeText(getApplicationContext(), "sendAttributeToDevice_KB USB ERROR", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

        }
    }

    /**
     * Send attribute table to device.
     */
    public void sendAttributeToDevice_GP(boolean flash){
        // Sends each of the three columns as one transfer of the low bytes of the first max rows,
        // using command 0x6b with the column as argument; the keyboard path uses 0x6d instead.
        // Failures after five tries are ignored. With flash set, command 0x71 is then sent with up
        // to five tries.
        byte[] buf = new byte[64];
        int i= 0, j= 0;
        if(getbIsUsbConnect()) {
            for(j=0; j<3;j++) {
                String dump="";
                for(i=0;i<getDeviceMaxButton();i++)
                {buf[i] = (byte)attrTbl[i][j]; dump = dump + String.valueOf(buf[i])+", "; }
                for(int k=0;k<5;k++) {
                    if(tranSet_MultiValue(0x6b,j,getDeviceMaxButton(),buf) != true) continue;
                    break;
                }
            }
            if(flash == true) {
                for (int k = 0; k < 5; k++) {
                    if (tranSet_Value(0x71, 0, 0) == true) break;
                }
            }
        }
    }

    /**
     * Get all attribute table from device.
     */
    public void getAttributeFromDevice_KB(){
        // Reads the same five planes with command 0x6c and merges each byte into the existing int,
        // keeping its other byte; an entry of 0x1234 that receives 0xab in plane 2 becomes 0xab34.
        // Plane 0 replaces column 0 outright.
        byte[] buf = new byte[64];
        int i= 0, j= 0;
        byte len = 0;
        if(getbIsUsbConnect()) {
            len = 40;  //num for one send

            for(j=0; j<5;j++) {
                i = 0;
                while (i < 160) {
                    int k;
                    for (k = 0; k < 5; k++) {
                        if (tranGet_Value(0x6c, i | (j << 16), len, buf) != true) {
                            continue;
                        }
                        if (j == 0) {
                            for (int n = 0; n < len; n++) {
                                attrTbl[n + i][j] = (buf[16 + n]&0xff);  //keymapping
                            }
                        }
                        else if (j==1)
                        {
                            for (int n = 0; n < len; n++) {
                                attrTbl[n + i][1] = (attrTbl[n + i][1]&0xff00) + (buf[16 + n]&0xff);
                            }
                        }
                        else if (j==2)
                        {
                            for (int n = 0; n < len; n++) {
                                attrTbl[n + i][1] = (attrTbl[n + i][1]&0xff) + ((buf[16 + n]&0xff)<<8);
                            }
                        }
                        else if (j==3)
                        {
                            for (int n = 0; n < len; n++) {
                                attrTbl[n + i][2] = (attrTbl[n + i][2]&0xff00) + (buf[16 + n]&0xff);
                            }
                        }
                        else
                        {
                            for (int n = 0; n < len; n++) {
                                attrTbl[n + i][2] = (attrTbl[n + i][2]&0xff) + ((buf[16 + n]&0xff)<<8);
                            }
                        }

                        i += len;
                        if (i + len > 320) {
                            len = (byte) (320 - i);
                        }
                        break;
                    }
                    if (k >= 5) {
                        Toast.makeText(getApplicationContext(), "getAttributeFromDevice_KB USB ERROR", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

        }
    }

    /**
     * Get all attribute table from device.
     */
    public void getAttributeFromDevice_GP(){
        // Reads each column with command 0x6a and length 0. A column whose five tries all fail is
        // skipped and keeps its old values.
        byte[] buf = new byte[64];
        int i= 0;
        if(getbIsUsbConnect()) {
            for(i=0; i<3;i++) {
                int k = 0;
                for ( k = 0; k < 5; k++) {
                    if (tranGet_Value(0x6a, i, 0, buf) == true) { break;}
                }
                if(k>=5)  continue;
                for(int m=0; m<getDeviceMaxButton();m++){
                    attrTbl[m][i] = (int)buf[m+16]&0xff;
                }
            }
        }

    }

    /**
     * Send local setting to device.
     */
    public void sendLocalSettingToDevice(){
        // Runs only when the device supports multi-shot help. Sends the rocker range with command
        // 0x1d and the force-view-out state with command 0x63 (0x08 or 0x00, plus 0x08), each with
        // up to four attempts and the results ignored.
        if(getIsSupportMultiShotHelp_KB() == true) {
            tranSet_Value_retry(0x1d, getRockerMoveRange_KB(),0, 3);  //move range
            if(bIsForceViewOut == true) {
                tranSet_Value_retry(0x63, 0x08, 0x08, 3);
            }
            else{
                tranSet_Value_retry(0x63, 0x00, 0x08, 3);
            }
        }

    }


    /**
     * The capability getters share one shape: the device code from getDeviceIndex selects a
     * minimum packed firmware version, some codes qualify whatever their version, and a
     * disconnected device (code 0) always gets false. Here 0x01000106 is what getVerData makes of
     * "1.1.6". Example: version "1.1.5" passes for codes 49 and 50 (minimum 0x01000103) but not
     * for code 33.
     */
    public boolean getIsSupportAttributeEventTable_KB(){
        if(getDeviceIndex() == 33) { //Monitor
            if(get_IntVersion() >= 0x01000106) return true;
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x01000103 )return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66) {
            return true;
        }
        return false;
    }


    /**
     * Codes 33, 49 and 50 all need 0x0100010a ("1.1.10"); codes 65 and 66 always qualify.
     */
    public boolean getIsSupportEditMode_KB(){
        if(getDeviceIndex() == 33) { //Monitor
            if(get_IntVersion() >= 0x0100010a) return true;
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x0100010a) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66) {
            return true;
        }
        return false;
    }

    /**
     * Only codes 49 and 50 can qualify, from version 0x01000104.
     */
    public boolean getIsSupportSwitchTVMode_KB(){
        if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x01000104) return true;
        }
        return false;
    }


    /**
     * Code 33 qualifies from 0x0100010a, codes 49 and 50 from the lower 0x01000109, and codes 65
     * and 66 always.
     */
    public boolean getIsSupportKeySplit_KB(){
        if(getDeviceIndex() == 33) {  //Monitor
            if(get_IntVersion() >= 0x0100010a) return true;  //support key split
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x01000109) return true;  //support key split
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66) {
            return true;
        }
        return false;
    }

    /**
     * Also gates sendLocalSettingToDevice. Code 33 qualifies from 0x0100010e, and codes 49 and 50
     * from 0x01000112.
     */
    public boolean getIsSupportMultiShotHelp_KB(){
        if(getDeviceIndex() == 33) {  //Monitor
            if(get_IntVersion() >= 0x0100010e) return true;
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x01000112) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66) {
            return true;
        }
        return false;
    }

    public boolean getIsSupportShotHelpPosture_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x0100010f)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1/X2

            if(get_IntVersion() >= 0x01000118) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66) {
            return true;
        }
        return false;
    }

    /**
     * Here codes 65 and 66 differ: 65 needs 0x01000104, while 66 always qualifies.
     */
    public boolean getIsSupportShotHelpTrigger_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000110)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 /X2
            if(get_IntVersion() >= 0x0100011d) return true;
        }
        else if(getDeviceIndex() == 65){ //MR1
            if((get_IntVersion() >= 0x01000104)){
                return true;
            }
        }
        else if(getDeviceIndex() == 66){ //U41
            return true;
        }
        return false;
    }

    /**
     * Same split as the previous getter, with higher minimums: 0x01000112 for code 33, 0x01000120
     * for 49 and 50, and 0x01000105 for 65.
     */
    public boolean getIsSupportShotHelpTrigger1_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000112)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 /X2
            if(get_IntVersion() >= 0x01000120) return true;
        }
        else if(getDeviceIndex() == 65){ //MR1
            if((get_IntVersion() >= 0x01000105)){
                return true;
            }
        }
        else if(getDeviceIndex() == 66){ //U41
            return true;
        }
        return false;
    }

    /**
     * Code 33 qualifies from 0x01000113, codes 49 and 50 from 0x01000121, code 65 from 0x01000106,
     * and code 66 always.
     */
    public boolean getIsSupportBagWithMouse_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000113)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1/X2
            if(get_IntVersion() >= 0x01000121) return true;
        }
        else if(getDeviceIndex() == 65){ //MR1
            if((get_IntVersion() >= 0x01000106)){
                return true;
            }
        }
        else if(getDeviceIndex() == 66){  //U41
            return true;
        }

        return false;
    }

    /**
     * Unlike several getters above, codes 65 and 66 are version-gated here, from 0x01000103.
     */
    public boolean getIsSupportVirtualMouse_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000110)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1/X2
            if(get_IntVersion() >= 0x01000119) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66){ //MR1 / U41
            if((get_IntVersion() >= 0x01000103)){
                return true;
            }
        }

        return false;
    }

    /**
     * Same as the virtual-mouse check, except codes 49 and 50 need the higher 0x01000124.
     */
    public boolean getIsSupportMousePressSwitch_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000110)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1/X2
            if(get_IntVersion() >= 0x01000124) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66){ //MR1 / U41
            if((get_IntVersion() >= 0x01000103)){
                return true;
            }
        }

        return false;
    }

    /**
     * Gamepad codes 1, 2 and 17 qualify from 0x01000119 ("1.1.25"); code 18 never qualifies.
     */
    public boolean getIsSupportNewMacro_GP(){

        //FOR GAMEPAD
        if(getDeviceIndex() == 1 || getDeviceIndex() == 2 || getDeviceIndex() == 17) {
            if(get_IntVersion() >= 0x01000119) return true;  //support new macro flag
        }
        return false;
    }


    /**
     * for KB devices.
     */
    public boolean getIsSupportMouseSideKeyAndHorSense(){
        // Codes 65 and 66 qualify whatever their version; any code outside the four groups gives
        // false.
        if(getDeviceIndex() == 49 || getDeviceIndex() == 50){ //KB X1 / X2
            if(get_IntVersion() >= 0x01000110) {
                return true;
            }
        }else if(getDeviceIndex() == 33){  //MP1
            if(get_IntVersion() >= 0x0100010E) {
                return true;
            }
        }
        else if(getDeviceIndex() == 65) { //MR1  SUPPORT
            return true;
        }
        else if(getDeviceIndex() == 66) { //U41  SUPPORT
            return true;
        }
        else{
            return false;
        }
        return false;
    }

    /**
     * Codes 49 and 50 need 0x01000125 here, while the define variant below needs 0x01000126; the
     * other codes share the same minimums in both.
     */
    public boolean getIsSupportShptHelpInsert_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000113)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x01000125) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66){ //MR1 / U41
            if((get_IntVersion() >= 0x01000106)){
                return true;
            }
        }
        return false;
    }

    public boolean getIsSupportShptHelpInsertDefine_KB(){
        if(getDeviceIndex() == 33){  //Monitor
            if((get_IntVersion() >= 0x01000113)){
                return true;
            }
        }
        else if(getDeviceIndex() == 49 || getDeviceIndex() == 50) { //KB X1 / X2
            if(get_IntVersion() >= 0x01000126) return true;
        }
        else if(getDeviceIndex() == 65 || getDeviceIndex() == 66){ //MR1 / U41
            if((get_IntVersion() >= 0x01000106)){
                return true;
            }
        }
        return false;
    }

    /**
     * Send attribute event table to device.
     */
    public void sendAttributeEventTableToDevice_KB(){
        // Sends the 1024 event entries in 40-byte chunks with command 0x6b and the start offset as
        // argument: 25 full chunks, then 24 bytes at offset 1000. Returns at once if the device
        // does not support the table; a chunk that fails five tries shows a toast and stops.
        byte[] buf = new byte[64];
        int i= 0, j= 0;
        int len = 0;
        if(getIsSupportAttributeEventTable_KB() == false){
            return;
        }
        if(getbIsUsbConnect()) {
            len = 40;  // max: 256*4, 1 command: 40 bytes
            for(j=0; j<(1024);j+=len) { //SEND
                if( (j+len) > (1024)) {  //256*4
                    len = (1024) - j;
                }
                for(i=0;i<len;i++) {
                    buf[i]=(byte)attrEvTbl[j+i];
                }
                int k;
                for(k=0;k<5;k++) {
                    // The count expression always equals len here, because len has already been
                    // shrunk for the last chunk.
                    if(tranSet_MultiValue(0x6b,j,j+len >= (1024) ? ((1024)- j):len,buf) != true)
                        continue;
                    break;
                }
                if(k >= 5){
                    Toast.makeText(getApplicationContext(), "sendAttributeEventTableToDevice_KB USB ERROR", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Send attribute event table to device.
     */
    public void sendAttributeEventTableToDevice_GP(boolean flash){
        // Sends only the first 250 entries, in chunks of 30 with command 0x6d: eight full chunks,
        // then 10 bytes at offset 240. Chunks failing five tries are skipped without notice. There
        // is no connection check of its own; each tranSet_MultiValue call returns false at once
        // when disconnected.
        byte[] buf = new byte[64];
        int i= 0, j= 0;
        byte byNum = 30;  //for one send len: 30 bytes
        String dump="";

        for(j=0; j<(250);j+=byNum) {
            if( (j+byNum) > (250)) {
                byNum = (byte) ((250) - j);
            }
            for(i=0;i<byNum;i++) {
                buf[i]=(byte)attrEvTbl[j+i];
                dump = dump + String.valueOf(buf[i]&0xff)+", ";
            }
            for(int k=0;k<5;k++) {
                if(tranSet_MultiValue(0x6d,j,j+byNum >= (250) ? ((250)- j):byNum,buf) != true)
                    continue;
                break;
            }


        }
        if(flash==true) {
            // A single 0x71 attempt; only its success is logged.
            if (tranSet_Value(0x71, 0, 0) != true) return;
            else{
                Log.d(TAG, "Attr ev save ok: ");
            }
        }

    }

    /**
     * Get attribute event table from device.
     */
    public void getAttributeEventTableFromDevice_KB(){
        // Reads the 1024 entries in 40-byte chunks with command 0x6a (the keyboard write uses
        // 0x6b), the last chunk being 24 bytes at offset 1000. Chunks that fail five tries are
        // skipped without notice and keep their old values.
        byte[] buf = new byte[64];
        byte len = 0;
        byte byNum = 0x28;
        if(getIsSupportAttributeEventTable_KB() == false){
            return;
        }
        len = byNum;  // max: 256*4, 1 command: 40 bytes
        for(int n=0; n<(1024);n+=len) {
            if( (n+len) > (1024)) {  //256*4
                len = (byte) ((1024) - n);
            }
            for(int k=0;k<5;k++) {
                if(tranGet_Value(0x6a,n,n+len >= (1024) ? ((1024)- n):len,buf) != true)
                    continue;
                for(int m=0;m<len;m++) { attrEvTbl[n+m]=buf[m + 16]&0xff;}
                break;
            }
        }
    }

    /**
     * Get attribute event table from device.
     */
    public void getAttributeEventTableFromDevice_GP(){
        // Reads 250 entries with command 0x6c. len stays 30 while the requested count drops to 10
        // for the final chunk at offset 240, and the copy loop's n + m < 250 bound stops after
        // those 10.
        byte[] buf = new byte[64];
        byte len = 30;
        for(int n=0; n<(250);n+=len) {
            for(int k=0;k<5;k++) {
                if(tranGet_Value(0x6c,n,n+len >= (250) ? ((250)- n):len,buf) != true)
                    continue;

                for(int m=0;m<len && n+m<250;m++) {
                    attrEvTbl[n+m]=buf[m + 16]&0xff;
                }
                break;
            }
        }
    }

    /**
     * The gamepad codes here include 18, unlike getIsDeviceSameType; 0 (disconnected) matches no
     * group in any of these predicates.
     */
    public boolean getIsCurDeviceGamePad() {
        return getDeviceIndex() == 1 || getDeviceIndex() == 17 || getDeviceIndex() == 2 || getDeviceIndex() == 18;
    }

    public boolean getIsLastConDeviceGamePad() {
        return getLastConnectDeviceIndex() == 1 || getLastConnectDeviceIndex() == 17 || getLastConnectDeviceIndex() == 2
                || getLastConnectDeviceIndex() == 18;
    }

    /**
     * Keyboard group: codes 33, 49, 50, 65 and 66. The next two pairs of predicates split it into
     * 49 and 50, and 33, 65 and 66.
     */
    public boolean getIsCurDeviceKB() {
        return getDeviceIndex() == 49 || getDeviceIndex() == 50 || getDeviceIndex() == 33 || getDeviceIndex() == 65
                || getDeviceIndex() == 66;
    }

    public boolean getIsLastConDeviceKB() {
        return getLastConnectDeviceIndex() == 49 || getLastConnectDeviceIndex() == 50
                || getLastConnectDeviceIndex() == 33 || getLastConnectDeviceIndex() == 65
                || getLastConnectDeviceIndex() == 66;
    }

    public boolean getIsCurDeviceKBBox() {
        return getDeviceIndex() == 49 || getDeviceIndex() == 50;
    }

    public boolean getIsLastConDeviceKBBox() {
        return getLastConnectDeviceIndex() == 49 || getLastConnectDeviceIndex() == 50;
    }

    public boolean getIsCurDeviceKB_Monitor() {
        return getDeviceIndex() == 33 || getDeviceIndex() == 65 || getDeviceIndex() == 66;
    }

    public boolean getIsLastConDeviceKB_Monitor() {
        return getLastConnectDeviceIndex() == 33 || getLastConnectDeviceIndex() == 65
                || getLastConnectDeviceIndex() == 66;
    }

    /**
     * KB direct center index.
     */
    public int getDirectCenterIndex() {
        // 0x90 is 144, the entry that loadGameData_KB moves old entry 141 into.
        return 0x90;
    }

    /**
     * Convert a mouse event to a key event code.
     *
     * @param type event type, 0: mouse button, 1: key, 2: other mouse bit.
     * @param value event value.
     * @return key event code, 0x29 if unknown.
     */
    public int switchMouseToKeyEvent(int type, int value) {
        // Only the low 7 bits of type select the mode. Mode 0 maps a single button bit 0x01-0x80
        // to 0x80-0x87, mode 1 passes the value's low byte through, and mode 2 maps bits 0x01-0x20
        // to 0x8a-0x8f. Anything else, including several bits at once such as 0x03, gives 0x29.
        // Example: type 0x81 is mode 1, so value 0x104 gives 0x04.
        int mode = type & 0x7f;
        int keyEvent = 0x29;
        if (mode == 0) {
            switch (value & 0xff) {
                case 0x01: keyEvent = 0x80; break;
                case 0x02: keyEvent = 0x81; break;
                case 0x04: keyEvent = 0x82; break;
                case 0x08: keyEvent = 0x83; break;
                case 0x10: keyEvent = 0x84; break;
                case 0x20: keyEvent = 0x85; break;
                case 0x40: keyEvent = 0x86; break;
                case 0x80: keyEvent = 0x87; break;
                default: break;
            }
        } else if (mode == 1) {
            keyEvent = value & 0xff;
        } else if (mode == 2) {
            switch (value & 0xff) {
                case 0x01: keyEvent = 0x8a; break;
                case 0x02: keyEvent = 0x8b; break;
                case 0x04: keyEvent = 0x8c; break;
                case 0x08: keyEvent = 0x8d; break;
                case 0x10: keyEvent = 0x8e; break;
                case 0x20: keyEvent = 0x8f; break;
                default: break;
            }
        }
        return keyEvent;
    }
}
