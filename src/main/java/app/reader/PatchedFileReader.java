/*
 * Presents a file on disk with one region replaced. The first insertOffset bytes come from the
 * file, the next insertBytes.length bytes come from memory, and the rest come from the file after
 * skipping originalLength bytes at insertOffset. readBlock splits each request into up to three
 * pieces by where it falls relative to the inserted block. open must be called before getSize or
 * readBlock.
 */
package app.reader;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PatchedFileReader {
    public static final String TAG;
    private final byte[] insertBytes;
    private final int insertEnd;
    private final int insertOffset;
    private final int originalLength;
    /**
     * Amount to add to a logical offset past the inserted block to get its physical offset.
     * Example: insertOffset 100, originalLength 16 and 10 inserted bytes give insertEnd 110 and a
     * shift of 6, so logical offset 120 reads physical 126, and a 1000-byte file reports size 994.
     */
    private final int fileOffsetShift;
    private RandomAccessFile file;

    static {
        TAG = "a";
    }

    public PatchedFileReader(int insertOffset, int originalLength, byte[] insertBytes) {
        super();
        this.file = null;
        this.insertOffset = insertOffset;
        this.originalLength = originalLength;
        this.insertBytes = insertBytes;
        this.insertEnd = insertOffset + insertBytes.length;
        this.fileOffsetShift = originalLength - insertBytes.length;
    }

    /**
     * Reads exactly size bytes at a physical offset into the start of buffer; a short read or an
     * I/O error returns false.
     */
    private boolean readFile(byte[] buffer, int offset, int size) {
        try {
            this.file.seek(((long) offset));
            if(this.file.read(buffer, 0, size) != size) {
                return false;
            }
            return true;
        }
        catch(Exception e) {
            Log.e(PatchedFileReader.TAG, "Can\'t read file", e);
            return false;
        }
    }

    private void copyInserted(byte[] outBuffer, int outOffset, int inOffset, int size) {
        // inOffset is a logical offset; subtracting insertOffset rebases it into insertBytes.
        System.arraycopy(this.insertBytes, inOffset - this.insertOffset, outBuffer, outOffset, size);
    }

    public int getSize() {
        try {
            return ((int)this.file.length()) - this.fileOffsetShift;
        }
        catch(IOException e) {
            Log.e(PatchedFileReader.TAG, "Can\'t get file size", e);
            return 0;
        }
    }

    public boolean readBlock(byte[] buffer, int offset, long size) {
        boolean inRange;
        byte[] tail;
        int headLength;

        if(offset >= this.insertOffset) {  // request starts at or after the inserted block
            if(offset >= this.insertEnd) {
                // Entirely past the block: read from the file at the shifted offset.
                this.readFile(buffer, offset + this.fileOffsetShift, ((int)size));
            }
            else if(offset + size < this.insertEnd) {
                // Entirely inside the block: copy from memory only.
                this.copyInserted(buffer, 0, offset, ((int)size));
            }
            else {
                // Starts inside the block and runs past its end: the head comes from memory and
                // the rest from the file after the skipped region. With the numbers above, offset
                // 105 and size 10 copy 5 bytes, then read 5 bytes at physical 116.
                headLength = this.insertEnd - offset;
                this.copyInserted(buffer, 0, offset, headLength);
                // readFile always writes at index 0, so the tail is read into its own array and
                // then copied in after the head.
                tail = new byte[((int)(size - headLength))];
                this.readFile(tail, offset + headLength + this.fileOffsetShift, tail.length);
                System.arraycopy(tail, 0, buffer, headLength, tail.length);
            }
        }
        else if(offset + size < this.insertOffset) {
            // Ends before the block: a plain read at the same offset.
            this.readFile(buffer, offset, ((int)size));
        }
        else {
            // Starts before the block: the head comes from the file, then the inserted bytes, then
            // any remainder from the file.
            headLength = this.insertOffset - offset;
            this.readFile(buffer, offset, headLength);
            int offset2 = headLength + this.insertBytes.length;
            // offset2 is the logical distance from offset to insertEnd, and size2 is what remains
            // after it. Example: offset 90 and size 30 give head 10, offset2 20 and size2 10, and
            // the tail is read at physical 90 + 20 + 6 = 116.
            int size2 = ((int)size) - offset2;
            // A request ending exactly at insertEnd takes the second branch with a zero-length
            // tail.
            if(offset + size  >= this.insertEnd) {
                inRange = false;
            }
            else {
                inRange = true;
            }
            if(inRange) {
                this.copyInserted(buffer, headLength, offset + headLength, ((int)(size - headLength)));
            }
            else {
                this.copyInserted(buffer, headLength, offset + headLength, this.insertBytes.length);
                tail = new byte[size2];
                this.readFile(tail, offset + offset2 + this.fileOffsetShift, tail.length);
                System.arraycopy(tail, 0, buffer, this.insertBytes.length + headLength, tail.length);
            }
        }

        return true;
    }

    public void closeFile() {
        try {
            this.file.close();
        }
        catch(IOException e) {
            Log.e(PatchedFileReader.TAG, "Can\'t close file", e);
        }
    }

    public void open(String fileName) throws FileNotFoundException {
        this.file = new RandomAccessFile(fileName, "r");
    }
}
