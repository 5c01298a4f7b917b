// Stand-in for the native mixer behind org.cocos2dx.lib.AudioCombine: a Robolectric shadow of AudioCombine,
// registered in src/test/resources/robolectric.properties; written from RecorderUtils' calls, not the library's code.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AudioCombine's native side without the mixer: it mixes nothing into the song. While a combine runs, the
 * microphone data it is fed is written, as it was fed, to the output file (the last argument of
 * nativeStartCombine); stopping writes what is left and closes the file. getInstance() makes a new object on
 * each call, so the one combine in progress is kept here for all of them.
 */
@Implements(value = AudioCombine.class, isInAndroidSdk = false)
public class ShadowAudioCombine {

    /** The combine type of mixing recorder data, as RecorderUtils waits on it. */
    private static final int COMBINING_RECORDER_DATA = 3;

    private static final Object lock = new Object();
    private static final ByteArrayOutputStream fed = new ByteArrayOutputStream();
    private static FileOutputStream output;

    @Implementation
    protected int nativeStartCombine(String tempPath, int channels, int bits, int sampleRate, String songPath,
            String decodePath, int pitch, String outputPath) {
        synchronized (lock) {
            fed.reset();
            try {
                output = new FileOutputStream(outputPath);
            } catch (IOException e) {
                output = null;
                return -1;
            }
            return 0;
        }
    }

    @Implementation
    protected int nativeFeedCombineRecorderData(byte[] buffer, int readSize) {
        synchronized (lock) {
            if (output == null) {
                return -1;
            }
            fed.write(buffer, 0, readSize);
            lock.notifyAll();
            return readSize;
        }
    }

    @Implementation
    protected boolean nativeIsCombining() {
        synchronized (lock) {
            return output != null;
        }
    }

    @Implementation
    protected int nativeIsCombiningType() {
        return nativeIsCombining() ? COMBINING_RECORDER_DATA : 0;
    }

    /** Writes the data fed so far, waiting a little for some when there is none yet. */
    @Implementation
    protected int nativeCombineRecorderData() {
        synchronized (lock) {
            if (output != null && fed.size() == 0) {
                try {
                    lock.wait(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return write();
        }
    }

    @Implementation
    protected int nativeStopCombine(boolean index) {
        synchronized (lock) {
            int written = write();
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                written = -1;
            }
            output = null;
            return written;
        }
    }

    private static int write() {
        int size = fed.size();
        if (output == null || size == 0) {
            return 0;
        }
        try {
            fed.writeTo(output);
        } catch (IOException e) {
            size = -1;
        }
        fed.reset();
        return size;
    }
}
