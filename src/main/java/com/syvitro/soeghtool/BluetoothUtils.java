/*
 * Runs a Bluetooth LE firmware update on a device the phone is already connected to. It finds that
 * device, opens GATT, and uses one characteristic of a given service for a command-and-reply
 * protocol. The GATT callbacks in this class set the connection and busy flags and fill
 * mRcvBuffer, while the command methods write a frame, poll those flags and read the reply.
 * OTAUpdateFw runs the steps in order on a worker thread: query device info, load the other raw
 * image, erase, program in 16-byte packets, verify, then end. Progress and failures go to an
 * OnUpdateListener, and mProgInfo and g_u8CodeBuf carry state between the steps.
 */
package com.syvitro.soeghtool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own GATT callback, so connectGatt is passed this instance and every callback writes
 * the fields that the blocking methods poll.
 */
public class BluetoothUtils extends BluetoothGattCallback {

    private final String TAG = "SOE " + BluetoothUtils.class.getSimpleName();    //TAG，标签，打印log时过滤字段

    /**
     * Set by the constructor and cleared by onDestroy; no accessor for it appears here.
     */
    private static BluetoothUtils bluetoothUtils;                                //单例模式，静态对象

    private final Context mContext;                                              //全局上下文，上下文内获取蓝牙管理对象

    private BluetoothManager bluetoothManager;                                   //蓝牙管理对象
    private BluetoothAdapter bluetoothAdapter;                                   //蓝牙适配器对象
    private BluetoothGatt bluetoothGatt;                                         //蓝牙GATT通信客户端对象
    /**
     * Chosen by getConnectDevice inside connectDevices; getBleDeviceName reads it, so a device
     * must have been found first.
     */
    private BluetoothDevice connectedBluetoothDevice;
    private BluetoothGattService gattService;                                    //蓝牙设备传输服务

    /**
     * Compared case-insensitively with each discovered service UUID string in
     * onServicesDiscovered; both UUID fields are public and non-final, so a new value only affects
     * discoveries that run later.
     */
    public  String UpdateServiceUUID="0000fee0-0000-1000-8000-00805f9b34fb";
    public  String UpdateCharacterUUID="0000fee1-0000-1000-8000-00805f9b34fb";

    /* IC内置蓝牙模块的硬件信息
     * */
    private BluetoothGattCharacteristic mCharIdentify = null;
    /**
     * Discovery gives this field and mCharIdentify the same characteristic; the command methods
     * refuse to run while either is null, and a disconnect nulls both.
     */
    private BluetoothGattCharacteristic mCharBlock = null;

    /**
     * Erase granularity: nBlocks rounds the image length up to whole blocks, and an 'A' device is
     * programmed from block 250.
     */
    private static final int OTA_BLOCK_SIZE = 512;
    /**
     * Size of the receive buffer; replies are copied into its start, so bytes past a shorter reply
     * keep older contents.
     */
    private static final int IAP_LEN = 20;
    /**
     * Frame for erase, program and verify: byte 0 is the command, byte 1 a length or zero, bytes
     * 2-3 a word address low byte first, then parameters or up to 16 payload bytes, which fills
     * exactly 20.
     */
    byte OTATxBuf[] = new byte[20];
    byte mRcvBuffer[] = new byte[IAP_LEN];

    /**
     * Progress shared by the update steps: byte counters for programming and verifying, block
     * counters for erase, the flash start address, and the image type and offset reported by the
     * device.
     */
    private class ProgInfo {
        int iBytes = 0;
        int nBytes = 0;
        short iBlocks = 0;
        short nBlocks = 0;
        int startAddr = 0;
        int offset = 0;
        int iTimeElapsed = 0;
        Character imgType = 'N';

        /**
         * Called at the start of each OTAUpdateFw run, so counters left from an earlier update
         * cannot skip the erase or the programming.
         */
        void reset() {
            iBytes = 0;
            iBlocks = 0;
            iTimeElapsed = 0;
            imgType = 'N';
            nBytes = 0;
            nBlocks = 0;
            offset = 0;
            startAddr = 0;
        }
    }

    ProgInfo mProgInfo = new ProgInfo();

    /**
     * Whole image read by loadBinFile and sent by programFlash and verifyFlash; getBleCodeVer also
     * replaces it with image A.
     */
    byte g_u8CodeBuf[];

    /**
     * Four characters from the info reply; it stays empty until getDeviceInfo gets a matching
     * reply.
     */
    String productName = "";


    /**
     * Command codes written into byte 0 of each request; a reply is accepted only when it echoes
     * the same code in byte 0.
     */
    class BLECMD {
        public static final byte CMD_ISP_UNKNOWN = -1;
        public static final byte CMD_ISP_INFO = (byte) 0x84;
        public static final byte CMD_ISP_DATE = (byte) 0x86;
        public static final byte CMD_ISP_VERSION = (byte) 0x85;
        public static final byte CMD_ISP_PROGRAM = (byte) 0x80;
        public static final byte CMD_ISP_ERASE = (byte) 0x81;
        public static final byte CMD_ISP_VERIFY = (byte) 0x82;
        public static final byte CMD_ISP_END = (byte) 0x83;
    }


    /**
     * Stage numbers passed to onUpdateStage; the load stage has a lower number than the info stage
     * although OTAUpdateFw runs it after the info query.
     */
    public class OTA_STAGE {
        final static int OTA_STA_LOAD_FILE = 0;
        final static int OTA_STA_GET_INFO = 1;
        final static int OTA_STA_ERASE = 2;
        final static int OTA_STA_PROGRAM = 3;
        final static int OTA_STA_VERIFY = 4;
        final static int OTA_STA_COMPLETE = 5;
    }

    /**
     * When driven by OTAUpdateFw, these callbacks run on its worker thread.
     */
    public interface OnUpdateListener {
        void onUpdateStage(int stage);
        /**
         * 进度信息
         * @param complete 完成进度
         * @param total 总共的进度
         */
        void onUpdating(int complete, long total);

        /**
         * 异常信息
         * @param code 异常码
         */
        void onUpdateError(int code);
    }

    /**
     * Replaced by the 8 characters of a version reply; getBleIntFwVer expects dot-separated
     * numbers like this default.
     */
    String strFwVersion = "1.001.01";   //固件版本号
    String strCodeDate = "";

    private boolean bIsBleConnected = false;          //true：蓝牙通信连接中
    private boolean bIsRWBusy = false;                //true：正在读写属性

    /*
    单例模式初始化对象
     */
    protected BluetoothUtils(Context context) {
        // Stores itself in the static field at construction, so the field holds whichever instance
        // was built last.
        bluetoothUtils = this;
        this.mContext = context;
        bIsBleConnected = false;
        mProgInfo.reset();
        // The adapter is null on hardware without Bluetooth, and connectDevices checks for that
        // before using it.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /*
    回收静态对象
     */
    public void onDestroy() {
        // Closes the GATT client and drops the static reference, so the static field no longer
        // holds this instance.
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothUtils = null;
    }

    /*
    获取已连接的蓝牙设备
     */
    public boolean connectDevices() {
        Log.d(TAG,"connectDevices");

        if (bluetoothAdapter == null) {
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        // Only a device the system already reports as connected is used; nothing is scanned here,
        // so the method returns false when no device is connected.
        connectedBluetoothDevice = getConnectDevice(bluetoothAdapter);
        if (connectedBluetoothDevice == null) {
            return false;
        }

        // autoConnect is false, so this is a direct connection attempt, and the callbacks arrive
        // on this object.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(connectedBluetoothDevice.getAddress()).connectGatt(mContext, false, this);

        // Polls every 100 ms up to 100 times, about 10 seconds, blocking the caller. The flag
        // turns true only once discovery has found the update characteristic, not when the link
        // alone comes up.
        for (int i = 100; !bIsBleConnected && i > 0; i--) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If the characteristic was not found in time, the client is closed so that a later call
        // starts from scratch.
        if (!bIsBleConnected && bluetoothGatt != null) bluetoothGatt.close();
        return bIsBleConnected;
    }

    public String getBleDeviceName() {
        return connectedBluetoothDevice.getName();
    }

    public String getBleProductName() {
        return productName;
    }

    public String getBleStrFwVer() {
        return strFwVersion;
    }

    public int getBleIntFwVer() {
        // Packs the version as major<<24 plus minor<<8 plus patch: "1.001.01" gives (1<<16)+1 =
        // 65537, then 65537<<8 = 16777472, plus 1 = 16777473. getBleCodeVer packs the same way, so
        // the two results compare directly.
        String temp[] = strFwVersion.split("\\.");
        int ver = Integer.parseInt(temp[0]);
        ver = (ver << 16) + Integer.parseInt(temp[1]);
        ver = (ver << 8) + Integer.parseInt(temp[2]);
        return ver;
    }

    public boolean getBleConnectStatus() {
        return bIsBleConnected;
    }


    public int getBleCodeVer() {
        // Always reads image A into g_u8CodeBuf, so calling this during an update would change the
        // bytes that programFlash sends.
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.mr1_image_a);
        int output = 0;
        int iFileLen = 0;
        int iReaded = 0;
        try {
            // available() is taken as the full length, and the loop reads until that many bytes
            // have arrived or read returns nothing more.
            iFileLen = inputStream.available();
            g_u8CodeBuf = new byte[iFileLen];        //dynamic create buff
            int len = 0;
            while ((len = inputStream.read(g_u8CodeBuf, iReaded, iFileLen - iReaded)) > 0) {
                iReaded += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A short read skips parsing and returns 0.
        if (iReaded == iFileLen) {
            // 镜像文件中版本号字符串的位置
            byte[] data = new byte[8];
            System.arraycopy(g_u8CodeBuf, 0xEE0, data, 0, 8);

            // The 8 bytes must hold three dot-separated integers, or parseInt throws.
            String s = new String(data);
            Log.d(TAG, s);
            String temp[] = s.split("\\.");
            output = Integer.parseInt(temp[0]);
            output = (output << 16) + Integer.parseInt(temp[1]);
            output = (output << 8) + Integer.parseInt(temp[2]);
        }
        return output;
    }

    /**
     * Looks up non-public methods by reflection: the adapter's getConnectionState, then
     * isConnected on each bonded device. It returns the first bonded device that reports
     * connected.
     */
    BluetoothDevice getConnectDevice(BluetoothAdapter mAdapter) {
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(mAdapter, (Object[]) null);
            // Bonded devices are checked only when the adapter reports a connected state, so an
            // unbonded device is never returned.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i(TAG, "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
                Log.i(TAG, "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.i(TAG, "connected:" + device.getAddress());
                        Log.i(TAG, "connected:" + device.getName());
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    重载蓝牙状态改变回调事件
     */
    @Override
    public void onConnectionStateChange(
            BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // A connection alone does not set bIsBleConnected; service discovery runs next, and
        // onServicesDiscovered decides.
        if (newState == BluetoothGatt.STATE_CONNECTED) {//连接状态改变
            //查询服务
            gatt.discoverServices();
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {//断开连接
            // On disconnect all link state is cleared. The command methods then refuse to run, and
            // programFlash and verifyFlash stop before their next packet.
            gatt.close();
            mCharBlock = null;
            mCharIdentify = null;
            bluetoothGatt = null;
            bIsBleConnected = false;
            Log.d(TAG, "蓝牙连接已断开！");
        }
    }

    @Override
    public void onServicesDiscovered(
            BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        List<BluetoothGattService> gattServicesList;
        // On success each service UUID is compared. Inside the update service, the matching
        // characteristic is stored in both fields and the connected flag is raised, which ends the
        // wait loop in connectDevices.
        if (status == BluetoothGatt.GATT_SUCCESS) {//成功服务
            gattServicesList = gatt.getServices();
            for (BluetoothGattService gattService : gattServicesList) {
                Log.d(TAG, "gattServicesList UUID=" + gattService.getUuid());
                if (gattService.getUuid().toString().equalsIgnoreCase(UpdateServiceUUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristicList = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristicList) {
                        if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(UpdateCharacterUUID)) {
                            mCharIdentify = gattCharacteristic;
                            mCharBlock = gattCharacteristic;
                            bIsBleConnected = true;
                            Log.d(TAG, "已连接到蓝牙设备！");
                        }
                    }
                }
            }
        } else {//其他状态
            Log.e(TAG, "当前状态:" + status);
        }
    }

    @Override
    public void onCharacteristicRead(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Only a successful read clears bIsRWBusy; after a failed read, the poll in
        // gattReadCharacteristic runs through its whole countdown.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A null value sets mRcvBuffer to null, which gattReadCharacteristic reports as a
            // failed read.
            if (characteristic.getValue() == null) {
                bIsRWBusy = false;
                mRcvBuffer = null;
                return;
            }
            int len = characteristic.getValue().length;
            // Copies into the existing buffer without resizing it, so callers see the buffer's
            // fixed length rather than the reply length.
            System.arraycopy(characteristic.getValue(), 0, mRcvBuffer, 0, len);
            bIsRWBusy = false;
        }
    }

    @Override
    public void onCharacteristicWrite(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // As with reads, only a successful write clears the busy flag.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            bIsRWBusy = false;
        }
    }

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
        // Notifications are not used; replies come from explicit reads.
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onMtuChanged(
            BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        // Only a successful change is logged; no MTU request is made in this class, and the frame
        // sizes here do not depend on the MTU.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "onMtuChanged:" + status);
        }
    }

    public boolean gattWriteCharacteristic(BluetoothGattCharacteristic ch, byte[] data) {
        // Checks mCharIdentify even when another characteristic is passed, and ch itself must not
        // be null.
        if (mCharIdentify == null) {
            return false;
        }
        ch.setValue(data);

        // Busy must be set before the write is queued, because the callback can clear it on
        // another thread before the poll starts.
        bIsRWBusy = true;
        if (bluetoothGatt.writeCharacteristic(ch)) {
            // Polls through up to 50000 sleeps of 20000 ns requested each, and returns true once
            // the write was queued, whether or not the callback arrived in that time.
            for (int i = 50000; bIsRWBusy && i > 0; i--) {
                try {
                    Thread.sleep(0, 20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // The update runs on a worker thread, so the toast is shown on the main looper.
    void showNoCharacteristic() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(mContext, "特征不存在", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the platform's result for queueing the write and does not wait for
     * onCharacteristicWrite; programFlash resends a packet after a false return.
     */
    public boolean gattWriteCharacteristicNoRep(BluetoothGattCharacteristic ch, byte[] data) {
        if (mCharIdentify == null) {
            showNoCharacteristic();
            return false;
        }
        ch.setValue(data);
        return bluetoothGatt.writeCharacteristic(ch);
    }

    public boolean gattReadCharacteristic(BluetoothGattCharacteristic ch) {
        // Unlike the write helpers, this checks the characteristic that was passed in, not
        // mCharIdentify.
        if (ch == null) {
            showNoCharacteristic();
            return false;
        }
        bIsRWBusy = true;
        // Uses the same busy handshake as the write helper, and returns true whenever mRcvBuffer
        // is non-null after the wait, including when the countdown ran out.
        if (bluetoothGatt.readCharacteristic(ch)) {
            for (int i = 50000; bIsRWBusy && i > 0; i--) {
                try {
                    Thread.sleep(0, 20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return (mRcvBuffer != null);
        } else {
            return false;
        }

    }

    void getDeviceInfo() {
        if (mCharBlock == null || mCharIdentify == null) {
            Log.d(TAG, "characteristic are null");
            return;
        }

        // The request is 18 bytes, with the command in byte 0 and 18 in byte 1; the reply is read
        // back from the same characteristic.
        byte[] cmdIsp_getDeviceInfo = new byte[18];
        cmdIsp_getDeviceInfo[0] = BLECMD.CMD_ISP_INFO;
        cmdIsp_getDeviceInfo[1] = 18;

        Log.d(TAG, "getInfo");

        if (!gattWriteCharacteristic(mCharIdentify, cmdIsp_getDeviceInfo)) {
            // A failed write or read returns with imgType unchanged, which is 'N' after the reset
            // in OTAUpdateFw, so no image is loaded and the update stops at the load stage.
            return;
        }

        if (!gattReadCharacteristic(mCharIdentify)) {
            return;
        }

        // A reply that echoes CMD_ISP_INFO gives the type in byte 2 (1 is 'A', 2 is 'B', anything
        // else leaves it as it was), an offset read by ByteDataUtils.bytesToIntLSB from index 3,
        // and four name bytes from index 9.
        if ((mRcvBuffer[0]) == BLECMD.CMD_ISP_INFO) {
            if ((mRcvBuffer[2]) == 1)
                this.mProgInfo.imgType = 'A';
            else if (mRcvBuffer[2] == 2) {
                this.mProgInfo.imgType = 'B';
            }
            this.mProgInfo.offset = ByteDataUtils.bytesToIntLSB(mRcvBuffer, 3);

            byte[] temp = new byte[4];
            System.arraycopy(mRcvBuffer, 9, temp, 0, 4);
            productName = new String(temp);
        } else {
            // Without a matching reply the type becomes 'N', which loadBinFile rejects, and the
            // offset is set to a fixed value.
            this.mProgInfo.imgType = 'N';
            this.mProgInfo.offset = 0x1F400;
        }
    }

    /*
     * 用于IC内置蓝牙模块的固件版本查询
     *
     * */
    void getDeviceVersion() {
        if (mCharBlock == null || mCharIdentify == null) {
            Log.d(TAG, "characteristic are null");
            return;
        }
        byte[] cmdIsp_getDeviceVersion = new byte[18];
        cmdIsp_getDeviceVersion[0] = BLECMD.CMD_ISP_VERSION;
        cmdIsp_getDeviceVersion[1] = 18;

        Log.d(TAG, "getVersion");

        if (!gattWriteCharacteristic(mCharIdentify, cmdIsp_getDeviceVersion)) {
            return;
        }

        if (!gattReadCharacteristic(mCharIdentify)) {
            return;
        }

        // Bytes 2 to 9 become strFwVersion; after any failure the earlier value stays.
        if ((mRcvBuffer[0]) == BLECMD.CMD_ISP_VERSION) {
            byte[] temp = new byte[8];
            System.arraycopy(mRcvBuffer, 2, temp, 0, 8);

            String s = new String(temp);
            Log.d(TAG, "当前版本:" + s);
            strFwVersion = s;
        }
    }

    /**
     * Get target image code date
     */

    void getDeviceCodeDate() {
        if (mCharBlock == null || mCharIdentify == null) {
            Log.d(TAG, "getTargetImageInfo shouldn't work ,two characteristic are null");
            return;
        }
        byte[] cmdIsp_getDeviceCodeDate = new byte[18];
        cmdIsp_getDeviceCodeDate[0] = BLECMD.CMD_ISP_DATE;
        cmdIsp_getDeviceCodeDate[1] = 18;

        Log.d(TAG, "getDate");

        // Same write-then-read exchange as getDeviceInfo; a failure at either step leaves
        // strCodeDate unchanged.
        if (!gattWriteCharacteristic(mCharIdentify, cmdIsp_getDeviceCodeDate)) {
            return;
        }

        if (!gattReadCharacteristic(mCharIdentify)) {
            return;
        }

        if ((mRcvBuffer[0]) == BLECMD.CMD_ISP_DATE) {
            // Fourteen bytes from index 2 replace strCodeDate.
            byte[] temp = new byte[14];
            System.arraycopy(mRcvBuffer, 2, temp, 0, 14);

            String s = new String(temp);
            Log.d(TAG, "发布日期:" + s);
            strCodeDate = s;
        }
    }

    public boolean loadBinFile(int Type) {
        InputStream inputStream;
        // Type 1 selects image A and type 2 selects image B; any other value returns false without
        // touching g_u8CodeBuf.
        if (1 == Type) {
            inputStream = mContext.getResources().openRawResource(R.raw.mr1_image_a);
        } else if (2 == Type) {
            inputStream = mContext.getResources().openRawResource(R.raw.mr1_image_b);
        } else {
            return false;
        }

        int iFileLen = 0;
        int iReaded = 0;
        try {
            iFileLen = inputStream.available();
            g_u8CodeBuf = new byte[iFileLen];        //dynamic create buff
            int len = 0;
            while ((len = inputStream.read(g_u8CodeBuf, iReaded, iFileLen - iReaded)) > 0) {
                iReaded += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "LoadCode: get=" + String.valueOf(iFileLen) + " Read:" + String.valueOf(iReaded));

        // A short read rejects the file before any progress field changes.
        if (iFileLen != iReaded) {
            return false;
        }

        // The int at index 4 of the image is checked against the device offset: a 'B' device needs
        // a smaller value and an 'A' device a larger one, so type 'N' always fails here.
        int offset = ByteDataUtils.bytesToIntLSB(g_u8CodeBuf, 4);
        if (!((offset < this.mProgInfo.offset && this.mProgInfo.imgType == 'B') || (offset > this.mProgInfo.offset && this.mProgInfo.imgType == 'A'))) {
            return false;
        }
        //成功读取文件后，开始填充烧录信息
        this.mProgInfo.nBytes = iFileLen;
        // Rounds up: a 1000-byte image gives (1000+511)/512 = 2 blocks, and the cast to short caps
        // nBlocks at 32767.
        this.mProgInfo.nBlocks = (short) ((iFileLen + OTA_BLOCK_SIZE - 1) / OTA_BLOCK_SIZE);

        // For an 'A' device the image goes at 250 × 512 = 128000 bytes, and for any other type at
        // 0; erase, program and verify all take their addresses from here.
        if (this.mProgInfo.imgType == 'A') {
            mProgInfo.startAddr = OTA_BLOCK_SIZE * 250;
        } else {
            mProgInfo.startAddr = 0;
        }
        Log.d(TAG, "mProgInfo.iBlocks: " + mProgInfo.iBlocks + " mProgInfo.nBlocks: " + mProgInfo.nBlocks);
        return true;
    }

    public boolean eraseFlash(final OnUpdateListener listener) {
        listener.onUpdateStage(OTA_STAGE.OTA_STA_ERASE);

        // On success iBlocks becomes nBlocks, so a further call returns false until OTAUpdateFw
        // resets the progress for the next update.
        if (mProgInfo.iBlocks < mProgInfo.nBlocks) {

            listener.onUpdating(0, mProgInfo.nBlocks);

            Arrays.fill(OTATxBuf, (byte) 0);
            OTATxBuf[0] = BLECMD.CMD_ISP_ERASE;
            OTATxBuf[1] = 0;
            // The address is sent in 4-byte words, low byte first: startAddr 128000 gives 32000 =
            // 0x7D00, so bytes 2-3 are 0x00 and 0x7D. Bytes 4-5 carry nBlocks the same way.
            OTATxBuf[2] = (byte) (mProgInfo.startAddr / 4);
            OTATxBuf[3] = (byte) ((mProgInfo.startAddr / 4) >> 8);
            OTATxBuf[4] = (byte) mProgInfo.nBlocks;
            OTATxBuf[5] = (byte) (mProgInfo.nBlocks >> 8);
            if (gattWriteCharacteristic(mCharBlock, OTATxBuf)) {
                // Reads the reply up to 50 times. Success needs the erase code echoed with byte 2
                // equal to 0, and then every block counts as done at once.
                for (int i = 0; i < 50; i++) {
                    if (gattReadCharacteristic(mCharBlock)) {
                        Log.d(TAG, String.format("l=%d,%x,%x", mRcvBuffer.length, mRcvBuffer[0], mRcvBuffer[2]));
                        if ((mRcvBuffer.length != 0) && (mRcvBuffer[0]) == BLECMD.CMD_ISP_ERASE && (mRcvBuffer[2]) == 0) {
                            mProgInfo.iBlocks = mProgInfo.nBlocks;
                            listener.onUpdating(mProgInfo.iBlocks, mProgInfo.nBlocks);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean programFlash(final OnUpdateListener listener) {
        listener.onUpdateStage(OTA_STAGE.OTA_STA_PROGRAM);

        listener.onUpdating(0, mProgInfo.nBytes);
        mProgInfo.iBytes = 0;
        boolean bLast = false;
        // Sends 16 bytes per packet without waiting for acknowledgement. A refused write leaves
        // iBytes unchanged, so the loop resends the same packet until it is accepted or the link
        // drops.
        while ((mProgInfo.iBytes < mProgInfo.nBytes)) {

            if (!bIsBleConnected)    //会话断开自动停止
            {
                return false;
            }

            // Only a remainder under 16 makes a short last packet. With 40 bytes, packets start at
            // 0 and 16, and the third copies the last 8 and sets iBytes to 40; an exact multiple
            // of 16 ends on a full packet.
            if (mProgInfo.nBytes - mProgInfo.iBytes < 16) {
                bLast = true;
            }
            // Zeroing first pads a short last packet with zeros after its data.
            Arrays.fill(OTATxBuf, (byte) 0);

            OTATxBuf[0] = BLECMD.CMD_ISP_PROGRAM;
            OTATxBuf[1] = 16;
            // The packet address is in words: startAddr 0 and iBytes 16 give 4.
            OTATxBuf[2] = (byte) ((mProgInfo.iBytes + mProgInfo.startAddr) / 4);
            OTATxBuf[3] = (byte) (((mProgInfo.iBytes + mProgInfo.startAddr) / 4) >> 8);

            if (bLast)
                System.arraycopy(g_u8CodeBuf, mProgInfo.iBytes, OTATxBuf, 4, mProgInfo.nBytes - mProgInfo.iBytes);
            else {
                System.arraycopy(g_u8CodeBuf, mProgInfo.iBytes, OTATxBuf, 4, 16);
            }
            if (gattWriteCharacteristicNoRep(mCharBlock, OTATxBuf)) {
                if (bLast) {
                    mProgInfo.iBytes = mProgInfo.nBytes;
                } else {
                    mProgInfo.iBytes += 16;
                }
                listener.onUpdating(mProgInfo.iBytes, mProgInfo.nBytes);
            }
        }

        Log.d(TAG, String.format("total= %d,now= %d", mProgInfo.nBytes, mProgInfo.iBytes));
        // Returns true only when every byte was accepted, and that also ends the retry loop in
        // OTAUpdateFw.
        return (mProgInfo.nBytes == mProgInfo.iBytes);
    }

    public boolean verifyFlash(final OnUpdateListener listener) {
        listener.onUpdateStage(OTA_STAGE.OTA_STA_VERIFY);

        listener.onUpdating(0, mProgInfo.nBytes);
        mProgInfo.iBytes = 0;
        boolean bLast = false;
        boolean brep = false;

        // Sends the image again under the verify command and waits for each write callback; only a
        // packet sent with at most 16 bytes left reads and checks the result.
        while ((mProgInfo.iBytes < mProgInfo.nBytes)) {

            if (!bIsBleConnected)    //会话断开自动停止
            {
                return false;
            }

            // Both flags switch on near the end and stay on. With 40 bytes, the packet at 32 (8
            // left) is short and reads the result; with 32 bytes, the full packet at 16 reads it,
            // because 16 is not under 16 but is at most 16.
            if (mProgInfo.nBytes - mProgInfo.iBytes < 16) {
                bLast = true;
            }
            // 最后一包需要读取校验结果
            if (mProgInfo.nBytes - mProgInfo.iBytes <= 16) {
                brep = true;
            }

            Arrays.fill(OTATxBuf, (byte) 0);

            OTATxBuf[0] = BLECMD.CMD_ISP_VERIFY;
            OTATxBuf[1] = 16;
            OTATxBuf[2] = (byte) ((mProgInfo.iBytes + mProgInfo.startAddr) / 4);
            OTATxBuf[3] = (byte) (((mProgInfo.iBytes + mProgInfo.startAddr) / 4) >> 8);

            if (bLast)
                System.arraycopy(g_u8CodeBuf, mProgInfo.iBytes, OTATxBuf, 4, mProgInfo.nBytes - mProgInfo.iBytes);
            else {
                System.arraycopy(g_u8CodeBuf, mProgInfo.iBytes, OTATxBuf, 4, 16);
            }
            // A failed write, or a failed read on the last packet, leaves iBytes where it is, so
            // that packet is retried while the link stays up.
            if (gattWriteCharacteristic(mCharBlock, OTATxBuf)) {
                if (brep) {
                    if (gattReadCharacteristic(mCharBlock)) {
                        // A reply without the echoed verify code, or with a non-zero byte 2, fails
                        // the whole verify at once.
                        if ((mRcvBuffer.length == 0) || (mRcvBuffer[0]) != BLECMD.CMD_ISP_VERIFY || (mRcvBuffer[2]) != 0) {
                            Log.d(TAG, String.format("Verify Fail!=%d,=%x,%x", mRcvBuffer.length, mRcvBuffer[0], mRcvBuffer[2]));
                            return false;
                        } else {
                            if (bLast) {
                                mProgInfo.iBytes = mProgInfo.nBytes;
                            } else {
                                mProgInfo.iBytes += 16;
                            }
                            listener.onUpdating(mProgInfo.iBytes, mProgInfo.nBytes);
                        }
                    }
                } else {
                    if (bLast) {
                        mProgInfo.iBytes = mProgInfo.nBytes;
                    } else {
                        mProgInfo.iBytes += 16;
                    }
                    listener.onUpdating(mProgInfo.iBytes, mProgInfo.nBytes);
                }
            }
        }

        Log.d(TAG, String.format("total= %d,now= %d", mProgInfo.nBytes, mProgInfo.iBytes));
        return (mProgInfo.nBytes == mProgInfo.iBytes);
    }


    /**
     * End ISP
     */
    private boolean endIsp(final OnUpdateListener listener) {
        // A 20-byte frame with the end command and 18 in byte 1. The complete stage is reported
        // only when the write is queued, and a failure is only logged, with no error callback.
        byte[] cmdIsp_End = new byte[20];
        cmdIsp_End[0] = BLECMD.CMD_ISP_END;
        cmdIsp_End[1] = 18;
        if (gattWriteCharacteristic(mCharBlock, cmdIsp_End)) {
            listener.onUpdateStage(OTA_STAGE.OTA_STA_COMPLETE);
            Log.d(TAG, "OTA Update Complete!\n");
            return true;
        } else {
            Log.d(TAG, "OTA Update failed!\n");
            return false;
        }

    }

    /*
     * OTA Update Firmware
     * */

    public void OTAUpdateFw(final OnUpdateListener listener) {
        // Returns without any listener call if the link or a characteristic is missing; otherwise
        // the steps run on a new thread, so their polling waits do not block the caller.
        if ((mCharBlock == null) || (mCharIdentify == null) || (bluetoothGatt == null)) {
            Log.d(TAG, "BLE not connect or characteristic are null");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Each update starts from fresh progress, as the first one does.
                mProgInfo.reset();
                listener.onUpdateStage(OTA_STAGE.OTA_STA_GET_INFO);
                listener.onUpdating(1, 100);
                getDeviceInfo();

                listener.onUpdateStage(OTA_STAGE.OTA_STA_LOAD_FILE);
                boolean loaded = false;
                // The image written is the opposite of the reported type: an 'A' device gets image
                // B (type 2) and a 'B' device gets image A (type 1); type 'N' loads nothing.
                if (mProgInfo.imgType == 'A') {
                    loaded = loadBinFile(2);
                } else if (mProgInfo.imgType == 'B') {
                    loaded = loadBinFile(1);
                }
                if (!loaded) {
                    listener.onUpdateStage(OTA_STAGE.OTA_STA_LOAD_FILE);
                    listener.onUpdateError(-1);
                    return;
                }

                // Each failure reports its stage again, then calls onUpdateError(-1), which ends
                // the thread.
                if (!eraseFlash(listener)) {
                    listener.onUpdateStage(OTA_STAGE.OTA_STA_ERASE);
                    listener.onUpdateError(-1);
                    return;
                }

                mProgInfo.iBytes = 0;
                // programFlash returns true only once iBytes reaches nBytes, so this loop runs it
                // once; the same holds for the verify loop below.
                while ((mProgInfo.iBytes < mProgInfo.nBytes)) {
                    if(!programFlash(listener)){
                        listener.onUpdateStage(OTA_STAGE.OTA_STA_PROGRAM);
                        listener.onUpdateError(-1);
                        return;
                    }
                }

                mProgInfo.iBytes = 0;
                while ((mProgInfo.iBytes < mProgInfo.nBytes)) {
                    if(!verifyFlash(listener)){
                        listener.onUpdateStage(OTA_STAGE.OTA_STA_VERIFY);
                        listener.onUpdateError(-1);
                        return;
                    }
                }

                endIsp(listener);
            }
        }.start();
    }
}
