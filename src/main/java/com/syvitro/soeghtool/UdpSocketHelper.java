package com.syvitro.soeghtool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Sends framed commands to localhost and receives datagrams on a background thread.
 */
public class UdpSocketHelper {
    private final String TAG = "UDP";
    private int mTx_port;
    private int mRx_port;
    private DatagramSocket socket_recv;
    private DatagramPacket packet;

    private boolean bStopUdpRecv = false;
    
    private int g_s16Datalenth = 0;
	private byte[] g_u8Data = new byte[32];
    
    public UdpSocketHelper(int mTx_port, int mRx_port) {
        this.mTx_port=mTx_port;
        this.mRx_port=mRx_port;
    }
    
    /**
     * Bytes are signed, so 0xFF adds -1. Example: {0x01,0x02} sums to 3, and ~3 & 0xff gives 0xFC.
     */
    private byte calcCheckSum(byte[] src,int length)
	{
		int sum = 0;
		for(int index = 0; index < length; index ++)
		{
			sum += (int)src[index];
		}
		return (byte)((~sum & (0xff)));
	}
    
    /**
     * Length must be at most 30 so that the two header bytes plus the data fit the 32-byte buffer.
     * Otherwise arraycopy throws.
     */
    public void sendCmd(byte[] data,int Length){
    	//[Length][checksum][data]
		g_s16Datalenth = 2 + Length;
		g_u8Data[0] = (byte)Length;
		g_u8Data[1] = calcCheckSum(data,Length);
		System.arraycopy(data, 0, g_u8Data, 2, Length);
		// The send runs off the caller's thread because Android rejects network calls on the main
		// thread.
		new UDPSendThread().start();
    }
    
    //send message
    public void sendData_UDP(byte[] frame){

        try {
            DatagramSocket socket = new DatagramSocket();
            InetAddress ipAdress = InetAddress.getByName("127.0.0.1");

            DatagramPacket packet = new DatagramPacket(frame, frame.length, ipAdress, mTx_port);
            socket.send(packet);

            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //UDP client only need to send message and close socket
    public class UDPSendThread extends Thread{
        // Copied when sendCmd makes the thread, so a later sendCmd cannot change this frame.
        final byte[] frame = Arrays.copyOf(g_u8Data, g_s16Datalenth);

        @Override
        public void run(){
        	sendData_UDP(frame);
        }
    }

    //receive message
    public void receiveMessage(final OnRecvListener listener){
        //启动一个获取数据的线程

        new Thread(){
            @Override
            public void run() {
                try {
                    // If binding fails, socket_recv stays null or the closed socket of a stopped
                    // loop, so the loop is skipped and the thread ends.
                    socket_recv = new DatagramSocket(mRx_port);

                } catch (SocketException e) {
                    e.printStackTrace();
                }
                //创建一个数据packet包
                byte data[] = new byte[1024];
                packet = new DatagramPacket(data, data.length);
                // A stop closes the socket, so a waiting receive returns at once and the loop ends.
                while (!bStopUdpRecv && socket_recv != null && !socket_recv.isClosed()) {
                    //由于socket.receive()是一个阻塞的，所以在没收到数据包之前一直停在这个方法那里也就不会假死
                    //收到数据返回给packet
                    try {
                        socket_recv.receive(packet);
                        // The same 1024-byte array is reused for every packet. Only the first
                        // package_length bytes are valid, and they are overwritten by the next
                        // receive.
                        byte[] u8Data = packet.getData();
                        int package_length = packet.getLength();
                        listener.onDataReceive(package_length,u8Data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();

    }

    public interface OnRecvListener{
        void onDataReceive(int package_length,byte[] u8Data);
    }
    
	/**
	 * Stops the receive loop and closes its socket, which frees the port for a new receiveMessage.
	 */
	public void SetStopUdpRecvThread(boolean tag)
	{
		bStopUdpRecv = tag;
		if (tag && socket_recv != null) socket_recv.close();
	}
	
	public boolean getStopUdpRecvThread()
	{
		return bStopUdpRecv;
	}
}
