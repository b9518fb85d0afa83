/*
 * Stand-in for ExoPlayer 2.6.1, which no registry here serves: only the members that the SDK calls.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private long durationMs;
    private Format format;

    /**
     * Keeps only the URI, so the data source factory and extractors go unused and onLoadError is
     * never called, unlike ExoPlayer, which reports load errors to eventListener on eventHandler.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    /** Reads the duration (mvhd) and the video size (the first tkhd with a width) of the MP4 file. */
    public void load() throws IOException {
        // Reads only a local file path, whereas ExoPlayer's source loads through the DataSource,
        // over the network too.
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(uri.getPath()).toPath()));
        readBoxes(data, 0, data.limit());
        if (format == null) {
            throw new IOException("no video track: " + uri);
        }
    }

    public long getDurationMs() {
        return durationMs;
    }

    public Format getFormat() {
        return format;
    }

    private void readBoxes(ByteBuffer data, int start, int end) throws IOException {
        int offset = start;
        while (offset + 8 <= end) {
            long size = data.getInt(offset) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = data.getLong(offset + 8);
                header = 16;
            } else if (size == 0) {
                size = end - offset;
            }
            if (size < header || offset + size > end) {
                throw new IOException("broken box at " + offset + ": " + uri);
            }
            String type = new String(new byte[] {data.get(offset + 4), data.get(offset + 5), data.get(offset + 6), data.get(offset + 7)}, "US-ASCII");
            int body = offset + header;
            int version = data.get(body);
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(data, body, (int) (offset + size));
            } else if (type.equals("mvhd")) {
                long timescale = data.getInt(body + (version == 1 ? 20 : 12)) & 0xffffffffL;
                long duration = version == 1 ? data.getLong(body + 24) : data.getInt(body + 16) & 0xffffffffL;
                durationMs = duration * 1000 / timescale;
            } else if (type.equals("tkhd") && format == null) {
                int sizeAt = body + (version == 1 ? 88 : 76);
                int width = data.getInt(sizeAt) >>> 16;
                int height = data.getInt(sizeAt + 4) >>> 16;
                if (width > 0 && height > 0) {
                    format = new Format(width, height);
                }
            }
            offset += size;
        }
    }
}
