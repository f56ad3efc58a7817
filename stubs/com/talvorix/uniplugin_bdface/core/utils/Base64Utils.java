// Stand-in for the face-liveness engine's base64 file helper (com.talvorix.uniplugin_bdface.core.utils).
package com.talvorix.uniplugin_bdface.core.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Turns base64 text into a file.
 */
public class Base64Utils {
    /** Standard base64: the alphabet, at most two '=' at the end, whitespace allowed between. */
    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/\\s]*=?\\s*=?\\s*");

    /**
     * Decodes the text (a leading "data:...;base64," is dropped), writes the bytes to a new file in
     * the app's files directory and returns its absolute path; null when the text is not base64 or
     * the file cannot be written.
     */
    public static String saveBase64ToFile(Context context, String base64) {
        if (context == null || base64 == null) {
            return null;
        }
        String text = base64;
        int comma = text.indexOf(";base64,");
        if (text.startsWith("data:") && comma >= 0) {
            text = text.substring(comma + ";base64,".length());
        }
        if (text.trim().isEmpty() || !BASE64.matcher(text).matches()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        try {
            File file = File.createTempFile("base64_", ".bin", context.getFilesDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
