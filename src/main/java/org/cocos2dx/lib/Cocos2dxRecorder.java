/*
 * Records mono 16-bit PCM from the microphone on a background thread and encodes it to an MP3 file
 * through static native calls from the mp3lame library. startRecorder picks a timestamped path,
 * waits for any earlier worker, then loops reading and encoding while the volatile mRecording flag
 * is true. stopRecorder only clears that flag and returns the file name, after which the worker
 * flushes, closes the file and releases the recorder itself.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.norrorix.album.store.bean.ConstansInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制音频并编码为mp3
 */
public class Cocos2dxRecorder {
    static {
        // Loads the native library behind the static encoder methods below; it must be loaded
        // before any of them runs.
        System.loadLibrary("mp3lame");
    }

    // 编码
    private static native void close();

    /**
     * The worker passes the same mono buffer as both channels, writes a positive result as that
     * many bytes of encodedBuffer, and stops recording on a negative result.
     */
    private static native int encode(short[] lefChannel,
                                     short[] rightChannel, int samplesPerChannel,
                                     byte[] encodedBuffer);

    /**
     * Called before each recording loop with mSRate as both input and output rate, one channel,
     * bit rate 32 and quality 7.
     */
    private static native void init(int sampleRateIn, int numChannels,
                                    int sampleRateOut, int bitRate, int quality);

    /**
     * Called once after the loop; a nonzero result is written to the file as that many trailing
     * bytes.
     */
    private static native int flush(byte[] encodedBuffer);

    private final Context mContext;

    private String mRecorderName = "";
    private String mFilePath = "";
    private int mSRate = 44100;
    /**
     * Volatile because stopRecorder writes it on the caller's thread while the worker polls it
     * before each read.
     */
    private volatile boolean mRecording = false;
    private Thread mWorker;

    public Cocos2dxRecorder(Context pContext) {
        mContext = pContext;
    }

    /**
     * getRecorderFilePath(获取存放路径)
     *
     * @return String
     */
    public String getRecorderFilePath() {
        // Each call also overwrites mRecorderName, which is what stopRecorder later returns.
        mRecorderName = System.currentTimeMillis() + ".mp3";
        String fullnamepath = ConstansInfo.getBACKGROUND_MUSIC(mContext) + mRecorderName;
        File file = new File(fullnamepath);
        File pFile = file.getParentFile();
        // Creates missing parent directories so FileOutputStream can open the path in the worker.
        if (pFile.exists() == false)
            pFile.mkdirs();
        return fullnamepath;
    }

    /**
     * startRecorder(录制音频)
     */
    public void startRecorder() {
        // A start while a recording is active is ignored.
        if (mRecording == false) {
            // Waits for the previous recording's thread to finish with the shared encoder.
            if (mWorker != null) {
                try {
                    mWorker.join();
                } catch (InterruptedException e) {
                }
            }
            // Set here rather than in the worker, so a stopRecorder call right after start still
            // ends the loop.
            mRecording = true;
            mFilePath = this.getRecorderFilePath();
            mWorker = new Thread() {
                @Override
                public void run() {
                    android.os.Process
                            .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    int recordBufsize = AudioRecord
                            .getMinBufferSize(mSRate,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                    // A negative minimum size means the parameters are unsupported; the worker
                    // clears the flag and exits without creating a file.
                    if (recordBufsize < 0) {
                        mRecording = false;
                        return;
                    }
                    AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, // 采集来源。MIC（麦克风）。
                            mSRate, // 获取的音频的采样率。
                            AudioFormat.CHANNEL_IN_MONO, // 设置音频的录制的声道，单声道。
                            AudioFormat.ENCODING_PCM_16BIT, // 设置音频数据格式
                            recordBufsize * 2); // 每次读取缓存的大小，即PCM数据的大小

                    // At the default rate this is 44100 * 2 * 1 * 5 = 441000 shorts, but each read
                    // asks for only recordBufsize shorts, so only the front is used.
                    short[] buffer = new short[mSRate * (16 / 8) * 1 * 5];
                    // With 441000 shorts this is 7200 + 441000 * 2 * 1.25 = 1109700 bytes.
                    byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];

                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(new File(mFilePath));
                    } catch (FileNotFoundException e) {
                        mAudioRecord.release();
                        mRecording = false;
                        return;
                    }
                    init(mSRate, 1, mSRate, 32, 7);
                    try {
                        mAudioRecord.startRecording();
                    } catch (Exception e) {
                        // If recording cannot start, the loop is skipped but flush, cleanup and
                        // close still run.
                        mRecording = false;
                    }
                    int readSize = 0;
                    try {
                        while (mRecording) {
                            readSize = mAudioRecord.read(buffer, 0,
                                    recordBufsize);
                            // A negative read is an error code and ends the loop; zero simply
                            // reads again.
                            if (readSize < 0) {
                                break;
                            }
                            if (readSize > 0) {
                                int encResult = encode(buffer, buffer,
                                        readSize, mp3buffer);
                                if (encResult > 0) {
                                    output.write(mp3buffer, 0, encResult);
                                } else if (encResult < 0) {
                                    // 编码出错时结束录制
                                    break;
                                }
                            }
                        }
                        int flushResult = flush(mp3buffer);
                        if (flushResult != 0) {
                            output.write(mp3buffer, 0, flushResult);
                        }
                        output.close();
                    } catch (IOException e) {
                    } finally {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                        if (mAudioRecord != null) {
                            try {
                                mAudioRecord.stop();
                                mAudioRecord.release();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Releases the native encoder before clearing the flag, so the next start,
                    // which joins this thread first, finds the encoder free.
                    close();
                    mRecording = false;
                }
            };
            mWorker.start();
        }
    }

    /**
     * stopRecorder(停止并返回录制文件名)
     *
     * @return String
     */
    public String stopRecorder() {
        // Returns at once; the worker may still be flushing and writing the file.
        mRecording = false;
        return mRecorderName;
    }
}
