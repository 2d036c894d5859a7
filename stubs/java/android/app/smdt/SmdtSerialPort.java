package android.app.smdt;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Stand-in for the SMDT board ROM's serial port, opened on the descriptor the "smdt" service hands
 * over. The baud rate would be set on the tty by the ROM's native code; here it is only kept.
 */
public class SmdtSerialPort {
    private final String name;
    private ParcelFileDescriptor descriptor;
    private int speed;

    public SmdtSerialPort(String name) {
        this.name = name;
    }

    public void open(ParcelFileDescriptor pfd, int speed) throws IOException {
        if (pfd == null) {
            throw new IOException("no descriptor for " + name);
        }
        this.descriptor = pfd;
        this.speed = speed;
    }
}
