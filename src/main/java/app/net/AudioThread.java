package app.net;

import android.media.AudioTrack;
import android.util.Log;

import com.solravia.fpse64remote.Main;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class AudioThread extends Thread {

    @Override
    public final void run() {
        int commandPort;
        // Server slots 1 to 4 map to ports 34448 to 34451, and any other value, including 0, falls
        // back to 34448; for example slot 3 gives 34450 here and audio on 34470.
        switch (Main.mode) {
            case 1:
            default:
                commandPort = 34448;
                break;
            case 2:
                commandPort = 34449;
                break;
            case 3:
                commandPort = 34450;
                break;
            case 4:
                commandPort = 34451;
                break;
        }
        try {
            final String s = Main.remoteAddress;
            Log.e("FPSE", "Connecting to " + s + "...");
            InetAddress.getByName(s);
            Main.commandSocket = new Socket();
            Main.commandSocket.setPerformancePreferences(0, 2, 1);
            Main.commandSocket.setReceiveBufferSize(32768);
            // Waits at most 20000 ms; a timeout or refusal is only logged, and the playback setup
            // below still runs.
            Main.commandSocket.connect(new InetSocketAddress(s, commandPort), 20000);
            Log.e("FPSE", "Audio Connected to " + s + ":" + commandPort);
        } catch (final UnknownHostException unknownHostException) {
            Log.e("FPSE", "Audio Connection failed:" + unknownHostException.getMessage());
        } catch (final SocketTimeoutException ignored) {
            Log.e("FPSE", "Audio Connection timeout");
        } catch (final IOException ioException) {
            Log.e("FPSE", "Audio Connection failed:" + ioException.getMessage());
        }
        AudioTrack audioTrack = null;
        MulticastSocket multicastSocket = null;
        try {
            // Raises this thread to Android's urgent-audio priority (-19) before playback starts.
            android.os.Process.setThreadPriority(-19);
            // The command connection is closed right after connecting; only the multicast socket
            // carries audio. A host that failed to resolve left no socket to close.
            if (Main.commandSocket != null) {
                Main.commandSocket.close();
            }
            // Audio samples are streamed over multicast on the command port + 20
            final int n = commandPort + 20;
            final int minBufferSize = AudioTrack.getMinBufferSize(44100, 12, 2);
            // Stream type 3 (music), channel mask 12 (stereo) and encoding 2 (16-bit PCM) match
            // the getMinBufferSize call above, and mode 1 streams whatever write() is given.
            audioTrack = new AudioTrack(3, 44100, 12, 2, minBufferSize, 1);
            audioTrack.play();
            multicastSocket = new MulticastSocket(n);
            final InetAddress byName = InetAddress.getByName("230.0.0.0");
            multicastSocket.joinGroup(byName);
            while (Main.mode > 0) {
                final byte[] buf = new byte[32768];
                final DatagramPacket datagramPacket = new DatagramPacket(buf, 32768);
                // receive blocks and no timeout is set, so Main.mode is checked only after each
                // packet; a datagram longer than 32768 bytes is cut to that size.
                multicastSocket.receive(datagramPacket);
                audioTrack.write(buf, 0, datagramPacket.getLength());
            }
            multicastSocket.leaveGroup(byName);
            multicastSocket.close();
        } catch (final IOException ex) {
            Log.i("Error", "Oops" + ex.getMessage());
        } finally {
            // Whether the session ended or failed, the group's socket and the track are let go.
            if (multicastSocket != null) {
                multicastSocket.close();
            }
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }
}
