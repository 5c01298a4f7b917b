package com.norrorix.album.store.upload;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;

/**
 * The multipart body of music and profile uploads; reports progress as CustomMultipartEntity.
 */
public class CustomMusicMultipartEntity extends CustomMultipartEntity {

	public CustomMusicMultipartEntity(final ProgressListener listener) {
		super(listener);
	}

	public CustomMusicMultipartEntity(final HttpMultipartMode mode, final String boundary,
			final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset, listener);
	}
}
