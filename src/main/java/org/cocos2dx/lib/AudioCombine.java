package org.cocos2dx.lib;

/**
 * Holds only native entry points and no fields, so an instance carries no state on the Java side.
 */
public class AudioCombine {

    /**
     * Private so instances come only from getInstance.
     */
    private AudioCombine() {
    }

    /**
     * 创建实例
     *
     * @return AudioCombine
     */
    public static AudioCombine getInstance() {
        // Each call builds a new object; nothing is cached, so separate calls return different
        // instances.
        AudioCombine audioCombine = new AudioCombine();
        return audioCombine;
    }

    /**
     * 初始化wav类型的音频文件头
     *
     * @param pcmFileUrl    pcm文件地址
     * @param sampleRate    采样率
     * @param channel       单通道值为:1   双通道值为:2
     * @param encodeBitRate 采样深度值为:16
     */
    public native int nativeInitWavAudioFileHeader(String pcmFileUrl, int sampleRate, int channel, int encodeBitRate);

    /**
     * 合成单个wav文件为另外一种类型的文件,或者说是转码的意思
     *
     * @param wavFileUrl     wav文件地址
     * @param outputFile     合成后的文件地址
     * @param inputAudioType 文件类型
     * @param outputConfig   输出参数
     */
    public native int nativeCombineSingleWavAudioToWavAudio(String wavFileUrl, String outputFile, int inputAudioType, String outputConfig);

    /**
     * 合成单个wav文件为另外一种类型的文件,或者说是转码的意思
     *
     * @param wavFileUrl     wav文件地址
     * @param outputFile     合成后的文件地址
     * @param inputAudioType 文件类型
     * @param outputConfig   输出参数
     */
    public native int nativeCombineSingleWavAudioToOtherMp3Audio(String wavFileUrl, String outputFile, int inputAudioType, String outputConfig);

    /**
     * 开始合成
     *
     * @param backgroundMusicUrl           伴奏音频地址
     * @param backgroundMusicSource        伴奏音频来源值
     * @param backgroundMusicType          伴奏音乐类型
     * @param backgroundMusicSubType       伴奏音乐子类型
     * @param combiningAudioOutputUrl      文件输出地址
     * @param combiningAudioOutputRecorder 两次合成变调时的wav文件输入地址
     * @param combiningAudioChanage        变调数值
     */
    public native int nativeStartCombine(String backgroundMusicUrl,
                                         int backgroundMusicSource,
                                         int backgroundMusicType,
                                         int backgroundMusicSubType,
                                         String combiningAudioOutputUrl,
                                         String combiningAudioOutputRecorder,
                                         int combiningAudioChanage,
                                         String combiningAveragePowerForChanel);

    /**
     * 停止合成
     *
     * @param index 停止标志
     */
    public native int nativeStopCombine(boolean index);

    /**
     * 是否合成中
     */
    public native boolean nativeIsCombining();

    /**
     * 获取当前的合成类型
     *
     * @return 合成类型
     */
    public native int nativeIsCombiningType();

    /************************************合成录音数据*****************************************/

    /**
     * 合成录音数据
     */
    public native int nativeCombineRecorderData();

    /**
     * 前馈录音数据
     *
     * @param buffer   数据buffer
     * @param readSize 数据buffer长度
     */
    public native int nativeFeedCombineRecorderData(byte[] buffer, int readSize);

    /**
     * Returns the native int result; callers should check it rather than assume the new file
     * exists.
     */
    public native int nativeMp3DecodeToWavFile(String oldFile, String newFile);

    /**
     * Same contract as the decode call, in the opposite direction.
     */
    public native int nativeMp3EncodeFromWavFile(String pcmPath, String mp3Path);
}
