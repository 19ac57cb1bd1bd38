/*
 * Input stream that runs bytes through a Cipher, either the whole stream (cryptedLength -1) or
 * only the range [offset, offset + cryptedLength), with bytes outside that range passed through
 * unchanged. read() fills _outputBuffer by reading blocks into _inputBuffer and calling
 * cipher.update, then hands the buffered bytes out one by one. When the source ends, doFinal
 * flushes the last output and _finished makes later calls drain the buffer and then return -1.
 * Bulk reads and skip all go through single-byte read(), so the cipher state and _offsetPosition
 * stay in step.
 */
package com.ralvavan.utils.crypto;

import com.ralvavan.utils.cache.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.ShortBufferException;

import org.apache.commons.io.input.CountingInputStream;

public class InputStreamAES extends CountingInputStream {

    /**
     * Block size read per update in whole-stream mode.
     */
    private static int I_BUFFER_SIZE = 16;

    private byte[] _inputBuffer = new byte[I_BUFFER_SIZE];

    private final Cipher _cipher;

    private byte[] _outputBuffer;

    private int _outputIndex;

    private int _outputLength;

    private boolean _finished;

    private int _offsetCrypted;

    private int _cryptedLength;

    private int _endOffsetCrypted;

    private int _endOffsetDecrypted;

    /**
     * Count of bytes taken from the underlying stream, compared against the encrypted range.
     */
    private int _offsetPosition;

    private int _offsetPadding;

    protected InputStreamAES(InputStream inputStream) {
        // NullCipher returns its input unchanged, so this stream passes data through.
        this(inputStream, new NullCipher());
    }

    public InputStreamAES(InputStream inputStream, Cipher cipher) {
        super(inputStream);
        _cipher = cipher;
        // -1 turns off the range check in read(), so every byte goes through the cipher.
        _cryptedLength = -1;
        _inputBuffer = new byte[I_BUFFER_SIZE];
    }

    public InputStreamAES(InputStream inputStream, int offset, int cryptedLength, Cipher cipher) {
        super(inputStream);
        _cipher = cipher;
        _offsetCrypted = offset;
        _cryptedLength = cryptedLength;
        _endOffsetCrypted = offset + cryptedLength;
        I_BUFFER_SIZE = cryptedLength;
        // Sized to the whole encrypted range, so a single in.read can take it in one call.
        _inputBuffer = new byte[cryptedLength];
        _offsetPadding = 0;
    }

    @Override
    public void close() throws IOException {
        in.close();
        try {
            // Called after closing the source to flush and reset the cipher; errors are ignored.
            _cipher.doFinal();
        } catch (GeneralSecurityException ignored) {
            // Ignore
        }
    }

    @Override
    public int read() throws IOException {
        if (_finished) {
            // end of stream reached, only the remaining decrypted bytes are left
            return _outputIndex == _outputLength ? -1 : _outputBuffer[_outputIndex++] & 255;
        }

        if (_outputIndex < _outputLength) {
            return _outputBuffer[_outputIndex++] & 255;
        }

        // With offset 0 and cryptedLength 32, the first call reads up to 32 bytes through the
        // cipher; once _offsetPosition reaches 32, later bytes come raw from the source.
        if (_cryptedLength >= 0 && (_offsetPosition < _offsetCrypted || _offsetPosition >= _offsetCrypted + _cryptedLength)) {
            // outside the crypted range, no decrypting needed
            _offsetPosition++;
            return in.read();
        } else {
            // read until decryption have been done
            _outputIndex = 0;
            _outputLength = 0;
            // update may return 0 bytes when the input doesn't complete a block, so the loop keeps
            // reading until output appears or the source ends.
            while (_outputLength == 0) {
                // create output buffer with AES excess
                int len = _cipher.getOutputSize(_inputBuffer.length);
                if (_outputBuffer == null || _outputBuffer.length < len) {
                    _outputBuffer = new byte[len];
                }
                // read crypted data
                int read = in.read(_inputBuffer);
                _offsetPosition += read;
                if (read == -1) {
                    // we are at the end of the stream.
                    try {
                        // decrypting what is left.
                        _outputLength = _cipher.doFinal(_outputBuffer, 0);
                    } catch (Exception e) {
                        // Only the message is kept, not the cause.
                        throw new IOException(e.getMessage());
                    }
                    _finished = true;
                    break;
                } else {
                    // decrypting read data.
                    try {
                        _outputLength = _cipher.update(_inputBuffer, 0, read, _outputBuffer, 0);
                    } catch (ShortBufferException e) {
                        // should not happen, since the output buffer size has been checked
                        // before calling the AES algorithm
                        throw new AssertionError(e);
                    }
                }
            }

            // Returns the first byte just produced, or -1 when doFinal produced nothing.
            return this.read();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in == null");
        }
        int i = 0;
        while (i < count) {
            // Each byte goes through read(), and -1 is returned only if nothing at all was read.
            int c = read();
            if (c == -1) {
                return i == 0 ? -1 : i;
            }
            // A null buffer still consumes the bytes and counts them, which lets skip work by
            // reading.
            if (buffer != null) {
                buffer[offset + i] = (byte) c;
            }
            i++;
        }
        return i;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int available() throws IOException {
        // Decrypted size isn't known in advance, so this always reports 0.
        return 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Passes this stream rather than the source, so skipped bytes go through read() and the
        // cipher.
        return Streams.skipByReading(this, byteCount);
    }
}
