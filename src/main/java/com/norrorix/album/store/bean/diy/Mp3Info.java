/*
 * Reads song metadata from an audio file through the static getMp3Info, the only way to get an
 * instance since the constructor is private. When the file exists, the 128-byte ID3v1 block at its
 * end is parsed first, then the first 10 bytes are checked for an ID3v2 header. If that header is
 * present, only its frames fill the fields and the ID3v1 values are dropped. Errors are printed
 * and the partly filled object is still returned.
 */
package com.norrorix.album.store.bean.diy;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 音乐包实体类
 * 
 */
public class Mp3Info {
	private Mp3Info() {

	}

	/**
	 * Each text field starts empty and is replaced only when a matching tag is found.
	 */
	private String title = "";
	private String artistName = "";
	private String alnumName = "";
	private String time = "";
	private String comment = "";
	/** 风格 **/
	private int school = 0;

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
		this.alnumName = albumName;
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
	 * A missing file yields an object with empty strings and school 0, while a file with neither
	 * tag format leaves school at -1.
	 */
	public static Mp3Info getMp3Info(String filename) {
		Mp3Info info = new Mp3Info();
		RandomAccessFile mp3RandomFile = null;
		String lll_title = "", lll_artistName = "", lll_albumName = "", lll_time = "", lll_comment = "";
		// -1 means no ID3v1 genre was read and reaches the result only when there is no ID3v2
		// header.
		int lll_school = -1;
		String fileheader_header = "";
		int fileheader_size = 0;

		try {
			File mp3File = new File(filename);
			if (mp3File.exists()) {
				mp3RandomFile = new RandomAccessFile(mp3File, "r");

				// A file shorter than 128 bytes gives a negative seek position, which throws and
				// leaves the defaults in place.
				mp3RandomFile.seek(mp3RandomFile.length() - 128);
				byte[] tempBytes = new byte[128];
				mp3RandomFile.read(tempBytes);

				// After TAG come 30-byte title, artist and album, a 4-byte year, a 30-byte comment
				// and a genre byte at 127; each text field is decoded as GB2312 at full width,
				// padding included.
				String lll_tag = new String(tempBytes, 0, 3);
				if (lll_tag.toUpperCase().equals("TAG")) {
					lll_title = new String(tempBytes, 3, 30, "GB2312");
					lll_artistName = new String(tempBytes, 33, 30, "GB2312");
					lll_albumName = new String(tempBytes, 63, 30, "GB2312");
					lll_time = new String(tempBytes, 93, 4, "GB2312");
					lll_comment = new String(tempBytes, 97, 30, "GB2312");
					// Kept as a signed byte, so genre values above 127 become negative.
					lll_school = tempBytes[127];
				}

				byte[] fileheader = new byte[10];
				mp3RandomFile.seek(0);
				mp3RandomFile.read(fileheader);
				fileheader_header = new String(fileheader, 0, 3);

				// The tag size is spread over bytes 6 to 9 at seven bits each (weights 2^21, 2^14,
				// 2^7, 1); for example 0,0,2,1 gives 2*128+1 = 257 bytes after the header.
				fileheader_size = fileheader[6] * 2097152 + fileheader[7] * 16384 + fileheader[8] * 128
						+ fileheader[9];
				long fileheader_remaining = mp3RandomFile.length() - 10;
				// Clamps the size between 0 and the bytes after the header so the buffer below
				// never outgrows the file; a 100-byte file claiming 257 gets 90.
				if (fileheader_size < 0) {
					fileheader_size = 0;
				} else if (fileheader_size > fileheader_remaining) {
					fileheader_size = (int) Math.max(0, fileheader_remaining);
				}

				// The header check ignores case; without it the ID3v1 values, or their empty
				// defaults, are copied in one go.
				if (!fileheader_header.toUpperCase().equals("ID3")) {
					info.setTitle(lll_title);
					info.setArtistName(lll_artistName);
					info.setAlbumName(lll_albumName);
					info.setTime(lll_time);
					info.setComment(lll_comment);
					info.setSchool(lll_school);
				} else {
					String idv_label_title = "", idv_label_artistName = "", idv_label_albumName = "", idv_label_time = "", idv_label_comment = "";
					int idv_label_school = 0;
					mp3RandomFile.seek(10);
					byte[] idv_label_buff = new byte[fileheader_size];
					mp3RandomFile.read(idv_label_buff);
					int datacount = 0;
					// Each frame starts with a 4-byte id, a 4-byte size, 2 flag bytes and an
					// encoding byte, so the loop runs only while more than 11 bytes remain.
					while (datacount < fileheader_size - 11) {
						String idv_frameid = new String(idv_label_buff, datacount, 4);
						// Frame size is a plain big-endian 32-bit value with each byte masked to
						// 0-255; bytes 00 00 01 05 give 261.
						int idv_frameid_size = (idv_label_buff[datacount + 4] & 0xFF) * 16777216
								+ (idv_label_buff[datacount + 5] & 0xFF) * 65536
								+ (idv_label_buff[datacount + 6] & 0xFF) * 256
								+ (idv_label_buff[datacount + 7] & 0xFF);
						// A negative size, from a top byte of 128 or more overflowing int, or a
						// frame running past the tag ends the scan, keeping what was found so far.
						if (idv_frameid_size < 0 || idv_frameid_size + datacount > fileheader_size) {
							break;
						}

						// For text frames the byte at offset 10 picks the charset: 0 GB2312, 1
						// UTF-16, 2 UTF-16BE, 3 UTF-8, anything else the platform default; the
						// size-1 bytes after it are the text.
						if (idv_frameid.equals("TIT2")) {
							byte format = idv_label_buff[datacount + 10];
							if (format == 0)
								idv_label_title = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "GB2312");
							else if (format == 1)
								idv_label_title = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16");
							else if (format == 2)
								idv_label_title = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16BE");
							else if (format == 3)
								idv_label_title = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-8");
							else
								idv_label_title = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1);
							// A later frame with the same id overwrites an earlier one.
							info.setTitle(idv_label_title);

						} else if (idv_frameid.equals("TPE1")) {
							byte format = idv_label_buff[datacount + 10];
							if (format == 0)
								idv_label_artistName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "GB2312");
							else if (format == 1)
								idv_label_artistName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16");
							else if (format == 2)
								idv_label_artistName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16BE");
							else if (format == 3)
								idv_label_artistName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-8");
							else
								idv_label_artistName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1);
							info.setArtistName(idv_label_artistName);

						} else if (idv_frameid.equals("TALB")) {
							byte format = idv_label_buff[datacount + 10];
							if (format == 0)
								idv_label_albumName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "GB2312");
							else if (format == 1)
								idv_label_albumName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16");
							else if (format == 2)
								idv_label_albumName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16BE");
							else if (format == 3)
								idv_label_albumName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-8");
							else
								idv_label_albumName = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1);
							info.setAlbumName(idv_label_albumName);

						} else if (idv_frameid.equals("TYER")) {
							byte format = idv_label_buff[datacount + 10];
							if (format == 0)
								idv_label_time = new String(idv_label_buff, datacount + 11, idv_frameid_size - 1,
										"GB2312");
							else if (format == 1)
								idv_label_time = new String(idv_label_buff, datacount + 11, idv_frameid_size - 1,
										"UTF-16");
							else if (format == 2)
								idv_label_time = new String(idv_label_buff, datacount + 11, idv_frameid_size - 1,
										"UTF-16BE");
							else if (format == 3)
								idv_label_time = new String(idv_label_buff, datacount + 11, idv_frameid_size - 1,
										"UTF-8");
							else
								idv_label_time = new String(idv_label_buff, datacount + 11, idv_frameid_size - 1);
							info.setTime(idv_label_time);
						} else if (idv_frameid.equals("TCON")) {
							// Takes only the first byte after the encoding byte as the genre
							// value, not the whole text.
							idv_label_school = idv_label_buff[datacount + 11];
							info.setSchool(idv_label_school);
						} else if (idv_frameid.equals("COMM")) {
							// The whole comment body after the encoding byte is decoded as one
							// string.
							byte format = idv_label_buff[datacount + 10];
							if (format == 0)
								idv_label_comment = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "GB2312");
							else if (format == 1)
								idv_label_comment = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16");
							else if (format == 2)
								idv_label_comment = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-16BE");
							else if (format == 3)
								idv_label_comment = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1, "UTF-8");
							else
								idv_label_comment = new String(idv_label_buff, datacount + 11,
										idv_frameid_size - 1);
							info.setComment(idv_label_comment);
						}
						// Skips the 10-byte frame header plus its body; a frame at 0 with size 5
						// moves the scan to 15.
						datacount += idv_frameid_size + 10;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mp3RandomFile != null) {
				try {
					mp3RandomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

}
