/*
 * Reads song metadata from the ID3 tags of an MP3 file into an Mp3Info object. The only
 * constructor is private, so instances come from getMp3Info. That method first decodes the ID3v1
 * block at the end of the file and then looks for an ID3v2 header at the start. If a v2 header is
 * present, the method walks its frames and sets fields from them; otherwise it copies the v1
 * values. Exceptions are caught and printed, and the object is returned with whatever fields were
 * set before the failure.
 */
package com.norrorix.album.store.bean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Mp3Info {
    /**
     * These defaults (empty strings and 0) are what callers get when the file is missing, or when
     * reading fails before any field is set.
     */
    private String title = "";
    private String artistName = "";
    private String alnumName = "";
    /**
     * Holds the year text, taken from the four v1 bytes or from the TYER frame.
     */
    private String time = "";
    private String comment = "";
    /**
     * Set to the signed byte at offset 127 from v1 or the first TCON text byte from v2; -1 when
     * neither tag is found; 0 if the file is missing or unreadable.
     */
    private int school = 0;

    /**
     * Private, so getMp3Info is the only way to build an instance.
     */
    private Mp3Info() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return alnumName;
    }

    public void setAlbumName(String albumName) {
        alnumName = albumName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getSchool() {
        return school;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    /**
     * A file shorter than 128 bytes makes the seek below negative, which throws an IOException.
     * The exception is caught, so the ID3v2 step is never reached and the defaults come back.
     */
    public static Mp3Info getMp3Info(final String filename) {

        Mp3Info mp3Info = new Mp3Info();

        RandomAccessFile ra = null;
        try {
            File file = new File(filename);

            if (file.exists()) {

                ra = new RandomAccessFile(file, "r");
                // ID3v1 tag: last 128 bytes of the file
                ra.seek(ra.length() - 128);
                byte[] buf = new byte[128];

                ra.read(buf);

                // The three marker bytes are decoded with the platform default charset before
                // comparing.
                String headFlag = new String(buf, 0, 3);

                String title = "";
                String artistName = "";
                String alnumName = "";
                String releaseTime = "";
                String comment = "";
                // Stays -1 when there is no v1 tag, and is applied only when there is no v2
                // header.
                int school = -1;

                // Fixed v1 layout: title at 3, artist at 33 and album at 63 (30 bytes each), year
                // at 93 (4 bytes), comment at 97 (30 bytes), genre at 127. Fields are decoded as
                // GB2312 and their padding bytes are not trimmed.
                if (headFlag.toUpperCase().equals("TAG")) {
                    title = new String(buf, 3, 30, "GB2312");
                    artistName = new String(buf, 33, 30, "GB2312");
                    alnumName = new String(buf, 63, 30, "GB2312");
                    releaseTime = new String(buf, 93, 4, "GB2312");
                    comment = new String(buf, 97, 30, "GB2312");
                    // A Java byte is signed, so genre bytes from 128 to 255 become negative ints.
                    school = buf[127];
                }
                // ID3v2 header: first 10 bytes, size stored as 7-bit bytes
                byte[] tagBuf = new byte[10];
                ra.seek(0);
                ra.read(tagBuf);
                String tagFlag = new String(tagBuf, 0, 3);
                // Each of the four size bytes contributes only its low 7 bits. For example, bytes
                // 00 00 02 01 give (2 << 7) + 1 = 257, and the largest possible value is 2^28 - 1.
                int size = ((tagBuf[6] & 0x7f) << 21) + ((tagBuf[7] & 0x7f) << 14) + ((tagBuf[8] & 0x7f) << 7) + (tagBuf[9] & 0x7f);
                long available = Math.max(0L, ra.length() - 10);
                // Clamping keeps the frame buffer within the bytes that actually follow the
                // 10-byte header.
                if (size > available) {
                    size = (int) available;
                }

                // toUpperCase lets a lowercase marker match as well. When the header is present,
                // v1 values are ignored even for fields that no v2 frame supplies.
                if (tagFlag.toUpperCase().equals("ID3")) {
                    ra.seek(10);
                    // The tag size excludes the 10-byte header, which is why reading starts at
                    // offset 10.
                    byte[] sizeBuf = new byte[size];
                    ra.read(sizeBuf);
                    // Each frame is a 10-byte header (4-char id, 4-byte size, 2 flag bytes)
                    // followed by its payload. The bound size - 11 keeps index i + 10, the
                    // encoding byte, inside the buffer.
                    for (int i = 0; i < size - 11;) {
                        String flag = new String(sizeBuf, i, 4);
                        // Plain big-endian 32-bit size, not 7-bit: 00 00 00 0C gives 12. A top
                        // byte of 0x80 or more makes the int negative.
                        int length = ((0xff & (sizeBuf[i + 4])) << 24) + ((0xff & (sizeBuf[i + 5])) << 16) + ((0xff & (sizeBuf[i + 6])) << 8) + (0xff & (sizeBuf[i + 7]));
                        // Stops at zero-length padding, at negative sizes, and at frames whose
                        // payload would run past the buffer; fields already set are kept.
                        if (length < 1 || length > size - i - 10) {
                            break;
                        }

                        String s2 = "";

                        if (flag.equals("TIT2")) {
                            // The first payload byte selects the charset, and the remaining length
                            // - 1 bytes from i + 11 are decoded with it. 0 maps to GB2312, 1 to
                            // BOM-detecting UTF-16, 2 to UTF-16BE, 3 to UTF-8, and anything else
                            // to the platform default.
                            byte type = sizeBuf[i + 10];
                            if (type == 0x00)
                                s2 = new String(sizeBuf, i + 11, length - 1, "GB2312");
                            else if (type == 0x01)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16");
                            else if (type == 0x02)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16BE");
                            else if (type == 0x03)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-8");
                            else
                                s2 = new String(sizeBuf, i + 11, length - 1);
                            mp3Info.setTitle(s2);
                        } else if (flag.equals("TPE1")) {
                            byte type = sizeBuf[i + 10];
                            if (type == 0x00)
                                s2 = new String(sizeBuf, i + 11, length - 1, "GB2312");
                            else if (type == 0x01)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16");
                            else if (type == 0x02)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16BE");
                            else if (type == 0x03)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-8");
                            else
                                s2 = new String(sizeBuf, i + 11, length - 1);
                            mp3Info.setArtistName(s2);
                        } else if (flag.equals("TALB")) {
                            byte type = sizeBuf[i + 10];
                            if (type == 0x00)
                                s2 = new String(sizeBuf, i + 11, length - 1, "GB2312");
                            else if (type == 0x01)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16");
                            else if (type == 0x02)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16BE");
                            else if (type == 0x03)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-8");
                            else
                                s2 = new String(sizeBuf, i + 11, length - 1);
                            mp3Info.setAlbumName(s2);
                        } else if (flag.equals("TYER")) {
                            byte type = sizeBuf[i + 10];
                            if (type == 0x00)
                                s2 = new String(sizeBuf, i + 11, length - 1, "GB2312");
                            else if (type == 0x01)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16");
                            else if (type == 0x02)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16BE");
                            else if (type == 0x03)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-8");
                            else
                                s2 = new String(sizeBuf, i + 11, length - 1);
                            mp3Info.setTime(s2);
                        } else if (flag.equals("TCON")) {
                            // Stores the raw first text byte as a signed int, not a parsed number.
                            school = sizeBuf[i + 11];
                            mp3Info.setSchool(school);
                        } else if (flag.equals("COMM")) {
                            // Decodes everything after the encoding byte, so under the ID3v2 COMM
                            // layout the result begins with the language code and description.
                            byte type = sizeBuf[i + 10];
                            if (type == 0x00)
                                s2 = new String(sizeBuf, i + 11, length - 1, "GB2312");
                            else if (type == 0x01)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16");
                            else if (type == 0x02)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-16BE");
                            else if (type == 0x03)
                                s2 = new String(sizeBuf, i + 11, length - 1, "UTF-8");
                            else
                                s2 = new String(sizeBuf, i + 11, length - 1);
                            mp3Info.setComment(s2);
                        }
                        // Skips the header plus the payload: a frame at i = 0 with length 12 puts
                        // the next frame at 22.
                        i += length + 10;
                    }
                } else {
                    // Reached only without a v2 header. Fields get the v1 values, or empty strings
                    // and -1 when there was no TAG block either.
                    mp3Info.setTitle(title);
                    mp3Info.setArtistName(artistName);
                    mp3Info.setAlbumName(alnumName);
                    mp3Info.setTime(releaseTime);
                    mp3Info.setComment(comment);
                    mp3Info.setSchool(school);
                }
            }
        } catch (Exception e) {
            // Failures such as a short file or an unsupported charset end here, and the partly
            // filled object is still returned.
            e.printStackTrace();
        } finally {
            // Closes the file on every path once it has been opened.
            if (ra != null) {
                try {
                    ra.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mp3Info;
    }

}
