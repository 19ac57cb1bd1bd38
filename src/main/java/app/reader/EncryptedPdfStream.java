/*
 * Adapts PatchedFileReader to the SDK's FileReaderCallback. It passes size and block reads
 * straight through, so the SDK reads the patched logical content rather than the raw bytes on
 * disk.
 */
package app.reader;

import com.zaltero.sdk.common.fxcrt.FileReaderCallback;

import java.io.FileNotFoundException;

/**
 * Zaltero reader callback over PatchedFileReader's logical view. The file opens in the constructor
 * and closes in release.
 */
public class EncryptedPdfStream extends FileReaderCallback {
    private final PatchedFileReader reader;

    public EncryptedPdfStream(int insertOffset, int originalLength, byte[] insertBytes, String fileName) throws FileNotFoundException {
        super();
        this.reader = new PatchedFileReader(insertOffset, originalLength, insertBytes);
        // If the file cannot be opened, the constructor throws FileNotFoundException and no stream
        // exists to release.
        this.reader.open(fileName);
    }

    @Override
    public int getSize() {
        return this.reader.getSize();
    }

    @Override
    public boolean readBlock(byte[] buffer, int offset, long size) {
        return this.reader.readBlock(buffer, offset, size);
    }

    @Override
    public void release() {
        this.reader.closeFile();
    }
}
