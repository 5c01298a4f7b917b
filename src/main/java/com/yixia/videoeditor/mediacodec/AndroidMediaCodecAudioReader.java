package com.yixia.videoeditor.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidMediaCodecAudioReader {
    private native void notifyAudioSamples(int streamType, int presentationTime, int sampleFlag, int size);

    private static final String TAG = "AndroidMediaCodecAudioReader";
    private static final boolean m_verbose = false;
    private static final int TOLERANCE = 100000; // 100msec in usec

    private static final int ADIO_PREPARE_PLAYBACK = 1;
    private static final int AUDIO_GET_NEXT_FRAME = 2;
    private static final int AUDIO_SEEK_FRAME = 0;
    private static final int AUDIO_NONE = 3;

    private static final int ERROR_OK = 0;
    private static final int ERROR_EOF = 1;
    private static final int ERROR_FAIL = 2;

    private int m_sourceID;
    private int m_pin;
    private String m_fileName;

    private MediaExtractor m_extractor = null;
    private MediaFormat m_format = null;
    private int m_audioTrackIndex = -1;
    private boolean m_extractorInOriginalState = true;

    private MediaCodec.BufferInfo m_bufferInfo = null;

    private MediaCodec m_decoder = null;
    private boolean m_decoderStarted = false;
    private ByteBuffer[] m_decoderInputBuffers = null;
    private ByteBuffer[] m_decoderOutputBuffers = null;

    private Object m_processFrameSyncObject = new Object();
    private boolean m_continueDecoding = true;
    private boolean m_firstPlaybackAudioFrameUnconsumed = false;

    /**
     * Long.MIN_VALUE means no frame has been decoded since the last decoder reset.
     */
    private long m_lastDecodeFrameTimestamp = Long.MIN_VALUE;
    private long m_curAudioFrameTimestamp = Long.MIN_VALUE;
    private boolean m_inputBufferQueued = false;
    private boolean m_inputEOS = false;
    private boolean m_outputEOS = false;
    /**
     * Samples queued to the decoder that have not yet produced an output buffer.
     */
    private int m_pendingInputFrameCount = 0;

    //
    // Private functions
    //

    private boolean IsValid() {
        return m_decoder != null;
    }

    private int decodeFrame(long requestedTimestamp) {
        int tries = 0;

        try {
            // The limit on undecoded samples is a third of the input buffers, but at least 2. With
            // 12 input buffers it is 4; with 4 buffers it would be 1, so it is raised to 2.
            int pendingInputFrameLimit = Math.max(m_decoderInputBuffers.length / 3, 2);
            while (!m_outputEOS) {
                int inputBufferIndex = m_inputEOS ? -1 : m_decoder.dequeueInputBuffer(4000);
                if (inputBufferIndex >= 0) {
                    //
                    // Feed frames to the decoder
                    //
                    ByteBuffer inputBuffer = m_decoderInputBuffers[inputBufferIndex];
                    int chunkSize = m_extractor.readSampleData(inputBuffer, 0);
                    if (chunkSize < 0) {
                        //
                        // End of stream
                        //
                        m_decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        m_inputEOS = true;
                    } else {
                        // The sample time must be read before advance() moves the extractor to the
                        // next sample.
                        long presentationTime = m_extractor.getSampleTime();
                        m_decoder.queueInputBuffer(inputBufferIndex, 0, chunkSize, presentationTime, 0);
                        m_inputBufferQueued = true;
                        ++m_pendingInputFrameCount;
                        m_extractor.advance();
                        //
                        // Since we are actively decoding the stream, it means the
                        // extractor is no longer in its original state.
                        //
                        m_extractorInOriginalState = false;
                    }
                }

                //
                // Get the decoded frame
                //
                // When the number of pending frames to be decoded exceeds a certain number,
                // we will wait for the output of the decoder. Otherwise we query to see
                // if there is an available frame (not to block the caller)
                //
                int decoderStatus;
                // Block up to 4 ms for output only when too many samples are pending or end of
                // stream was queued. Otherwise poll with timeout 0 so the caller is not held up.
                if (m_pendingInputFrameCount > pendingInputFrameLimit || m_inputEOS) {
                    decoderStatus = 4000;
                } else {
                    decoderStatus = 0;
                }
                // Only output polls count toward the 50-try limit. A busy input queue falls
                // through to this poll.
                ++tries;
                decoderStatus = m_decoder.dequeueOutputBuffer(m_bufferInfo, decoderStatus);

                // A format change is not a frame. The loop keeps polling.
                if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    m_decoder.getOutputFormat();
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    m_decoderOutputBuffers = m_decoder.getOutputBuffers();
                } else if (decoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER
                        && decoderStatus != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (decoderStatus < 0) {
                        Log.e(TAG, "mcsrc Unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                        return ERROR_FAIL;
                    }

                    if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        m_outputEOS = true;
                    }

                    // Frames before the requested time are dropped so decoding reaches it.
                    if (!m_outputEOS && m_bufferInfo.presentationTimeUs < requestedTimestamp - TOLERANCE) {
                        m_lastDecodeFrameTimestamp = m_bufferInfo.presentationTimeUs;
                        --m_pendingInputFrameCount;
                        m_decoder.releaseOutputBuffer(decoderStatus, false);
                        tries = 0;
                        continue;
                    }

                    // Pause handshake: the decoded buffer is kept, not released, until
                    // m_continueDecoding turns true under m_processFrameSyncObject. Each 30 s wait
                    // that ends still paused only logs and waits again. An interrupt returns
                    // ERROR_FAIL.
                    if (!m_continueDecoding) {
                        //
                        // We decoded a frame from the stream successfully. We need to
                        // wait if the decoding thread is stopped.
                        //
                        synchronized (m_processFrameSyncObject) {
                            while (!m_continueDecoding) {
                                try {
                                    Log.d(TAG, "mcsrc decode thread wait");
                                    m_processFrameSyncObject.wait(30 * 1000);
                                    if (!m_continueDecoding) {
                                        Log.e(TAG, "mcsrc Frame wait timed out!");
                                    }
                                } catch (InterruptedException e) {
                                    Log.e(TAG, "mcsrc " + e.getMessage());
                                    e.printStackTrace();
                                    return ERROR_FAIL;
                                }
                            }
                        }
                    }

                    m_lastDecodeFrameTimestamp = m_bufferInfo.presentationTimeUs;
                    --m_pendingInputFrameCount;

                    Log.d(TAG, "mcsrc audio buffer capacity: " + m_decoderOutputBuffers[decoderStatus].capacity()
                            + "\naudio buffer size:" + m_bufferInfo.size);
                    // The buffer goes back to the codec unrendered. Its contents are only
                    // inspected here for the logged capacity and size.
                    m_decoder.releaseOutputBuffer(decoderStatus, false);
                    return ERROR_OK;
                }

                //
                // No frame has been decoded yet. We should give up after
                // some tries
                //
                if (tries > 50) {
                    Log.e(TAG, "mcsrc We have tried two many times and can't decode a frame!");
                    return ERROR_EOF;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "mcsrc " + e.getMessage());
            e.printStackTrace();
            // Any exception tears down the decoder, so IsValid is false from then on.
            cleanupDecoder();
            return ERROR_FAIL;
        }
        // Reached when output end of stream was already set on entry. Further calls keep returning
        // ERROR_EOF until a seek resets the decoder.
        return ERROR_EOF;
    }

    private boolean openFile(String fileName) {
        try {
            m_extractor.setDataSource(fileName);
            m_extractorInOriginalState = true;
            if (!seletedVideoTrack()) {
                Log.d(TAG, "mcsrc select video track failed");
                closeFile();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeFile();
            return false;
        }

        m_format = m_extractor.getTrackFormat(m_audioTrackIndex);
        if (Build.VERSION.SDK_INT == 16)
            m_format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        if (!startDecoder(m_format.getString(MediaFormat.KEY_MIME))) {
            Log.d(TAG, "mcsrc decoder start failed!");
            closeFile();
            return false;
        }
        return true;
    }

    private int seekInternal(long usecs) {
        //
        // When the requested time lies less than one second after the last
        // decoded frame, keep decoding from the current position instead of
        // seeking.
        //
        boolean fastpath = false;
        // Fast path only for a request strictly after the last decoded frame and less than
        // 1,000,000 usec past it. With the last frame at 2,000,000, a request at 2,500,000 keeps
        // decoding, while 3,000,000, 2,000,000 or 1,500,000 seeks.
        if (m_lastDecodeFrameTimestamp != Long.MIN_VALUE && usecs > m_lastDecodeFrameTimestamp
                && (usecs - m_lastDecodeFrameTimestamp) < 1000000)
            fastpath = true;

        if (!fastpath) {
            //
            // Issue a seek to the next sync frame and leave the compressed
            // data in the decoder until the next time the client asks for a decoded
            // frame.
            //
            try {
                // SEEK_TO_NEXT_SYNC lands on a sync sample at or after usecs, so the next decoded
                // frame can be later than requested.
                m_extractor.seekTo(usecs, MediaExtractor.SEEK_TO_NEXT_SYNC);
                // Once end of stream has been queued or seen, the decoder is rebuilt rather than
                // flushed. cleanupDecoder also clears the EOS flags and timestamps.
                if (m_inputEOS || m_outputEOS) {
                    //
                    // Reset the decoder in case it has no more buffers
                    //
                    cleanupDecoder();
                    if (!startDecoder(m_format.getString(MediaFormat.KEY_MIME)))
                        return ERROR_FAIL;
                } else if (m_inputBufferQueued) {
                    // Flushing drops the samples queued before the seek so they are not decoded as
                    // if they followed it. This also makes the pending count start again at 0.
                    m_decoder.flush();
                    m_inputBufferQueued = false;
                    m_pendingInputFrameCount = 0;
                }
            } catch (Exception e) {
                Log.e(TAG, "mcsrc " + e.getMessage());
                e.printStackTrace();
                return ERROR_FAIL;
            }
        }

        return decodeFrame(usecs);
    }

    private boolean seletedVideoTrack() {
        boolean result = false;
        int trackCount = m_extractor.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            // Only the first track whose MIME starts with "audio/" is selected.
            if (m_extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                m_audioTrackIndex = i;
                m_extractor.selectTrack(i);
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean startDecoder(String mime) {
        boolean success = true;
        try {
            m_decoder = MediaCodec.createDecoderByType(mime);
            m_decoder.configure(m_format, null /* surface */, null /* crypto */, 0 /* flags */);
            m_decoder.start();
            m_decoderStarted = true;
            m_decoderInputBuffers = m_decoder.getInputBuffers();
            m_decoderOutputBuffers = m_decoder.getOutputBuffers();
        } catch (Exception e) {
            Log.e(TAG, "mcsrc " + e.getMessage());
            e.printStackTrace();
            success = false;
            // On failure the decoder is released and left null, so IsValid is false.
            cleanupDecoder();
        }
        return success;
    }

    /**
     * Flush runs only if input was queued. Release runs even if stop threw. The decode state is
     * reset so the next decoder starts fresh.
     */
    void cleanupDecoder() {
        if (m_decoder != null) {
            if (m_decoderStarted) {
                try {
                    if (m_inputBufferQueued) {
                        m_decoder.flush();
                        m_inputBufferQueued = false;
                    }
                    m_decoder.stop();
                } catch (Exception e) {
                    Log.e(TAG, "mcsrc " + e.getMessage());
                    e.printStackTrace();
                }
                m_decoderStarted = false;
                m_decoderInputBuffers = null;
            }
            m_decoder.release();
            m_decoder = null;
        }
        m_lastDecodeFrameTimestamp = Long.MIN_VALUE;
        m_curAudioFrameTimestamp = Long.MIN_VALUE;
        m_inputEOS = false;
        m_outputEOS = false;
        m_pendingInputFrameCount = 0;
    }


    /**
     * Releases only the extractor. The decoder is left to cleanupDecoder.
     */
    void closeFile() {
        if (m_extractor != null) {
            m_extractor.release();
            m_extractor = null;
            m_audioTrackIndex = -1;
            m_format = null;
            m_extractorInOriginalState = true;
        }
    }

    //
    // Public functions
    //

    public AndroidMediaCodecAudioReader(int sourceID, int pin, String fileName) {
        m_sourceID = sourceID;
        m_pin = pin;
        m_fileName = fileName;

        // One BufferInfo is reused for every dequeueOutputBuffer call.
        m_bufferInfo = new MediaCodec.BufferInfo();
        // Neither a file nor a decoder is opened here. preparePlayback returns ERROR_FAIL until
        // openFile has started a decoder.
        m_extractor = new MediaExtractor();
    }

    /**
     * Alerts the audio source reader about the time location that the next
     * audio frame needs to be fetched.
     * <p>
     * This function should be called before the first frame of an audio sequence
     * gets rendered.
     * <pre>
     * 	  i.e.	|<--------------------- audio sequence ---------------------->|
     * 			+-------+-------+-------+-------+-------+-------+------+------+
     * 			|AudFrm1|AudFrm2|AudFrm3|AudFrm4|AudFrm5|AudFrm6|......|.....}
     * 			+-------+-------+-------+-------+-------+-------+------+------+
     * 			     ^
     * 				 |
     * 			   Frame decoded on this call.
     * </pre>
     *
     * @param timeUsec The start point that is connected to this source, in microseconds.
     * @return ERROR_OK on success, otherwise ERROR_EOF or ERROR_FAIL.
     */
    public int preparePlayback(long timeUsec) {
        if (!IsValid()) {
            return ERROR_FAIL;
        }

        // Negative times clamp to 0. As a result, the shortcut below never matches while the
        // timestamps still hold Long.MIN_VALUE.
        long usecs = Math.max(timeUsec, 0);

        //
        // Compare the request time with that of the current sample and the
        // last decoded frame; seek only if they differ.
        //
        if (usecs == m_curAudioFrameTimestamp && m_curAudioFrameTimestamp == m_lastDecodeFrameTimestamp) {
            m_firstPlaybackAudioFrameUnconsumed = true;
            return ERROR_OK;
        }

        int decodeRet = seekInternal(usecs);
        if (decodeRet != ERROR_OK) {
            return decodeRet;
        }
        //
        // After seekInternal we hold a decoded audio frame that has not been
        // consumed yet.
        //
        m_firstPlaybackAudioFrameUnconsumed = true;
        return ERROR_OK;
    }
}
