/*
 * Exercises the GlobalVar application object through the calls its screens make: default game
 * tables, saving and loading them as records in SharedPreferences, sending and reading them over
 * the adapter protocol, plain value commands, ISP frames and files on external storage. Each test
 * plugs an AdapterStandIn into the app, then builds MainActivity so the activity itself makes the
 * connection. The assertions read the buffers the adapter keeps. System properties set before
 * connecting choose the name and firmware version the adapter reports. tearDown clears those
 * properties and unplugs, so no test inherits another's adapter.
 */
package com.syvitro.soeghtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** GlobalVar as its callers use it, against the stand-in adapter that MainActivity connects. */
@RunWith(RobolectricTestRunner.class)
public class GlobalVarTest {
    /**
     * Both keys come from Transfer_Con.defPackageName, so records are stored under the same
     * package names the app itself uses.
     */
    static final String WZRY = Transfer_Con.defPackageName[1];
    static final String HPJY = Transfer_Con.defPackageName[0];
    /**
     * Robolectric's application, cast to GlobalVar; its coorTbl, attrTbl, attrEvTbl, kbTbl and
     * localSetting_KB are shared fields that the tests overwrite directly.
     */
    GlobalVar app;

    @Before
    public void setUp() {
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Without this, a name or version set by one test would change the adapter that the next
        // test connects.
        System.clearProperty("adapter.name");
        System.clearProperty("adapter.version");
        AdapterStandIn.unplug();
    }

    /**
     * Sets the name before plugging in and before the activity is built, because the activity's
     * setup is what connects. A null name leaves the property unset, and the adapter then reports
     * its default, GM1 in plainCommandsAndReadings.
     */
    AdapterStandIn connect(String name) {
        if (name != null) System.setProperty("adapter.name", name);
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0xc113);
        // setup drives the activity through create, start and resume. That is where the connection
        // is made; without it the GlobalVar calls below would find no device.
        Robolectric.buildActivity(MainActivity.class).setup();
        return adapter;
    }

    /**
     * Reads entry index of a little-endian 16-bit table: low byte at 2*index, high byte at
     * 2*index+1, each masked so a negative byte does not sign-extend. For example, bytes 0x34,
     * 0x12 at positions 10 and 11 give le16(table, 5) = 0x1234.
     */
    static int le16(byte[] table, int index) {
        return (table[index * 2] & 0xff) | (table[index * 2 + 1] & 0xff) << 8;
    }

    /**
     * Copies row by row, because cloning only the outer array would share the rows, and
     * clearTables would then zero the snapshot as well.
     */
    static int[][] copy(int[][] table) {
        int[][] out = new int[table.length][];
        for (int i = 0; i < table.length; i++) out[i] = table[i].clone();
        return out;
    }

    /**
     * Zeroes the tables in place rather than replacing them, because the GlobalVar calls receive
     * these same array references; a later load or read must refill them for the asserts to pass.
     */
    void clearTables() {
        Arrays.fill(app.coorTbl, 0);
        Arrays.fill(app.attrEvTbl, 0);
        for (int[] row : app.attrTbl) Arrays.fill(row, 0);
    }

    @Test
    public void gamepadGameDataDefaultsSavesLoadsAndClears() {
        connect(null);
        // The gamepad defaults for WZRY copy the start of Game_WZRY_Data.tCOORDINATE_WZRY_GP_M
        // into coorTbl and leave 0x7fff at entry 199.
        app.setDefaultGameData_GP(WZRY, app.coorTbl, app.attrTbl, app.attrEvTbl);
        assertArrayEquals(Arrays.copyOf(Game_WZRY_Data.tCOORDINATE_WZRY_GP_M, 40), Arrays.copyOf(app.coorTbl, 40));
        assertEquals(0x7fff, app.coorTbl[199]);
        app.attrTbl[19][0] = 3;
        app.attrEvTbl[249] = 0xff;
        int[] coordinates = app.coorTbl.clone();
        int[][] attributes = copy(app.attrTbl);
        // Saved under the name "Honor", so the load under "Other" just below has to fail while the
        // load under "Honor" succeeds.
        app.saveGameData_GP(WZRY, "Honor", app.coorTbl, app.attrTbl, app.attrEvTbl);
        clearTables();

        assertFalse(app.loadGameData_GP(WZRY, "Other", app.coorTbl, app.attrTbl, app.attrEvTbl));
        assertTrue(app.loadGameData_GP(WZRY, "Honor", app.coorTbl, app.attrTbl, app.attrEvTbl));
        // The gamepad round trip is checked over the first 200 coordinates and the first 20
        // attribute rows, plus the event entry 249 set above.
        assertArrayEquals(Arrays.copyOf(coordinates, 200), Arrays.copyOf(app.coorTbl, 200));
        assertArrayEquals(Arrays.copyOf(attributes, 20), Arrays.copyOf(app.attrTbl, 20));
        assertEquals(0xff, app.attrEvTbl[249]);

        // clearGameData_KB also removes the gamepad record saved above, as the failed reload on
        // the next line shows.
        app.clearGameData_KB();
        assertFalse(app.loadGameData_GP(WZRY, "Honor", app.coorTbl, app.attrTbl, app.attrEvTbl));
    }

    @Test
    public void keyboardGameDataDefaultsSavesAndLoads() {
        connect("BX1");
        app.setDefaultGameData_KB(HPJY, app.coorTbl, app.attrTbl, app.attrEvTbl);
        // The keyboard defaults for HPJY with a BX1 adapter fill kbTbl with exactly these five
        // bytes.
        assertArrayEquals(new byte[]{0x1a, 0x16, 0x04, 0x07, (byte) 0x82}, app.kbTbl);
        app.localSetting_KB[5] = 9;
        int[] coordinates = app.coorTbl.clone();
        int[][] attributes = copy(app.attrTbl);
        app.saveGameData_KB(HPJY, "Peace", app.coorTbl, app.attrTbl, app.attrEvTbl);
        clearTables();
        // Fresh arrays replace localSetting_KB and kbTbl, so the asserts below can only pass if
        // the load refills them from the stored record.
        app.localSetting_KB = new int[100];
        app.kbTbl = new byte[5];

        assertTrue(app.loadGameData_KB(HPJY, "Peace", app.coorTbl, app.attrTbl, app.attrEvTbl));
        assertArrayEquals(coordinates, app.coorTbl);
        assertArrayEquals(attributes, app.attrTbl);
        assertEquals(9, app.localSetting_KB[5]);
        assertArrayEquals(new byte[]{0x1a, 0x16, 0x04, 0x07, (byte) 0x82}, app.kbTbl);
    }

    @Test
    public void anOlderKeyboardRecordMovesRow141ToTheDirectCentre() throws Exception {
        connect("BX1");
        app.setDefaultGameData_KB(HPJY, app.coorTbl, app.attrTbl, app.attrEvTbl);
        // Each row takes two coordinate entries, so row 141 starts at entry 282.
        app.coorTbl[141 * 2] = 1234;
        app.saveGameData_KB(HPJY, "Peace", app.coorTbl, app.attrTbl, app.attrEvTbl);
        SharedPreferences prefs = app.getSharedPreferences("gamedata", 0);
        JSONArray record = new JSONArray(prefs.getString("X1 _" + HPJY, ""));
        record.put(0, "X1 ");
        // commit writes synchronously, so the load below reads the edited array and not the
        // original.
        prefs.edit().putString("X1 _" + HPJY, record.toString()).commit();

        assertTrue(app.loadGameData_KB(HPJY, "Peace", app.coorTbl, app.attrTbl, app.attrEvTbl));
        assertEquals(1234, app.coorTbl[app.getDirectCenterIndex() * 2]);
        assertEquals(0x8000, app.coorTbl[141 * 2]);
        assertEquals(0xff, app.attrTbl[141][0]);
        assertEquals(0x29, app.localSetting_KB[3]);
    }

    @Test
    public void gamepadTablesGoToTheAdapterAndComeBack() {
        AdapterStandIn adapter = connect(null);
        // Phone 1 and game 3 make the adapter file the saved coordinates under slot key 1 << 8 | 3
        // = 0x103, which is checked below.
        app.setmCurPhone(1);
        app.setmCurGame(3);
        app.setDefaultGameData_GP(WZRY, app.coorTbl, app.attrTbl, app.attrEvTbl);
        // Entry 40 * 3 + 5 = 125 is entry 5 of the fourth 40-entry block of coorTbl; the adapter
        // receives that block as combos[2].
        app.coorTbl[40 * 3 + 5] = 0x1234;
        for (int i = 0; i < 20; i++) app.attrTbl[i][2] = i + 1;
        for (int i = 0; i < 250; i++) app.attrEvTbl[i] = i;
        int[] coordinates = app.coorTbl.clone();
        int[][] attributes = copy(app.attrTbl);

        // With true passed, the adapter also keeps saved copies: a coordinate slot, four combo
        // saves and savedAttributes.
        app.sendCoordinateToDevice_GP(true);
        app.sendAttributeToDevice_GP(true);
        app.sendAttributeEventTableToDevice_GP(true);
        assertEquals(coordinates[1], le16(adapter.coordinates, 1));
        assertEquals(0x1234, le16(adapter.combos[2], 5));
        assertTrue(adapter.coordinateSlots.containsKey(1 << 8 | 3));
        assertEquals(4, adapter.savedCombos.size());
        // attrTbl[19][2] was set to 19 + 1 = 20, and the adapter holds it as
        // savedAttributes[2][19]: one array per attribute column, indexed by row.
        assertEquals(20, adapter.savedAttributes[2][19]);
        for (int i = 0; i < 250; i++) assertEquals(i, adapter.events[i] & 0xff);

        // The tables are cleared before reading back, so matching the snapshots proves the values
        // came from the adapter.
        clearTables();
        app.getCoordinateFromDevice_GP();
        app.getAttributeFromDevice_GP();
        assertArrayEquals(Arrays.copyOf(coordinates, 200), Arrays.copyOf(app.coorTbl, 200));
        assertArrayEquals(Arrays.copyOf(attributes, 20), Arrays.copyOf(app.attrTbl, 20));
    }

    @Test
    public void keyboardTablesAndSettingsGoToTheAdapter() {
        AdapterStandIn adapter = connect("BX1");
        app.setDefaultGameData_KB(HPJY, app.coorTbl, app.attrTbl, app.attrEvTbl);
        // The adapter splits 0x1234 in column 2 of row 159 across two planes: low byte 0x34 in
        // kbPlanes[3] and high byte 0x12 in kbPlanes[4].
        app.attrTbl[159][2] = 0x1234;
        // The keyboard event table spans 1024 entries. i & 0xff keeps each value within a byte, so
        // entry 1023 reads back as 0xff.
        for (int i = 0; i < 1024; i++) app.attrEvTbl[i] = i & 0xff;
        int[] coordinates = app.coorTbl.clone();

        app.sendCoordinateToDevice_KB();
        app.sendAttributeToDevice_KB();
        app.sendAttributeEventTableToDevice_KB();
        app.sendLocalSettingToDevice();
        // 320 entries means 160 rows of x and y, each sent as 16 bits, and masked here to compare
        // without sign.
        for (int i = 0; i < 320; i++) assertEquals(coordinates[i] & 0xffff, le16(adapter.kbCoordinates, i));
        // 0x1a, the first byte of the default kbTbl, carries 0x20 in plane 0.
        assertEquals(0x20, adapter.kbPlanes[0][0x1a]);
        assertEquals(0x34, adapter.kbPlanes[3][159]);
        assertEquals(0x12, adapter.kbPlanes[4][159]);
        assertEquals(0xff, adapter.events[1023] & 0xff);
        // sendLocalSettingToDevice reaches the adapter as value commands 0x1d and 0x63, each
        // holding a pair of ints.
        assertArrayEquals(new int[]{100, 0}, adapter.values.get(0x1d));
        assertArrayEquals(new int[]{0, 8}, adapter.values.get(0x63));

        Arrays.fill(app.attrEvTbl, 0);
        app.getAttributeEventTableFromDevice_KB();
        for (int i = 0; i < 1024; i++) assertEquals(i & 0xff, app.attrEvTbl[i]);
    }

    @Test
    public void olderKeyboardFirmwareGetsNoEventTableNorSettings() {
        // With firmware V1.1.2 reported, neither the keyboard event table nor the local settings
        // reach the adapter: events stay 0 and no 0x1d value is recorded.
        System.setProperty("adapter.version", "V1.1.2");
        AdapterStandIn adapter = connect("BX1");
        Arrays.fill(app.attrEvTbl, 7);
        app.sendAttributeEventTableToDevice_KB();
        app.sendLocalSettingToDevice();
        assertEquals(0, adapter.events[0]);
        assertNull(adapter.values.get(0x1d));
    }

    @Test
    public void plainCommandsAndReadings() {
        AdapterStandIn adapter = connect(null);
        byte[] buf = new byte[64];
        assertTrue(app.Check_Connect(buf));
        // get_Version returns 8 for this adapter, and get_DeviceName returns a length; the name is
        // trimmed from that many bytes of buf.
        assertEquals(8, app.get_Version(buf));
        assertEquals(0x01000128, app.get_IntVersion());
        assertEquals("GM1", new String(buf, 0, app.get_DeviceName(buf)).trim());
        assertTrue(app.tranSet_Value(0x3e, 1, 0x40002000));
        assertArrayEquals(new int[]{1, 0x40002000}, adapter.values.get(0x3e));
        // tranSet_Value(0x6f, 1, 4) sets bit 0x80 in the adapter's attributes[0][4].
        assertTrue(app.tranSet_Value(0x6f, 1, 4));
        assertEquals(0x80, adapter.attributes[0][4] & 0xff);
        assertTrue(app.tranSet_Value(0x14, 0, 0));
    }

    @Test
    public void repliesThatAreNotTheAnswerAreRejected() {
        // An adapter in update mode answers in ISP frames, not 0x0E frames.
        AdapterStandIn.plugIn(app, 0x3f00);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Transfer mode is switched on here, so the ordinary commands below are sent to an adapter
        // that replies only in ISP frames; each call reports failure.
        app.setbIsTransferMode(true);
        byte[] buf = new byte[64];
        assertEquals(0, app.get_Version(buf));
        assertFalse(app.tranGet_Value(0x3b, 0, 0, buf));
        assertFalse(app.tranSet_Value(0x3e, 0, 0));
        assertFalse(app.get_CurPhone(buf));

        // And a normal adapter does not answer ISP frames the ISP way.
        AdapterStandIn.plugIn(app, 0xc113);
        assertTrue(app.WriteData(0x1234, new byte[]{1, 2}, 2, 100));
        // The normal adapter accepts the write, but the read fails and sets the ISP resend flag.
        assertFalse(app.ReadData(buf, 2, 100, true));
        assertTrue(app.getISPResendFlag());

        AdapterStandIn.unplug();
        // With no adapter plugged in, both set and get calls return false.
        assertFalse(app.tranSet_Value(0x3e, 0, 0));
        assertFalse(app.tranGet_Value(0x3b, 0, 0, buf));
    }

    @Test
    public void ispWritesAreEchoedAndCounted() {
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0x3f00);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Connecting to the adapter in update mode does not switch transfer mode on; this test
        // never sets it.
        assertFalse(app.getbIsTransferMode());
        byte[] back = new byte[56];
        // Each write reads back its own 4 bytes. The adapter stores every frame as 56 bytes, so
        // two writes total 112, and the second frame starts at 56 with its first data byte n = 2.
        for (int n = 1; n <= 2; n++) {
            byte[] data = {(byte) n, 2, 3, (byte) 0xf0};
            assertTrue(app.WriteData(0x1234, data, data.length, 100));
            assertTrue(app.ReadData(back, data.length, 100, true));
            assertArrayEquals(data, Arrays.copyOf(back, 4));
        }
        byte[] arrived = adapter.ispData.toByteArray();
        assertEquals(112, arrived.length);
        assertEquals(2, arrived[56]);
    }

    @Test
    public void filesAreWrittenListedAndReadInTheToolFolder() {
        // Files are written only while external storage reports mounted; the last write below
        // fails once storage is removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(app.writeFile("layout.cbf", "[1,2]"));
        assertTrue(app.writeFile("combo.kae", "{}"));
        // getFileList filters by extension, so combo.kae is left out of the "cbf" list.
        assertEquals(Arrays.asList("layout.cbf"), app.getFileList("cbf"));
        assertEquals("[1,2]", app.readFile("layout.cbf"));
        assertNull(app.readFile("missing.cbf"));
        // A name with a slash names a folder that is not there: nothing is saved.
        assertFalse(app.writeFile("1/2.cbf", "[]"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(app.writeFile("other.cbf", "[]"));
    }
}
