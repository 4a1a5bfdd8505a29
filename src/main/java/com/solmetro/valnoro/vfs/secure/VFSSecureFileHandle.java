package com.solmetro.valnoro.vfs.secure;

import com.solmetro.valnoro.vfs.VFSFileHandle;
import com.solmetro.valnoro.vfs.VFSSeekOrigin;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class VFSSecureFileHandle implements VFSFileHandle {

    /**
     * Encryption algorithm used for file contents
     */
    public static final String ALGORITHM = "AES/CTR/NoPadding";

    private final VFSFileHandle fileHandle;
    private final Key key;
    private final int blockSize;
    private final BigInteger baseIV;
    private final Cipher cipher;

    private long fileOffset;


    public VFSSecureFileHandle(VFSFileHandle fileHandle, Key key, byte[] baseIV) throws IOException {
        this.fileHandle = fileHandle;
        this.key = key;
        blockSize = 16; // block size hard-coded to 16 bytes due to AES algorithm restrictions
        fileOffset = 0;
        this.baseIV = new BigInteger(1, baseIV);
        try {
            cipher = Cipher.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Cipher initialization failed", e);
        } catch (NoSuchPaddingException e) {
            throw new IOException("Cipher initialization failed", e);
        }
    }

    /**
     * Initialization vector used as counter for CTR mode,
     * based on block number and base IV.
     *
     * @param blockNumber offset of the block to encrypt or decrypt
     * @return Initialization vector
     */
    private IvParameterSpec calculateIv(long blockNumber) {
        byte[] result = baseIV.add(BigInteger.valueOf(blockNumber)).toByteArray();
        byte[] iv;
        if (result.length >= blockSize) {
            iv = Arrays.copyOfRange(result, result.length - blockSize, result.length);
        } else {
            iv = new byte[blockSize];
            System.arraycopy(result, 0, iv, iv.length - result.length, result.length);
        }
        return new IvParameterSpec(iv);
    }

    /**
     * Initialize cipher object for the current file offset.
     *
     * @param opMode mode of the cipher: encrypt or decrypt
     * @throws IOException in case of initialization errors
     */
    private void initCipher(int opMode) throws IOException {
        final long numBlock = fileOffset / blockSize;
        final long blockStartOffset = numBlock * blockSize;
        final int skip = (int) (fileOffset - blockStartOffset);
        final long numBlockIvIncrement = blockStartOffset / blockSize; //calculate full offset number

        try {
            cipher.init(opMode, key, calculateIv(numBlockIvIncrement));
            if (skip != 0) {
                byte[] skipBytes = new byte[skip]; //skip not aligned to block bytes
                cipher.update(skipBytes);
            }
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException("Cipher initialization failed", e);
        } catch (InvalidKeyException e) {
            throw new IOException("Cipher initialization failed", e);
        }
    }

    /**
     * Read and decrypt data fragment.
     *
     * @param buf   buffer to fill
     * @param count maximum of bytes to read
     * @return number of bytes read
     * @throws IOException in case of crypto errors or during reading
     */
    @Override
    public int read(byte[] buf, int count) throws IOException {
        try {
            initCipher(Cipher.DECRYPT_MODE);

            final byte[] encBuffer = new byte[count];
            count = fileHandle.read(encBuffer, count);

            if (cipher.getOutputSize(count) <= count) {
                cipher.doFinal(encBuffer, 0, count, buf);
            } else {
                byte[] intoTmp = new byte[cipher.getOutputSize(count)];
                cipher.doFinal(encBuffer, 0, count, intoTmp);
                System.arraycopy(intoTmp, intoTmp.length - count, buf, 0, count);
            }

            fileOffset += count;
            return count;
        } catch (ShortBufferException e) {
            throw new IOException("Data decryption failed", e);
        } catch (BadPaddingException e) {
            throw new IOException("Data decryption failed", e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException("Data decryption failed", e);
        }
    }

    /**
     * Encrypt and write data fragment.
     *
     * @param buf   buffer to write from
     * @param count maximum of bytes to write
     * @return number of bytes written
     * @throws IOException in case of crypto errors or during writing
     */
    @Override
    public int write(byte[] buf, int count) throws IOException {
        try {
            initCipher(Cipher.ENCRYPT_MODE);

            byte[] encBuffer = cipher.doFinal(buf, 0, count);
            if (encBuffer.length > count) {
                encBuffer = Arrays.copyOfRange(encBuffer, encBuffer.length - count, encBuffer.length);
            }

            count = fileHandle.write(encBuffer, encBuffer.length);

            fileOffset += count;
            return count;
        } catch (IllegalBlockSizeException e) {
            throw new IOException("Data encryption failed", e);
        } catch (BadPaddingException e) {
            throw new IOException("Data encryption failed", e);
        }
    }

    /**
     * Close underlying file.
     */
    @Override
    public void close() throws IOException {
        fileHandle.close();
    }

    /**
     * Call flush on underlying file.
     */
    @Override
    public void flush() throws IOException {
        fileHandle.flush();
    }

    /**
     * Seek and set position of file offset.
     *
     * @param whence where to seek from (start, end, current)
     */
    @Override
    public long seek(long offset, VFSSeekOrigin whence) throws IOException {
        fileOffset = fileHandle.seek(offset, whence);
        return fileOffset;
    }

    /**
     * Return length of the file.
     *
     * @return length
     */
    @Override
    public long length() throws IOException {
        return fileHandle.length();
    }

    /**
     * Truncate file and take the file offset from the current position of the underlying file.
     *
     * @param len the desired length of file in bytes
     * @throws IOException in case of errors during truncation or retrieving the current offset
     */
    @Override
    public void truncate(int len) throws IOException {
        fileHandle.truncate(len);
        fileOffset = fileHandle.seek(0l, VFSSeekOrigin.CURRENT);
    }
}
