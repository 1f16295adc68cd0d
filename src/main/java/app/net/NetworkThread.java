/*
 * Runs one of two network streams that DeferredTask starts once a server has been found, reaching
 * the Main through owner.target. Mode 0 connects the gamepad socket and, while Main.gamepadRunning
 * holds, builds an 8-byte input packet from GamePadView's static state and sends it only when it
 * changed. Any other mode connects the display socket and, while Main.mode is above 0, reads
 * length-prefixed images, decoding one into Main.frameBitmap whenever frameDrawn is set. A failure
 * in either stream while a slot is active posts the stop message and sets Main.mode to 0.
 */
package app.net;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.solravia.fpse64remote.Main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class NetworkThread extends Thread {
    /**
     * Zero runs the gamepad sender; any other value runs the display receiver.
     */
    public final int mode;
    /**
     * Its target must be the Main; both branches cast it.
     */
    public final DeferredTask owner;

    public NetworkThread(final DeferredTask deferredTask, final int i) {
        this.mode = i;
        this.owner = deferredTask;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final DeferredTask deferredTask = this.owner;
                // Set before connecting; the send loop below runs until other code clears it or a
                // write fails.
                Main.gamepadRunning = true;
                // Each server slot uses its own gamepad port
                int port;
                // Slot 2 gives 33307; values outside 2 to 4, including 0, fall back to 33306.
                switch (Main.mode) {
                    case 1:
                    default:
                        port = 33306;
                        break;
                    case 2:
                        port = 33307;
                        break;
                    case 3:
                        port = 33308;
                        break;
                    case 4:
                        port = 33309;
                        break;
                }
                try {
                    final String s = Main.remoteAddress;
                    Log.e("FPSE", "Connecting to " + s + "...");
                    final Main main = (Main) deferredTask.target;
                    // No-delay sends each 8-byte packet at once instead of batching small writes;
                    // the preferences rank connection time, latency and bandwidth as 1, 0 and 2.
                    main.socket = new Socket();
                    ((Main) deferredTask.target).socket.setTcpNoDelay(true);
                    ((Main) deferredTask.target).socket.setPerformancePreferences(1, 0, 2);
                    ((Main) deferredTask.target).socket.connect(new InetSocketAddress(s, port), 20000);
                    Log.e("FPSE", "Gamepad Connected to " + s + ":" + port);
                } catch (final UnknownHostException unknownHostException) {
                    Log.e("FPSE", "Gamepad Connection failed:" + unknownHostException.getMessage());
                } catch (final SocketTimeoutException ignored) {
                    Log.e("FPSE", "Gamepad Connection timeout");
                } catch (final IOException ioException) {
                    Log.e("FPSE", "Gamepad Connection failed:" + ioException.getMessage());
                }
                // Raised priority (nice -4) for the sending loop.
                android.os.Process.setThreadPriority(-4);
                try {
                    // If the connect above failed, getOutputStream throws on the unconnected
                    // socket, and control goes straight to the catch below.
                    final OutputStream outputStream = ((Main) deferredTask.target).socket.getOutputStream();
                    // The pad poll thread is switched on only when the overlay view exists;
                    // otherwise GamePadView's state is read as it stands.
                    if (Main.overlayView != null) {
                        PadPollThread padPollThread = GamePadView.pollThread;
                        if (padPollThread != null) {
                            padPollThread.active = true;
                        }
                    }
                    while (Main.gamepadRunning) {
                        // Build the 8-byte input packet for the selected controller layout
                        switch (Main.gamepadMode) {
                            // Byte 0 tags the layout, and byte 1 is 90 in every layout. Layout 0
                            // sends the button mask high byte first, so 0x0104 gives 1 then 4, and
                            // fixes bytes 4 to 7 at 127.
                            case 0:
                                Main.sendBuffer[0] = 65;
                                Main.sendBuffer[1] = 90;
                                Main.sendBuffer[2] = (char) (GamePadView.buttonMask >> 8 & 255);
                                Main.sendBuffer[3] = (char) (GamePadView.buttonMask & 255);
                                Main.sendBuffer[4] = 127;
                                Main.sendBuffer[5] = 127;
                                Main.sendBuffer[6] = 127;
                                Main.sendBuffer[7] = 127;
                                break;
                            case 1:
                                // Layout 1 adds right then left stick X and Y; the char cast keeps
                                // 16 bits, and the byte conversion later keeps only the low 8.
                                Main.sendBuffer[0] = 115;
                                Main.sendBuffer[1] = 90;
                                Main.sendBuffer[2] = (char) (GamePadView.buttonMask >> 8 & 255);
                                Main.sendBuffer[3] = (char) (GamePadView.buttonMask & 255);
                                Main.sendBuffer[4] = (char) GamePadView.stickRX;
                                Main.sendBuffer[5] = (char) GamePadView.stickRY;
                                Main.sendBuffer[6] = (char) GamePadView.stickLX;
                                Main.sendBuffer[7] = (char) GamePadView.stickLY;
                                break;
                            case 2:
                                // Layout 2 writes each value low byte first, unlike layouts 0 and
                                // 1, so a mouseX of 300 becomes 44 then 1. A gamepadMode outside 0
                                // to 2 leaves the buffer as it was.
                                Main.sendBuffer[0] = 99;
                                Main.sendBuffer[1] = 90;
                                Main.sendBuffer[2] = (char) (GamePadView.lastButtonMask & 255);
                                Main.sendBuffer[3] = (char) (GamePadView.lastButtonMask >> 8 & 255);
                                Main.sendBuffer[4] = (char) (GamePadView.mouseX & 255);
                                Main.sendBuffer[5] = (char) (GamePadView.mouseX >> 8 & 255);
                                Main.sendBuffer[6] = (char) (GamePadView.mouseY & 255);
                                Main.sendBuffer[7] = (char) (GamePadView.mouseY >> 8 & 255);
                                break;
                        }
                        // Only send when the packet differs from the last one sent
                        if (Main.lastSentBuffer[0] != Main.sendBuffer[0] || Main.lastSentBuffer[1] != Main.sendBuffer[1] || Main.lastSentBuffer[2] != Main.sendBuffer[2] || Main.lastSentBuffer[3] != Main.sendBuffer[3] || Main.lastSentBuffer[4] != Main.sendBuffer[4] || Main.lastSentBuffer[5] != Main.sendBuffer[5] || Main.lastSentBuffer[6] != Main.sendBuffer[6] || Main.lastSentBuffer[7] != Main.sendBuffer[7]) {
                            // lastSentBuffer holds the last packet sent. It is updated before the
                            // write, so an unchanged state is never sent twice.
                            Main.lastSentBuffer[0] = Main.sendBuffer[0];
                            Main.lastSentBuffer[1] = Main.sendBuffer[1];
                            Main.lastSentBuffer[2] = Main.sendBuffer[2];
                            Main.lastSentBuffer[3] = Main.sendBuffer[3];
                            Main.lastSentBuffer[4] = Main.sendBuffer[4];
                            Main.lastSentBuffer[5] = Main.sendBuffer[5];
                            Main.lastSentBuffer[6] = Main.sendBuffer[6];
                            Main.lastSentBuffer[7] = Main.sendBuffer[7];
                            // A new wrapper is made for each send over the same stream;
                            // DataOutputStream adds no buffering, so the write reaches the socket
                            // at once.
                            final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                            if (!((Main) deferredTask.target).socket.isClosed()) {
                                // Each char keeps only its low 8 bits as a byte, so 200 becomes
                                // -56, which puts the same bits on the wire; only the first 8
                                // bytes are written.
                                final byte[] array = new byte[Main.sendBuffer.length];
                                for (int i = 0; i < Main.sendBuffer.length; ++i) {
                                    array[i] = (byte) Main.sendBuffer[i];
                                }
                                dataOutputStream.write(array, 0, 8);
                            }
                        } else {
                            try {
                                // sleep(0) returns almost at once, so an unchanged pad still spins
                                // this loop at full speed.
                                sleep(0L);
                            } catch (final InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                        }
                    }
                    // Closing a socket's output stream closes the socket too.
                    outputStream.close();
                } catch (final IOException ex) {
                    Log.i("FPSE", "Oops" + ex.getMessage());
                    // Losing the connection while a slot is active posts messageTask with a stop
                    // message and ends both loops. Main.mode is reset to 0 on every exit path.
                    if (Main.mode > 0) {
                        Main.message = "The game has been stopped by the server";
                        final Main main2 = (Main) deferredTask.target;
                        main2.handler.post(main2.messageTask);
                        Main.mode = 0;
                        Main.gamepadRunning = false;
                    }
                }
                // The audio and display loops both run while Main.mode is above 0, so this also
                // ends them; the audio loop notices after its next packet.
                Main.mode = 0;
                return;
            default:
                int port2;
                // Display ports run from 34444 for slot 1 to 34447 for slot 4, and other values
                // fall back to 34444.
                switch (Main.mode) {
                    case 1:
                    default:
                        port2 = 34444;
                        break;
                    case 2:
                        port2 = 34445;
                        break;
                    case 3:
                        port2 = 34446;
                        break;
                    case 4:
                        port2 = 34447;
                        break;
                }
                try {
                    final String s2 = Main.remoteAddress;
                    // Resolving first means an unknown host throws before a new Socket replaces
                    // Main.dataSocket.
                    InetAddress.getByName(s2);
                    Log.e("FPSE", "Connecting to " + s2 + "...");
                    Main.dataSocket = new Socket();
                    Main.dataSocket.setPerformancePreferences(0, 2, 1);
                    Main.dataSocket.connect(new InetSocketAddress(s2, port2), 20000);
                    Log.e("FPSE", "SoTimeout:" + Main.dataSocket.getSoTimeout());
                    // The buffer size is set after connecting and logged with the other socket
                    // options.
                    Main.dataSocket.setReceiveBufferSize(32768);
                    Log.e("FPSE", "TcpNoDelay:" + (Main.dataSocket.getTcpNoDelay() ? 1 : 0));
                    Log.e("FPSE", "ReceiveBufferSize:" + Main.dataSocket.getReceiveBufferSize());
                    Log.e("FPSE", "Display Connected to " + s2 + ":" + port2);
                } catch (final UnknownHostException unknownHostException2) {
                    Log.e("FPSE", "Display Connection failed:" + unknownHostException2.getMessage());
                } catch (final SocketTimeoutException ignored2) {
                    Log.e("FPSE", "Display Connection timeout");
                } catch (final IOException ioException2) {
                    Log.e("FPSE", "Display Connection failed:" + ioException2.getMessage());
                }
                try {
                    // Raised priority (nice -10) for the frame reader.
                    android.os.Process.setThreadPriority(-10);
                    // A host that failed to resolve left no socket; that ends the stream as a failed
                    // connection does.
                    if (Main.dataSocket == null) {
                        throw new IOException("Display not connected");
                    }
                    final InputStream inputStream = Main.dataSocket.getInputStream();
                    final DataInputStream dataInputStream = new DataInputStream(inputStream);
                    ((Main) this.owner.target).frameDrawn = true;
                    // Each frame arrives as a length prefix followed by the encoded image
                    while (Main.mode > 0) {
                        // frameDrawn gates decoding. A frame is decoded only while the flag is
                        // true, and decoding clears it, so frames read while it is false are
                        // consumed and dropped. It starts true so the first frame is shown.
                        final int length = dataInputStream.readInt();
                        // readInt above takes 4 bytes, high byte first, and when the server closes
                        // it throws EOFException, an IOException, which ends the stream in the
                        // catch below. Only lengths from 1 to 511999 are read into a buffer and
                        // decoded.
                        if (length > 0 && length < 512000) {
                            final byte[] b = new byte[length];
                            dataInputStream.readFully(b);
                            if (((Main) this.owner.target).frameDrawn) {
                                ((Main) this.owner.target).frameDrawn = false;
                                // decodeByteArray returns null for data it cannot decode, and that
                                // null is stored as the frame; postInvalidate asks the view to
                                // redraw from this non-UI thread.
                                Main.frameBitmap = BitmapFactory.decodeByteArray(b, 0, length);
                                Main.displayView.postInvalidate();
                            }
                        }
                    }
                    inputStream.close();
                } catch (final IOException ex2) {
                    Log.i("Error", "Oops" + ex2.getMessage());
                    // A stream that ends after the other has already reset the slot to 0 posts no
                    // second message.
                    if (Main.mode > 0) {
                        Main.message = "The game has been stopped by the server";
                        final Main main3 = (Main) this.owner.target;
                        main3.handler.post(main3.messageTask);
                        Main.mode = 0;
                    }
                }
                // Reached after every exit from the display branch, whether the loop ended or a
                // read failed.
                QuitClickListener.endProgram();
        }
    }
}
