package sizeformat;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Size on disk of a file or of a whole folder (ZaveFile.getSize).
 */
public final class ByteSizeFormat {

    private ByteSizeFormat() {
    }

    /** Bytes held by the file, or by every file under the folder; 0 when nothing is there. */
    public static long fileSize(File file) {
        return file.exists() ? FileUtils.sizeOf(file) : 0L;
    }
}
