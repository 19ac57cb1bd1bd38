package com.ralvavan.utils.web.stream.model;

import com.ralvavan.utils.web.stream.exception.ZipException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads zip structures from the bytes of the end of an archive (fileLength bytes long): the end of
 * central directory record, or the central directory with its entries.
 */
public class HeaderByteReader {

    /** Code of the ZipException thrown when the bytes hold no end of central directory record. */
    public static final int END_RECORD_NOT_FOUND = 7;

    private static final int END_RECORD_SIGNATURE = 0x06054b50;
    private static final int FILE_HEADER_SIGNATURE = 0x02014b50;
    private static final int END_RECORD_SIZE = 22;
    private static final int FILE_HEADER_SIZE = 46;
    private static final int UTF8_FLAG = 1 << 11;

    private final byte[] bytes;
    private final long fileLength;

    /**
     * Reads length bytes of the stream, the last ones of an archive of fileLength bytes.
     */
    public HeaderByteReader(InputStream inputStream, int length, long fileLength) throws IOException {
        this.bytes = new byte[length];
        int read = 0;
        while (read < length) {
            int count = inputStream.read(bytes, read, length - read);
            if (count < 0) {
                throw new ZipException("Unexpected end of zip data");
            }
            read += count;
        }
        this.fileLength = fileLength;
    }

    /**
     * Finds the record from the end of the bytes; a ZipException of code 7 tells that it lies
     * before them, so more bytes are needed.
     */
    public EndCentralDirRecord readEndOfCentralDirectoryRecord() throws ZipException {
        for (int i = bytes.length - END_RECORD_SIZE; i >= 0; i--) {
            if (readInt(i) == END_RECORD_SIGNATURE) {
                EndCentralDirRecord record = new EndCentralDirRecord();
                record.setTotalEntries(readShort(i + 10));
                record.setSizeOfCentralDir(readInt(i + 12) & 0xFFFFFFFFL);
                record.setOffsetOfStartOfCentralDir(readInt(i + 16) & 0xFFFFFFFFL);
                return record;
            }
        }
        throw new ZipException("End of central directory not found", END_RECORD_NOT_FOUND);
    }

    /**
     * Reads the entries of the central directory, which the bytes start with. Each entry's record
     * ends where the next one, in archive order, starts; the last ends at the central directory.
     */
    public ZipModel readAllHeaders() throws ZipException {
        CentralDirectory centralDirectory = new CentralDirectory();
        Map<String, FileHeader> mapped = new HashMap<String, FileHeader>();
        int position = 0;
        while (position + FILE_HEADER_SIZE <= bytes.length && readInt(position) == FILE_HEADER_SIGNATURE) {
            int flags = readShort(position + 8);
            int nameLength = readShort(position + 28);
            int extraLength = readShort(position + 30);
            int commentLength = readShort(position + 32);
            if (position + FILE_HEADER_SIZE + nameLength > bytes.length) {
                throw new ZipException("Truncated central directory");
            }
            Charset charset = (flags & UTF8_FLAG) != 0 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
            FileHeader header = new FileHeader();
            header.setFileName(new String(bytes, position + FILE_HEADER_SIZE, nameLength, charset));
            header.setCompressedSize(readInt(position + 20) & 0xFFFFFFFFL);
            header.setUncompressedSize(readInt(position + 24) & 0xFFFFFFFFL);
            header.setOffsetLocalHeader(readInt(position + 42) & 0xFFFFFFFFL);
            centralDirectory.getFileHeaders().add(header);
            mapped.put(header.getFileName(), header);
            position += FILE_HEADER_SIZE + nameLength + extraLength + commentLength;
        }
        if (centralDirectory.getFileHeaders().isEmpty()) {
            throw new ZipException("No entry in the central directory");
        }
        setEndOffsets(centralDirectory.getFileHeaders(), fileLength - bytes.length);

        ZipModel model = new ZipModel();
        model.setContentLength(fileLength);
        model.setCentralDirectory(centralDirectory);
        model.setMappedFileHeaders(mapped);
        return model;
    }

    private static void setEndOffsets(List<FileHeader> headers, long centralDirectoryOffset) {
        List<FileHeader> byOffset = new ArrayList<FileHeader>(headers);
        Collections.sort(byOffset, new Comparator<FileHeader>() {
            @Override
            public int compare(FileHeader first, FileHeader second) {
                return Long.compare(first.getOffsetLocalHeader(), second.getOffsetLocalHeader());
            }
        });
        for (int i = 0; i < byOffset.size(); i++) {
            long end = i + 1 < byOffset.size() ? byOffset.get(i + 1).getOffsetLocalHeader() : centralDirectoryOffset;
            byOffset.get(i).setEndOffsetLocalHeader(end);
        }
    }

    private int readShort(int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    private int readInt(int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8)
                | ((bytes[offset + 2] & 0xFF) << 16) | ((bytes[offset + 3] & 0xFF) << 24);
    }
}
