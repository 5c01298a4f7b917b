// Stand-in for the native mp3lame encoder that org.cocos2dx.lib.Cocos2dxRecorder loads: a Robolectric shadow of
// Cocos2dxRecorder, registered in src/test/resources/robolectric.properties; written from its calls, not the library's code.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Cocos2dxRecorder's native side without mp3lame: no library is loaded and nothing is encoded. encode hands
 * back the PCM it is given (the first channel, 16-bit little-endian), so the recording file holds what the
 * microphone gave; flush has nothing left over.
 */
@Implements(value = Cocos2dxRecorder.class, isInAndroidSdk = false)
public class ShadowCocos2dxRecorder {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init(int sampleRateIn, int numChannels, int sampleRateOut, int bitRate, int quality) {
    }

    @Implementation
    protected static int encode(short[] leftChannel, short[] rightChannel, int samplesPerChannel, byte[] encodedBuffer) {
        for (int i = 0; i < samplesPerChannel; i++) {
            encodedBuffer[2 * i] = (byte) leftChannel[i];
            encodedBuffer[2 * i + 1] = (byte) (leftChannel[i] >> 8);
        }
        return samplesPerChannel * 2;
    }

    @Implementation
    protected static int flush(byte[] encodedBuffer) {
        return 0;
    }

    @Implementation
    protected static void close() {
    }
}
