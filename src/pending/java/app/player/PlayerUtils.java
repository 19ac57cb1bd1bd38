/*
 * Reads files into byte arrays, optionally passing the bytes through PictureDecoder, and logs
 * native and Java heap usage in megabytes.
 */
package app.player;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import decoder.PictureDecoder;

public class PlayerUtils {

    /**
     * Returns null if the file is missing. Decoding is skipped whenever any exception occurred,
     * and the decoder's result is returned instead of the raw bytes when it runs.
     */
    public static byte[] loadFileBytes(String fromPath, String mime, boolean decodeImage) {

        String tag = "PlayerUtils";

        FileInputStream fis = null;
        File f = null;
        byte[] fileContent = null;
        boolean isErr = false;
        String fileName = "";

        try {
            f = new File(fromPath);
            fileName = f.getName();
            fis = new FileInputStream(f);
            int read = 0, totalRead = 0;
            // The buffer is sized from the length at open time; the loop ends once that many bytes
            // are read or read stops returning positive counts, leaving any unread tail as zeros.
            int toRead = (int) f.length();
            fileContent = new byte[toRead];
            while(toRead>0 && (read = fis.read(fileContent, totalRead, toRead))>0) {
                toRead -= read;
                totalRead+=read;
            }
            fis.close();
        }
        catch (FileNotFoundException e) {
            Log.e(tag, "FileNotFound => " + f.getAbsolutePath());
            e.printStackTrace();
            isErr = true;
            fileContent = null;
        }
        catch (IOException e) {
            // The partially read buffer is returned as is.
            Log.e(tag, "IOException => " + f.getAbsolutePath());
            e.printStackTrace();
            isErr = true;
        }

        if (decodeImage == true && !isErr) {
            // The decoder gets the shared PlayerConfig.lastPath plus this file's name and the
            // given mime type.
            PictureDecoder decoder = new PictureDecoder(PlayerConfig.lastPath, fileName, mime);
            decoder.setData(fileContent);
            return decoder.decode();
        }
        else {
            return fileContent;
        }
    }

    public static void logMemoryUsage(Class<?> caller) {
        // Native heap info in MB.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double(1048576);
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.e("PlayerUtils", "debug. =================================");
        Log.e("PlayerUtils", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + caller.getName().replaceAll("com.myapp.android.", "") + "]");
        // These divisions are integer before conversion, so Java heap figures are whole MB: 1.5 MB
        // total prints as 1.00.
        Log.e("PlayerUtils","debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
    }
}
