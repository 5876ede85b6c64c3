/*
 * Streams a file as an OkHttp request body in reads of at most SEGMENT_SIZE bytes. After each read
 * it flushes the sink and reports the running byte total to a ProgressListener. The content length
 * and media type are taken from the file and the given content type string.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * image file and type in body POST ProgressFileRequestBody.java
 */
// request body streaming a file and reporting the bytes transferred so far to a listener
public class ProgressFileRequestBody extends RequestBody {

	/**
	 * Each read asks for up to 2048 bytes, so a 5000-byte file reports totals of 2048, 4096 and
	 * 5000 when every read is full.
	 */
	private static final int SEGMENT_SIZE = 2048;

	private final File file;
	private final String contentType;
	private final ProgressListener listener;

	public ProgressFileRequestBody(File file, String contentType, ProgressListener listener) {

		this.file = file;
		this.contentType = contentType;
		this.listener = listener;
	}

	@Override
	public long contentLength() {
		// The length is read from the file each time this is called, so it matches the bytes
		// streamed only if the file does not change before writeTo runs.
		return this.file.length();
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse(this.contentType);
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(this.file);
			long total = 0;
			long read;

			while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
				total += read;
				// The flush comes before the listener call, so each reported total counts bytes
				// pushed past the sink's buffer.
				sink.flush();
				this.listener.transferred(total);
			}
		} finally {
			// This runs on success and on an IOException alike; the source is still null here if
			// opening the file failed.
			Util.closeQuietly(source);
		}
	}

	public interface ProgressListener {
		/**
		 * num is the cumulative byte count so far, not the size of the latest chunk.
		 */
		void transferred(long num);
	}

}
