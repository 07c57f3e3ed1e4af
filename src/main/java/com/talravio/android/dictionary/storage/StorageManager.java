/*
 * Stores images picked from content URIs inside app-specific storage and deletes them by file
 * name. The constructor reads the external storage state once into two flags. Those flags decide
 * whether getWriteableStorage returns the external files directory or falls back to internal
 * storage. storeImageInExternal tries four ways in turn: a raw byte copy, an ImageDecoder
 * re-encode to JPEG, a BitmapFactory decode from a file descriptor, and a decode from a stream,
 * the last two re-encoding to PNG. It returns only the random file name, so callers must later
 * resolve that name against the same directory to delete it.
 */
package com.talravio.android.dictionary.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.talravio.android.dictionary.util.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class StorageManager {
    public static final String PATH_ATTACHED_IMAGE = "attached_images";
    public static final String PATH_INDEX = "index";
    /**
     * Android's media scanner skips directories holding a file with this name.
     * setExternalScannerBlocker creates it at the storage root.
     */
    public static final String PATH_BLOCKER = ".nomedia";
    public static final String TAG = "Storage";

    /**
     * Set only in the constructor and never refreshed, so a later mount or unmount is not seen by
     * this instance.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    private Context mContext;

    public StorageManager(Context context) {
        mContext = context;

        // The state is sampled once here. For example, MEDIA_MOUNTED_READ_ONLY gives readable true
        // and writeable false.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = false;
            mExternalStorageWriteable = false;
        }
        Log.i(TAG, "Storage initialized with following status: Readable - " + mExternalStorageAvailable + ", Writeable - " + mExternalStorageWriteable );

    }

    public boolean isExternalReadable() {
        return mExternalStorageAvailable;
    }

    public boolean isExternalWriteable() {
        return mExternalStorageWriteable;
    }

    /**
     * @return Path to writeable storage. Will always return non null solution, however, it may or may not be
     * on external removable or internal file storage of the device
     */
    public File getWriteableStorage(String subpath) {
        // Stays null when external storage is not writeable, and also when getExternalFilesDir
        // itself returns null; both cases fall through to getFilesDir.
        File path = null;
        if (mExternalStorageWriteable) {
            path = mContext.getExternalFilesDir(null);
        }
        if (path == null) {
            // Fall back on internal storage
            path = mContext.getFilesDir();
        }
        return createPath(path, subpath);
    }

    /**
     * With a null subpath the parent itself is returned. The result of mkdirs is ignored, so the
     * returned directory may not exist, and callers must check.
     */
    private static File createPath(File parent, String subpath) {
        File path = parent;
        if (subpath != null) {
            path = new File(parent, subpath);
        }
        path.mkdirs();
        Log.d(TAG, "Created path: " + path.getAbsolutePath());
        return path;
    }

    private String guessExtensionFromMime(Uri uri) {
        // Only PNG, WebP and GIF get their own extension. A null type or any other type, such as
        // image/jpeg or image/heic, maps to ".jpg".
        String mime = mContext.getContentResolver().getType(uri);
        if (mime == null) {
            return ".jpg";
        }
        if ("image/png".equals(mime)) {
            return ".png";
        }
        if ("image/webp".equals(mime)) {
            return ".webp";
        }
        if ("image/gif".equals(mime)) {
            return ".gif";
        }
        return ".jpg";
    }

    private String generateImageName(String ext) {
        // Produces a name such as a random UUID followed by ".png". Collisions are not checked.
        return UUID.randomUUID() + ext;
    }

    /**
     * Stores image from provided URI into external storage
     *
     * @param uri URI of the image
     * @return name of the file where image was stored. Null if failed.
     */
    public String storeImageInExternal(Uri uri) {
        if (uri == null) {
            return null;
        }
        File attachedImagePath = getWriteableStorage(PATH_ATTACHED_IMAGE);
        // Needed because createPath ignores the mkdirs result. If the directory is missing and
        // still cannot be made, storing stops here.
        if (!attachedImagePath.exists() && !attachedImagePath.mkdirs()) {
            Log.e(TAG, "Could not create directory: " + attachedImagePath.getAbsolutePath());
            return null;
        }

        // This extension applies only to the byte copy. The decode routes below pick ".jpg" or
        // ".png" from the format they write.
        String ext = guessExtensionFromMime(uri);
        String name = generateImageName(ext);
        File imageFile = new File(attachedImagePath, name);
        if (copyImageFromUriToFile(uri, imageFile)) {
            Log.i(TAG, "Stored image: " + imageFile.getAbsolutePath());
            return name;
        }
        // Remove partially written file so a later attempt does not treat it as success.
        if (imageFile.exists() && !imageFile.delete()) {
            Log.w(TAG, "Could not remove incomplete file " + imageFile);
        }

        // Byte copy failed; decode the image through the framework instead.
        String fromDecoder = tryStoreWithImageDecoder(uri, attachedImagePath);
        if (fromDecoder != null) {
            return fromDecoder;
        }

        // Third attempt: decode from a read-only file descriptor and re-encode losslessly as PNG.
        // The quality value 100 has no effect for PNG.
        try {
            ContentResolver cr = mContext.getContentResolver();
            try (ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r")) {
                if (pfd != null) {
                    Bitmap bmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    if (bmp != null) {
                        // Replaces the byte-copy name. The file for that name was already removed
                        // above.
                        name = generateImageName(".png");
                        imageFile = new File(attachedImagePath, name);
                        try (FileOutputStream out = new FileOutputStream(imageFile)) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        // Runs only after the output stream has been closed by try-with-resources.
                        // The boolean result of compress is not checked.
                        bmp.recycle();
                        Log.i(TAG, "Stored image from bitmap decode: " + imageFile.getAbsolutePath());
                        return name;
                    }
                    // A null bitmap or a null descriptor falls through to the stream attempt
                    // below.
                    Log.w(TAG, "BitmapFactory.decodeFileDescriptor returned null for " + uri);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its supertype IOException so that it gets its
            // own message. Both cases fall through to the final attempt.
            Log.w(TAG, "openFileDescriptor failed for " + uri, e);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Bitmap FD decode failed for " + uri, e);
        }

        // Last attempt. A null stream returns null at once, and a null bitmap falls through to the
        // final null.
        ContentResolver cr = mContext.getContentResolver();
        try (InputStream in = cr.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp != null) {
                name = generateImageName(".png");
                File pngFile = new File(attachedImagePath, name);
                try (FileOutputStream out = new FileOutputStream(pngFile)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                bmp.recycle();
                Log.i(TAG, "Stored image from decodeStream: " + pngFile.getAbsolutePath());
                return name;
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "decodeStream fallback failed for " + uri, e);
        }

        return null;
    }

    /**
     * Uses {@link ImageDecoder} (API 28+) to decode images into a software bitmap, then writes JPEG.
     */
    private String tryStoreWithImageDecoder(Uri uri, File attachedImagePath) {
        // ImageDecoder exists only from API 28, so older devices skip straight to the
        // BitmapFactory routes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        try {
            ImageDecoder.Source src = ImageDecoder.createSource(mContext.getContentResolver(), uri);
            Bitmap bmp = ImageDecoder.decodeBitmap(src,
                    (decoder, info, s) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
            if (bmp == null) {
                return null;
            }
            String name = generateImageName(".jpg");
            File out = new File(attachedImagePath, name);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // JPEG at quality 92 is lossy and keeps no alpha channel, so transparent images
                // lose transparency here.
                bmp.compress(Bitmap.CompressFormat.JPEG, 92, fos);
            }
            bmp.recycle();
            Log.i(TAG, "Stored image via ImageDecoder: " + out.getAbsolutePath());
            return name;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "ImageDecoder failed for " + uri, e);
            return null;
        }
    }

    /**
     * Copies bytes from a {@link Uri} into {@code dest}, trying an input stream first, then a
     * {@link ParcelFileDescriptor}, then an {@link AssetFileDescriptor}.
     */
    private boolean copyImageFromUriToFile(Uri uri, File dest) {
        // Returns true on the first route that copies. A failed earlier route may leave a partial
        // dest, but each later route opens a new FileOutputStream, which truncates it.
        ContentResolver cr = mContext.getContentResolver();

        try (InputStream in = cr.openInputStream(uri)) {
            // A null stream logs nothing and simply moves on to the descriptor route.
            if (in != null) {
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    IOUtil.copy(in, out);
                }
                return true;
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "openInputStream copy failed for " + uri, e);
        }

        try {
            ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
            if (pfd != null) {
                // The descriptor is handed to AutoCloseInputStream, which closes it when the
                // stream is closed.
                try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                        FileOutputStream out = new FileOutputStream(dest)) {
                    IOUtil.copy(in, out);
                }
                return true;
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "AutoCloseInputStream copy failed for " + uri, e);
        }

        // Declared outside the try so the finally block can close it. The stream from
        // createInputStream is closed separately by try-with-resources.
        AssetFileDescriptor afd = null;
        try {
            afd = cr.openAssetFileDescriptor(uri, "r");
            if (afd == null) {
                // False makes storeImageInExternal delete any partial file and move on to the
                // decode routes.
                return false;
            }
            try (InputStream in = afd.createInputStream();
                    FileOutputStream out = new FileOutputStream(dest)) {
                IOUtil.copy(in, out);
            }
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "openAssetFileDescriptor copy failed for " + uri, e);
            return false;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }
    }

    /**
     * Resolves the name against the directory chosen by this instance's flags. A file stored while
     * external storage was writeable is not found if this instance fell back to internal storage.
     * It returns false when the file is absent.
     */
    public boolean deleteImageFromExternal(String name) {
        File attachedImagePath = getWriteableStorage(PATH_ATTACHED_IMAGE);
        File imageFile = new File(attachedImagePath, name);
        Log.i(TAG, "Deleting image at " + imageFile.getAbsolutePath());
        return imageFile.delete();
    }

    public boolean setExternalScannerBlocker() {
        boolean success = false;
        // Returns false without touching disk when external storage is not writeable, so internal
        // storage never gets a blocker.
        if (mExternalStorageWriteable) {
            File blockerFile = new File(getWriteableStorage(null), PATH_BLOCKER);
            try {
                // An existing file counts as success because the check short-circuits.
                // createNewFile returning false for a file created meanwhile leaves success false.
                if (blockerFile.exists() || blockerFile.createNewFile()) {
                    success = true;
                }
            } catch (IOException e) {
                // The blocker file could not be created; report failure
            }
        }
        return success;
    }
}
