/*
 * Stand-in for aFileChooser's FileUtils (com.ipaulpro.afilechooser.utils), written for this
 * project. It is not the library's code and has only the two members the app calls.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private FileUtils() {
    }

    /** An intent that lets the user pick any openable file. */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * A file path for the uri: for "file" uris their path; for "content" uris the provider's
     * "_data" column if it has one, else a copy of the content in the app's cache directory, named
     * after the provider's display name (else the uri's last path segment). Null otherwise, or if
     * the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex("_data");
                if (dataColumn >= 0) {
                    String data = cursor.getString(dataColumn);
                    if (data != null && data.length() > 0) {
                        return data;
                    }
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (Exception e) {
            // A provider that cannot be queried still may be read below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment();
        }
        if (name != null) {
            name = name.substring(name.lastIndexOf('/') + 1);
        }
        if (name == null || name.length() == 0) {
            name = "file";
        }
        File copy = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
