/*
 * Reads whole streams into memory and decodes them as UTF-8, writes strings to files as UTF-8, and
 * fetches a URL's body as text. copy moves the bytes in 8 KB chunks under readAsStringAndClose,
 * and readAsString and readUrlAsString pass their streams to readAsStringAndClose, which closes
 * them.
 */
package com.talravio.android.dictionary.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole files, streams and URLs as UTF-8 text.
 */
public class IOUtil {

    /**
     * Used as both the connect and the read timeout: 15 seconds each.
     */
    private static final int URL_TIMEOUT_MILLIS = 15000;

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream; a read may fill less than the buffer, so
        // only n bytes are written. Neither stream is closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static String readAsStringAndClose(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when copy throws, so a stream passed in belongs to this method.
            in.close();
        }
    }

    public static String readAsString(File file) throws IOException {
        return readAsStringAndClose(new FileInputStream(file));
    }

    public static void writeAsString(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Any answer other than HTTP 200 throws an IOException.
     */
    public static String readUrlAsString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(URL_TIMEOUT_MILLIS);
        connection.setReadTimeout(URL_TIMEOUT_MILLIS);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            return readAsStringAndClose(connection.getInputStream());
        } finally {
            // Runs after the body is read and also when the status check throws.
            connection.disconnect();
        }
    }
}
