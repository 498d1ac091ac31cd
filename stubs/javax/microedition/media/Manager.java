/*
 * Stand-in for the handset's AMR player: MicroEmulator's own Manager has none, and this machine
 * has no audio device. It stands before MicroEmulator on the classpath of the tests and of the
 * README's start command, and is never packed into the MIDlet JAR. Its players take only AMR
 * data, keep MicroEmulator's player states and a volume level, and make no sound.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {
    private static final String AMR_TYPE = "audio/amr";
    private static final String AMR_MAGIC = "#!AMR\n";

    /**
     * Ignores the protocol and always lists only audio/amr, unlike JSR-135, which reports the
     * types for the given protocol.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {AMR_TYPE};
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        if (!AMR_TYPE.equals(type)) {
            throw new MediaException("unsupported content type: " + type);
        }
        byte[] magic = new byte[AMR_MAGIC.length()];
        try {
            new DataInputStream(stream).readFully(magic);
        } catch (EOFException e) {
            throw new MediaException("not AMR data");
        }
        if (!AMR_MAGIC.equals(new String(magic, "ISO-8859-1"))) {
            throw new MediaException("not AMR data");
        }
        return new AmrPlayer();
    }

    /** A silent AMR player that is its own VolumeControl. */
    static final class AmrPlayer extends BasicPlayer implements VolumeControl {
        private int level = 100;
        private boolean muted = false;

        public String getContentType() {
            return AMR_TYPE;
        }

        public void close() {
            setState(CLOSED);
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String controlType) {
            return controlType.endsWith("VolumeControl") ? this : null;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }
    }
}
