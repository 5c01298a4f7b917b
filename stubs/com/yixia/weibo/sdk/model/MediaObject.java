// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VCamera SDK's MediaObject: one recording, kept under its key in its output
 * folder and made of parts (one file for each stretch recorded, numbered in order).
 */
public class MediaObject {

    private final String key;
    private final String outputDirectory;
    private final List<MediaPart> mediaParts = new ArrayList<MediaPart>();

    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.outputDirectory = outputDirectory;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * The video that the recorded parts end up in: &lt;folder&gt;/&lt;key&gt;.mp4.
     */
    public String getOutputTempVideoPath() {
        return outputDirectory + File.separator + key + ".mp4";
    }

    /**
     * Adds the next part, whose file is &lt;folder&gt;/&lt;part number&gt;&lt;suffix&gt;.
     */
    public MediaPart buildMediaPart(int cameraId, String videoSuffix) {
        MediaPart part = new MediaPart();
        part.mediaPath = outputDirectory + File.separator + mediaParts.size() + videoSuffix;
        mediaParts.add(part);
        return part;
    }

    /**
     * Stand-in for one recorded stretch of a MediaObject: the file it is recorded to.
     */
    public static class MediaPart {
        public String mediaPath;
    }
}
