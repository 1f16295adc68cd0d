// Stand-in for the emulator server, for one slot on loopback: keeps every gamepad packet it
// receives, streams int-length-prefixed PNG frames of solid colours on the display port, accepts
// and closes the command connection, and sends 16-bit stereo PCM to the multicast group on the
// command port + 20 through the loopback interface only.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class EmulatorServer {
    public static final int[] FRAME_COLORS = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2, 0xFFFBC02D};
    public final int gamepadPort;
    public final int displayPort;
    public final int commandPort;
    public final List<byte[]> packets = new ArrayList<>();
    public volatile int framesSent;
    public volatile int audioPacketsSent;
    public volatile boolean running = true;
    private final List<ServerSocket> servers = new ArrayList<>();
    private volatile Socket display;

    /** Slot 1 to 4. */
    public EmulatorServer(int slot) {
        gamepadPort = 33306 + slot - 1;
        displayPort = 34444 + slot - 1;
        commandPort = 34448 + slot - 1;
    }

    public EmulatorServer start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket gamepad = listen(gamepadPort, loopback);
        ServerSocket frames = listen(displayPort, loopback);
        ServerSocket command = listen(commandPort, loopback);
        thread(() -> {
            DataInputStream in = new DataInputStream(gamepad.accept().getInputStream());
            while (running) {
                byte[] packet = new byte[8];
                in.readFully(packet);
                synchronized (packets) {
                    packets.add(packet);
                }
            }
        });
        thread(() -> {
            display = frames.accept();
            DataOutputStream out = new DataOutputStream(display.getOutputStream());
            while (running) {
                byte[] png = frame(FRAME_COLORS[framesSent % FRAME_COLORS.length]);
                out.writeInt(png.length);
                out.write(png);
                framesSent++;
                Thread.sleep(100);
            }
        });
        thread(() -> {
            command.accept().close();
            sendAudio();
        });
        return this;
    }

    /** Copies of the packets received so far. */
    public List<byte[]> packets() {
        synchronized (packets) {
            return new ArrayList<>(packets);
        }
    }

    /** Closes the display stream, as a server does when its game stops. */
    public void closeDisplay() throws IOException {
        if (display != null) {
            display.close();
        }
    }

    public void stop() throws IOException {
        running = false;
        closeDisplay();
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    /** A 64x48 PNG of one colour. */
    public static byte[] frame(int color) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A 440 Hz tone, 1024 stereo frames a packet, every 20 ms while running. */
    private void sendAudio() throws Exception {
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            socket.setTimeToLive(0);
            InetAddress group = InetAddress.getByName("230.0.0.0");
            int sample = 0;
            while (running) {
                byte[] pcm = new byte[4096];
                for (int i = 0; i < pcm.length; i += 4, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    pcm[i] = pcm[i + 2] = (byte) value;
                    pcm[i + 1] = pcm[i + 3] = (byte) (value >> 8);
                }
                socket.send(new DatagramPacket(pcm, pcm.length, group, commandPort + 20));
                audioPacketsSent++;
                Thread.sleep(20);
            }
        }
    }

    private ServerSocket listen(int port, InetAddress address) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(address, port));
        servers.add(server);
        return server;
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void thread(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // The stream ended: the app closed it or the server stopped.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
