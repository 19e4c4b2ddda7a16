/*
 * Runs the download helper against a throwaway HttpServer, the UDP helper against DatagramSockets,
 * and the ByteDataUtils conversions, all on loopback ports the system picks. Each download test
 * blocks on Result, whose one-slot queue receives either the saved File or the listener's
 * Exception. A null outcome after five seconds fails the test's assertion instead of hanging it.
 * The UDP tests use three-second socket timeouts or repeated sends, since a datagram can go out
 * before the receiving thread is listening.
 */
package com.syvitro.soeghtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** DownloadUtils, UdpSocketHelper and ByteDataUtils, called as their callers call them (loopback only). */
public class UtilsTest {
    /**
     * Each test gets a fresh temporary folder that JUnit deletes afterwards, so files saved by one
     * download never reach another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits for the listener's verdict: the saved file, or the failure. */
    static class Result implements DownloadUtils.OnDownloadListener {
        /**
         * Holds one verdict; a second success or failure arriving before await drains the first
         * makes add throw IllegalStateException.
         */
        final BlockingQueue<Object> done = new ArrayBlockingQueue<>(1);
        /**
         * Stays -1 until the first progress callback; the success test expects 100 as the last
         * value reported.
         */
        int lastProgress = -1;

        public void onDownloading(int progress, long total) {
            lastProgress = progress;
        }

        public void onDownloadSuccess(File file) {
            done.add(file);
        }

        public void onDownloadFailed(Exception e) {
            done.add(e);
        }

        /**
         * Returns null when neither callback fires within five seconds, so the callers' assertions
         * fail rather than block.
         */
        Object await() throws InterruptedException {
            return done.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void downloadSavesTheServedFileIntoANewFolder() throws Exception {
        // 5000 bytes of the pattern 0..255 repeated (the cast wraps at 256), so a truncated or
        // reordered save would not match.
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mr1_image_a.bin", exchange -> {
            // Sending the length up front makes this a fixed-length response rather than a chunked
            // one.
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            Result result = new Result();
            // The folder fw/new does not exist yet, so the download must create the missing
            // folders before it can save.
            String dir = new File(tmp.getRoot(), "fw/new").getPath();
            DownloadUtils.get().download("http://127.0.0.1:" + server.getAddress().getPort() + "/mr1_image_a.bin", dir, "a.bin", result);
            Object outcome = result.await();
            assertEquals(new File(dir, "a.bin"), outcome);
            assertArrayEquals(image, Files.readAllBytes(((File) outcome).toPath()));
            assertEquals(100, result.lastProgress);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadOfAMissingFileReportsFailureAndKeepsTheOldFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A 404 with a 9-byte body; the helper must report failure rather than save the error
            // text.
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("not found".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // A file of the same name already holds three bytes, and it must still hold them after
            // the failed download, so the target may not be overwritten before the response is
            // known to be good.
            File old = tmp.newFile("a.bin");
            Files.write(old.toPath(), new byte[]{1, 2, 3});
            Result result = new Result();
            DownloadUtils.get().download("http://127.0.0.1:" + server.getAddress().getPort() + "/a.bin", tmp.getRoot().getPath(), "a.bin", result);
            assertTrue(result.await() instanceof Exception);
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(old.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadFromANonListeningPortReportsFailure() throws Exception {
        int port;
        // Binding to port 0 and closing at once leaves a port that is very likely unused, so the
        // connection attempt is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Result result = new Result();
        DownloadUtils.get().download("http://127.0.0.1:" + port + "/x", tmp.getRoot().getPath(), "x", result);
        assertTrue(result.await() instanceof Exception);
    }

    @Test
    public void udpSendFramesLengthChecksumAndData() throws Exception {
        try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Without this timeout, receive would block forever if the helper sent nothing.
            listener.setSoTimeout(3000);
            // FloatMenuService's unplug note: {16, 0}, 2 bytes.
            new UdpSocketHelper(listener.getLocalPort(), 0).sendCmd(new byte[]{16, 0, 0, 0}, 2);
            DatagramPacket packet = new DatagramPacket(new byte[32], 32);
            listener.receive(packet);
            // The datagram is the length 2, then the byte 0xef, then the first 2 data bytes; the
            // array's two trailing zeros are not sent, so the length argument, not the array size,
            // decides what goes out.
            assertArrayEquals(new byte[]{2, (byte) 0xef, 16, 0}, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }

    @Test
    public void udpSendsEachOfSeveralQuickCommandsWhilePort1985IsTaken() throws Exception {
        try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket other = new DatagramSocket(1985)) {
            listener.setSoTimeout(3000);
            UdpSocketHelper helper = new UdpSocketHelper(listener.getLocalPort(), 0);
            Set<Integer> sent = new HashSet<>(), got = new HashSet<>();
            // Eight one-byte commands go out back to back; comparing sets ignores arrival order,
            // and byte 2 of each datagram is the command's single data byte, per the framing
            // checked above.
            for (int i = 0; i < 8; i++) {
                helper.sendCmd(new byte[]{(byte) i}, 1);
                sent.add(i);
            }
            DatagramPacket packet = new DatagramPacket(new byte[32], 32);
            for (int i = 0; i < 8; i++) {
                listener.receive(packet);
                got.add((int) packet.getData()[2]);
            }
            assertEquals(sent, got);
        }
    }

    @Test
    public void udpReceiveHandsEachDatagramToTheListenerAndStartsAgainAfterAStop() throws Exception {
        int port;
        // This socket is opened and closed only to learn a free port number for the helper to
        // listen on.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // As these tests use it, the first argument is where sendCmd sends and the second is where
        // receiveMessage listens.
        UdpSocketHelper helper = new UdpSocketHelper(0, port);
        BlockingQueue<byte[]> got = new ArrayBlockingQueue<>(4);
        // Only length bytes are copied, because the array handed to the listener can be longer
        // than the datagram.
        helper.receiveMessage((length, data) -> got.add(Arrays.copyOf(data, length)));
        try (DatagramSocket sender = new DatagramSocket()) {
            byte[] note = {3, 1, 2, 3};
            // The note is resent because the receiving thread may not be bound yet when the first
            // datagram goes out.
            assertArrayEquals(note, sendUntilSeen(sender, note, port, got));
            helper.SetStopUdpRecvThread(true);
            // A service that starts again listens on the same port with a new helper.
            BlockingQueue<byte[]> again = new ArrayBlockingQueue<>(4);
            new UdpSocketHelper(0, port).receiveMessage((length, data) -> again.add(Arrays.copyOf(data, length)));
            assertArrayEquals(note, sendUntilSeen(sender, note, port, again));
            // Still empty only if the stopped helper took none of the notes sent after the stop.
            assertTrue(got.isEmpty());
        }
    }

    /**
     * Sends the note up to 20 times, waiting 100 ms after each send, and returns the first
     * datagram the listener queued, or null after about two seconds. Later copies from resends
     * stay in the queue.
     */
    static byte[] sendUntilSeen(DatagramSocket sender, byte[] note, int port, BlockingQueue<byte[]> got) throws Exception {
        byte[] seen = null;
        for (int i = 0; i < 20 && seen == null; i++) {
            sender.send(new DatagramPacket(note, note.length, InetAddress.getLoopbackAddress(), port));
            seen = got.poll(100, TimeUnit.MILLISECONDS);
        }
        return seen;
    }

    @Test
    public void byteConversions() {
        byte[] bytes = {0x12, 0x34, 0x56, (byte) 0x9a};
        // The hex text is lowercase with no separators.
        assertEquals("1234569a", ByteDataUtils.bytesToHexString(bytes));
        assertArrayEquals(bytes, ByteDataUtils.getHexBytes("1234569a"));
        assertEquals(0x1234569a, ByteDataUtils.bytesToIntMSB(bytes, 0));
        // Little-endian reading puts 0x9a in the top byte, so the expected int is negative even
        // though it is written as the hex literal 0x9a563412.
        assertEquals(0x9a563412, ByteDataUtils.bytesToIntLSB(bytes, 0));
        // An empty array gives null, not an empty string.
        assertNull(ByteDataUtils.bytesToHexString(new byte[0]));
    }
}
