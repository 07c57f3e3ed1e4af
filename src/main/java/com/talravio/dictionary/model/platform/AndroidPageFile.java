package com.talravio.dictionary.model.platform;

import android.content.Context;

import com.talravio.dictionary.model.database.PageFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * A page file stored in the app's assets: the header asset "prefix" and the zlib-compressed pages
 * "prefix.000", "prefix.001", ...
 */
public class AndroidPageFile extends PageFile {
    private final Context context;

    public AndroidPageFile(Context context, String pathPrefix, int cacheSize) {
        super(pathPrefix, cacheSize);
        this.context = context;
    }

    @Override
    public InputStream open(String path) throws IOException {
        return context.getAssets().open(path);
    }

    /**
     * Inflates the zlib stream into dst from dstStart, at most length bytes, and closes it.
     */
    @Override
    protected void unzip(InputStream in, int dstStart, int length, byte[] dst) throws IOException {
        InflaterInputStream inflater = new InflaterInputStream(in);
        try {
            int pos = 0;
            int n;
            while (pos < length && (n = inflater.read(dst, dstStart + pos, length - pos)) > 0) {
                pos += n;
            }
        } finally {
            inflater.close();
        }
    }
}
