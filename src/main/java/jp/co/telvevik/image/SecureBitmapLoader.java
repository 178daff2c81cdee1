/*
 * Loads images kept encrypted in an Android raw resource, using a second raw resource as key
 * material. openSource must succeed first: it reads the key resource into the shared data buffer
 * and checks a marker byte and a flag value taken from it. loadBitmap then calls findEntry, which
 * decrypts an entry table held in that buffer with AES-CBC and finds the 32-byte record whose
 * first 20 bytes equal the SHA digest of the requested name. The record's image bytes are read
 * from the data resource, their first 8192 bytes are decrypted with a second key and IV, and
 * BitmapFactory decodes the result. Failures are caught and reported as false or null rather than
 * thrown.
 */
package jp.co.telvevik.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one key buffer and a set of lookup tables per instance; source and data written by
 * openSource are read by every later loadBitmap call, so openSource must return true before any
 * image can load.
 */
@SuppressWarnings("UnusedDeclaration")
public final class SecureBitmapLoader {
    /**
     * Package passed to getIdentifier when resolving both raw resources.
     */
    private final String packageName;
    /**
     * Raw resource whose bytes openSource copies into data.
     */
    private final String keyResourceName;
    /**
     * Raw resource holding the encrypted image records, addressed by the offsets in the decrypted
     * entry table.
     */
    private final String dataResourceName;
    /**
     * 16384 bytes: the exact size of the key buffer, and also the smallest image buffer loadBitmap
     * allocates.
     */
    private final int keyBufferSize;
    // -----------------------------------------------------------------------------------.
    // scrambleTable: Scramble array (array of 8bit integer).
    // floatTable   : Scramble table (array of float).
    // keyOffset    : Unused member
    // dataOffset   : Unused member
    // scaleA       : Double array for secure checking index creation.
    // scaleB       : Double array for secure checking index creation.
    // indexTable   : Float array of key data indexes for key creation.
    // keyIndexes   : Integer array of scramble table indexes for IV (Type-A) creation
    // ivIndexes    : Integer array of scramble table indexes for IV (Type-B) creation
    // accumulator  : Unused member
    // -----------------------------------------------------------------------------------.
    private final int[] scrambleTable = {12, 135, 170, 236, 240, 236, 216, 4, 161, 70, 209, 154, 107, 233, 22, 210,
            102, 36, 14, 169, 145, 86, 246, 149, 212, 236, 194, 53, 24, 175, 171, 163,
            99, 102, 117, 122, 202, 88, 159, 82, 114, 183, 240, 172, 73, 94, 65, 64,
            20, 51, 128, 181, 15, 226, 33, 88, 49, 111, 31, 113, 189, 84, 41, 115,
            122, 164, 170, 205, 254, 205, 139, 18, 208, 146, 229, 139, 33, 18, 77, 71,
            91, 228, 178, 129, 90, 158, 88, 23, 134, 228, 223, 83, 15, 45, 214, 56,
            104, 59, 193, 222, 172, 97, 227, 111, 234, 237, 180, 133, 163, 202, 0, 13,
            164, 83, 43, 168, 8, 21, 45, 245, 65, 225, 0, 2, 115, 65, 85, 164,
            56, 205, 25, 224, 46, 246, 177, 63, 56, 74, 177, 3, 202, 181, 135, 197,
            167, 225, 44, 137, 231, 82, 31, 76, 102, 44, 118, 110, 57, 81, 83, 201,
            77, 91, 26, 163, 48, 155, 124, 99, 247, 198, 172, 114, 116, 212, 97, 42,
            230, 176, 148, 181, 136, 147, 240, 16, 235, 231, 209, 109, 167, 199, 226, 201,
            215, 94, 51, 221, 219, 210, 222, 50, 253, 101, 27, 120, 211, 163, 124, 47,
            245, 69, 140, 88, 79, 230, 229, 138, 104, 34, 46, 66, 87, 84, 46, 202,
            197, 103, 41, 8, 21, 16, 64, 72, 80, 139, 161, 249, 56, 36, 115, 216,
            90, 38, 116, 9, 87, 65, 131, 72, 25, 38, 61, 88, 65, 195, 26, 1};
    private final float[] floatTable = {16, 181, 64, 139, 247, 3, 177, 121, 241, 117, 9, 1, 217, 34, 170, 44,
            107, 238, 35, 158, 111, 196, 35, 184, 146, 36, 191, 68, 209, 178, 15, 145,
            232, 226, 19, 246, 159, 51, 223, 186, 235, 100, 228, 140, 223, 14, 20, 207,
            133, 52, 48, 210, 188, 159, 58, 187, 83, 100, 40, 222, 65, 249, 134, 60,
            127, 221, 230, 194, 171, 218, 205, 20, 95, 173, 12, 180, 193, 157, 85, 26,
            187, 76, 228, 9, 71, 49, 6, 220, 213, 2, 227, 117, 120, 129, 236, 161,
            171, 245, 208, 219, 146, 233, 108, 90, 209, 150, 72, 45, 170, 179, 157, 185,
            175, 131, 85, 28, 51, 242, 225, 174, 154, 236, 68, 20, 43, 88, 62, 78,
            195, 124, 133, 103, 103, 127, 175, 12, 119, 46, 73, 176, 31, 93, 61, 44,
            183, 91, 14, 41, 14, 37, 63, 14, 30, 113, 71, 252, 164, 239, 86, 81,
            235, 248, 146, 43, 10, 163, 178, 44, 71, 235, 84, 14, 189, 242, 117, 120, 123,
            200, 208, 72, 84, 252, 3, 168, 155, 237, 249, 191, 123, 88, 171, 199, 219, 224,
            57, 119, 39, 135, 233, 125, 81, 100, 116, 218, 92, 107, 11, 149, 109, 195,
            98, 213, 31, 255, 120, 13, 212, 238, 85, 16, 222, 180, 213, 61, 72, 213, 168,
            147, 97, 49, 133, 254, 88, 255, 14, 225, 59, 201, 18, 60, 40, 198, 106, 95,
            139, 240, 236, 138, 100, 53, 95, 207, 44, 31, 49, 90, 173, 147, 43, 149, 16, 232, 74, 149, 103, 231,
            125, 92, 45, 50, 170, 11, 130, 31, 128, 141, 31, 165, 89, 219, 74, 90, 223, 208, 117, 42, 160,
            61, 47, 81, 137, 1, 123, 93, 254, 85, 82, 121, 154, 187, 141, 14, 155, 33, 198, 119, 213, 172,
            166, 71, 179, 219, 51, 235, 40, 247, 65, 116, 225, 37, 219, 168, 225, 45, 233, 207, 232, 67, 181,
            145, 199, 76, 23, 124, 101, 234, 128, 205, 110, 10, 43, 196, 137, 199, 13, 179, 42, 63, 158, 59, 163, 49,
            248, 199, 254, 130, 227, 85, 220, 187, 52, 89, 71, 204, 167, 78, 178, 255, 175, 22, 251, 211, 180,
            208, 123, 236, 152, 108, 249, 218, 120, 3, 207, 121, 176, 50, 98, 123, 139, 230, 83, 142,
            63, 54, 53, 62, 145, 74, 104, 142, 90, 51, 96, 151, 242, 129, 52, 59, 233, 91, 146, 35, 243,
            237, 148, 96, 81, 183, 95, 134, 168, 178, 90, 147, 4, 156, 134, 39, 155, 126, 234, 114, 214, 230,
            170, 198, 214, 243, 20, 116, 98, 151, 112, 101, 178, 34, 29, 84, 144, 62, 192, 242, 89, 250, 38,
            222, 57, 21, 214, 102, 192, 247, 102, 109, 117, 231, 104, 245, 127, 108, 236, 28, 66, 198, 228, 232,
            85, 247, 76, 205, 130, 111, 146, 71, 238, 139, 166, 238, 100, 197, 133, 33, 230, 88, 202, 96,
            44, 139, 87, 208, 68, 227, 189, 107, 87, 193, 205, 142, 17, 142, 178, 22, 12, 8, 88, 50, 140, 94, 247,
            11, 149, 75, 210, 97, 139, 117, 137, 128, 204, 198, 108, 208, 118, 194, 219, 39, 190, 78, 3, 208
            , 188, 124, 134, 7, 20, 205, 217, 167, 238, 206, 140, 63, 254, 34, 174, 225, 59, 246, 77, 204, 103,
            97, 252, 180, 135, 105, 29, 102, 247, 87, 76, 245, 127, 24, 109, 83, 0, 23, 89, 236, 173, 111, 91,
            145, 218, 39, 147, 137, 188, 225, 80, 10, 80, 149, 87, 224, 59, 208, 224, 250, 40, 202, 181, 202, 225,
            169, 41, 215, 65, 154, 242, 40, 98, 119, 150, 134, 246, 142, 75, 157, 155, 102, 131, 231, 255, 60,
            175, 42, 192, 16, 86, 153, 25, 15, 54, 145, 111, 196, 38, 128, 89, 94, 237, 128, 42, 225, 219, 116,
            204, 140, 143, 192, 124, 177, 74, 14, 180, 1, 125, 152, 41, 13, 79, 194, 37, 92, 9, 168, 232, 4, 4, 98,
            48, 208, 121, 122, 158, 194, 124, 137, 128, 140, 28, 150, 83, 158, 101, 207, 16, 212, 109,
            63, 131, 90, 82, 183, 27, 117, 57, 57, 85, 150, 80, 22, 74, 129, 139, 197, 176, 101, 23, 2, 227,
            132, 68, 46, 32, 15, 33, 45, 236, 24, 130, 60, 143, 69, 22, 122, 227, 108, 242, 1, 188, 169, 223, 77,
            178, 6, 56, 44, 116, 12, 92, 174, 161, 151, 90, 181, 243, 220, 184, 102, 180, 241, 251, 99, 59,
            174, 14, 167, 30, 121, 249, 9, 211, 86, 25, 205, 84, 83, 215, 222, 227, 214, 229,
            190, 66, 190, 214, 27, 191, 43, 56, 114, 79, 19, 213, 97, 56, 136, 97, 36,
            133, 160, 44, 225, 153, 236, 212, 156, 68, 181, 234, 87, 25, 153, 227, 87, 211,
            133, 215, 40, 230, 65, 237, 115, 178, 19, 38, 64, 79, 180, 21, 15,
            28, 72, 104, 210, 144, 67, 137, 148, 10, 121, 72, 49, 77, 112, 87,
            219, 190, 191, 176, 145, 48, 119, 164, 131, 171, 134, 160, 193, 143, 212, 41,
            19, 94, 243, 39, 19, 208, 58, 242, 211, 186, 77, 121, 88, 123, 58, 3,
            75, 147, 116, 126, 182, 231, 86, 124, 51, 204, 8, 31, 220, 34, 223, 193,
            96, 220, 166, 52, 212, 167, 27, 135, 111, 196, 123, 3, 227, 73, 137, 245,
            213, 143, 68, 210, 191, 236, 102, 186, 92, 246, 189, 176, 131, 128, 98, 182,
            51, 120, 89, 116, 172, 127, 136, 208, 19, 166, 192, 105, 10, 154, 22, 75,
            213, 16, 87, 108, 237, 184, 107, 77, 253, 252, 32, 243, 107, 167, 105, 116,
            191, 183, 72, 105, 9, 24, 214, 193, 35, 78, 41, 221, 206, 187, 99, 73,
            42, 72, 191, 34, 40, 62, 15, 192, 216, 192, 220, 184, 224, 169, 100, 85,
            252, 196, 242, 186, 79, 14, 200, 15, 50, 167, 93, 133, 14, 205, 31,
            130, 54, 228, 204, 223, 160, 229, 128, 244, 91, 183, 24, 69, 196, 112, 193,
            223, 230, 217, 230, 109, 244, 46, 62, 64, 14, 138, 231, 158, 200, 203, 46,
            4, 60, 57, 38, 185, 244, 26, 245, 162, 110, 180, 95, 134, 142, 64, 65,
            57, 171, 158, 164, 203, 65, 57, 17, 165, 142};
    // -----------------------------------------------------------------------------------.
    private final int keyOffset;
    private final int dataOffset;
    /**
     * readFlagBits pairs one element of scaleA with one of scaleB to derive each of its six byte
     * positions in data.
     */
    private final double[] scaleA;
    private final double[] scaleB;
    /**
     * Entries are cast to int and used as positions in data; buildKeyA and buildKeyB interleave
     * the first and second 16 entries in opposite orders.
     */
    private final float[] indexTable;
    /**
     * Every entry is below 256, the length of scrambleTable, so buildIvA cannot index out of
     * range.
     */
    private final int[] keyIndexes;
    /**
     * Every entry is below 256, so buildIvB cannot index out of range.
     */
    private final int[] ivIndexes;
    // -----------------------------------------------------------------------------------.
    private ImageSource source;
    /**
     * Used for getResources whenever non-null; activity is only ever set to null here, so
     * openSource fails when this is null.
     */
    private Context context;
    private Activity activity;
    /**
     * Key buffer of keyBufferSize bytes filled by openSource; while it is null, readKeyByte and
     * readFlagBits return -1 and buildKeyA, buildKeyB and buildIvB return null.
     */
    private byte[] data;
    private float accumulator;
    // -----------------------------------------------------------------------------------.
    public SecureBitmapLoader(Context context) {
        // Only stores fixed names, tables and the context; no resources are read, so construction
        // cannot fail on missing data.
        packageName = "jp.co.telvevik.gokaigamaneitaai_free";
        keyResourceName = "comickey";
        dataResourceName = "comicdata";
        keyBufferSize = 0x00004000;
        keyOffset = 0x00004D78;
        dataOffset = 0x00002295;
        scaleA = new double[]{19422.939453125, 3.874000072479248, 6577.009765625, -98.66500091552734,
                33.34000015258789, -7468.10009765625};
        scaleB = new double[]{-448.29998779296875, 12.109999656677246, 2.0, 26443.2890625,
                -938.4400024414062, 9.4399995803833};
        indexTable = new float[]{259, 399, 771, 579, 261, 77, 773, 1009, 69, 844, 98, 578, 440, 103, 262, 580,
                830, 1010, 400, 772, 5, 260, 78, 978, 922, 70, 577, 441, 398, 68, 104, 502};
        keyIndexes = new int[]{0x00000012, 0x000000D2, 0x000000FB, 0x000000C7, 0x000000D3, 0x00000041, 0x0000000C, 0x0000004B,
                0x0000009F, 0x000000C3, 0x00000040, 0x00000066, 0x00000010, 0x000000FD, 0x00000072, 0x000000BE};
        ivIndexes = new int[]{0x00000042, 0x000000B8, 0x00000086, 0x00000046, 0x00000062, 0x000000FE, 0x000000C8,
                0x0000006F, 0x00000080, 0x00000013, 0x000000E1, 0x000000D8, 0x00000047, 0x000000E5, 0x000000E6, 0x00000080};
        source = ImageSource.NONE;
        activity = null;
        this.context = context;
        accumulator = floatTable[0x0000007A];
        accumulator += 2.1f;
    }
    // -----------------------------------------------------------------------------------.
    // Read 1 byte from key data.
    // Return -1, if cannot read key data.
    // -----------------------------------------------------------------------------------.
    private int readKeyByte() {
        // The index is a constant built from a square root, so each call reads the same byte of
        // data; callers require exactly 1.
        int uIndex, uValue;
        if (data == null) return -1;
        uIndex = ((int) Math.floor((double) Math.sqrt(32937))) + 493;
        // The byte widens with its sign, so a stored 0xFF comes back as -1, the same value as the
        // no-data result.
        uValue = data[uIndex];
        return uValue;
    }
    // -----------------------------------------------------------------------------------.
    // Read (or skip) specified size of data from stream.
    // -----------------------------------------------------------------------------------.
    private static byte[] readStream(InputStream stream, int size, boolean skip) {
        // With skip true, advances the stream and returns null; with skip false, returns a
        // size-byte buffer, zero-filled past the point where the stream ended early. Any
        // exception, including a negative size when reading, gives null.
        long readSize;
        int totalSize;
        byte[] tBuf;
        try {
            // Read specified byte size.
            if (!skip)
                tBuf = new byte[size];
            else
                tBuf = null;
            totalSize = 0;
            while (true) {
                // skip and read may move fewer bytes than asked, so the loop repeats until the
                // total reaches size; at that point the remaining request is zero, zero bytes move
                // and the loop stops.
                if (skip) readSize = stream.skip(size - totalSize);
                else readSize = stream.read(tBuf, totalSize, size - totalSize);
                // A result below 1 means end of stream (-1) or nothing moved; the loop stops
                // without raising an error, so a short stream returns normally.
                if (readSize < 1) break;
                totalSize = (int) (totalSize + readSize);
            }
        } catch (Exception e) {
            System.gc();
            return null;
        }
        System.gc();
        return tBuf;
    }
    // -----------------------------------------------------------------------------------.
    // Decrypt data with AES/CBC (no padding).
    // -----------------------------------------------------------------------------------.
    private static byte[] decryptAes(byte[] encryptedData, byte[] keyData, byte[] ivData) {
        IvParameterSpec ivSpec;
        SecretKeySpec aesKey;
        Cipher aesCipher;
        byte[] decryptedData;
        decryptedData = null;
        try {
            // Create key and IV.
            ivSpec = new IvParameterSpec(ivData);
            aesKey = new SecretKeySpec(keyData, "AES");
            aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
            decryptedData = aesCipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException ignore) {
        }
        return decryptedData;
    }
    // -----------------------------------------------------------------------------------.
    // Return -1, if cannot get status flag.
    // -----------------------------------------------------------------------------------.
    private int readFlagBits() {
        int flag, F;
        F = -1;
        if (data == null) return F;
        F = 0;
        // @1.
        flag = ((int) Math.ceil((((scaleA[0]) - (scaleB[5])))) >> 4) - 1138;
        // Both operands are sign-extended bytes, so when both have their top bit set the result is
        // negative and counts as clear, the same as zero.
        flag = (byte) (data[flag]) & (byte) (scrambleTable[81] - 226);
        if (flag > 0) flag = 1;
        else flag = 0;
        F += ((flag << 3));
        // @2.
        flag = ((Math.abs((int) Math.floor((double) (scaleA[1]) + (scaleB[4]))) >> 3)) - 114;
        flag = (byte) (data[flag]) & (byte) ((scrambleTable[155] / 2) - 47);
        if (flag > 0) flag = 1;
        else flag = 0;
        F += ((flag << 0));
        // @3.
        flag = ((int) Math.ceil((((scaleA[2]) + (scaleB[3])))) >> 7) + 613;
        flag = (byte) (data[flag]) & (byte) ((scrambleTable[4] / 10) - 20);
        if (flag > 0) flag = 1;
        else flag = 0;
        F += ((flag << 5));
        // @4.
        flag = ((((Math.abs((int) Math.floor((double) (scaleA[3]) - (scaleB[2])))) << 1))) - 90;
        flag = (byte) (data[flag]) & (byte) (scrambleTable[220] + 41);
        if (flag > 0) flag = 1;
        else flag = 0;
        F += ((flag << 2));
        // @5.
        flag = ((((int) Math.ceil((((scaleA[4]) - (scaleB[1])))) << 4))) + 174;
        flag = (byte) (data[flag]) & (byte) (scrambleTable[179] - 180);
        if (flag > 0) flag = 1;
        else flag = 0;
        F += ((flag << 1));
        // @6.
        flag = (Math.abs((int) Math.floor((double) (scaleA[5]) + (scaleB[0]))) / 100) - 4;
        flag = (byte) (data[flag]) & (byte) ((scrambleTable[93] + 3) / 3 / 1);
        if (flag > 0) flag = 1;
        else flag = 0;
        F += ((flag << 4));
        return F;
    }
    // -----------------------------------------------------------------------------------.
    // Search specified entry name and return its valid flag, offset and size.
    // -----------------------------------------------------------------------------------.
    private ImageInfo findEntry(String search) {
        boolean found;
        byte[] keyIv, encData, decData, fileMD5;
        byte[] binBuf;
        int status, countIV, loop, offset, fSize;
        MessageDigest digest;
        ByteBuffer buf;
        ImageInfo retValue;
        retValue = null;
        // countIV is a byte position in data: it and countIV + 30 supply the middle and high bytes
        // of the table length.
        countIV = scrambleTable[68] + scrambleTable[0xB9];
        countIV *= 2;
        countIV += 22;
        try {
            // Check for valid key.
            if (readKeyByte() != 1) throw new Exception();
            // Flag判定.
            status = readFlagBits();
            if ((status < 0) || (status > 1)) throw new Exception();
            // Read the size of the encrypted entry table.
            binBuf = new byte[4];
            buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // Three bytes and a zero top byte, read little-endian, give a length from 0 to
            // 16777215; bytes b0, b1, b2 yield b0 + 256*b1 + 65536*b2.
            binBuf[0] = data[scrambleTable[0xF0] / 10];
            binBuf[1] = data[countIV];
            binBuf[2] = data[countIV + 30];
            binBuf[3] = 0;
            buf.put(binBuf);
            ((Buffer) buf).flip();
            fSize = buf.getInt();
            // The table is copied from position 1024 of data, so a length above 15360 runs past
            // the 16384-byte buffer and lands in the catch; a length that is not a multiple of 16
            // makes decryptAes return null.
            encData = new byte[fSize];
            // Copy the encrypted entry table.
            for (loop = 0; loop < fSize; loop++) encData[loop] = data[loop + 0x00000400];
            // build key and IV.
            keyIv = buildKeyA();
            binBuf = buildIvA();
            // Decrypt "encData".
            decData = decryptAes(encData, keyIv, binBuf);
            binBuf = null;
            encData = keyIv = null;
            System.gc();
            // A failed decryption ends here rather than at the comparison loop.
            if (decData == null) throw new Exception();
            // Create digest calculation object.
            digest = MessageDigest.getInstance("SHA");
            // Calc digest.
            digest.update(search.getBytes());
            // The name is hashed from its default-charset bytes, so the same name yields the same
            // digest only under the same charset.
            fileMD5 = digest.digest();
            if (fileMD5 == null) throw new Exception();
            buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            found = false;
            loop = 0;
            // Records are 32 bytes: a 20-byte name digest, flags at byte 20 (bit 2 marks the entry
            // valid), a little-endian int at 24 stored as offset, and another at 28 stored as
            // size. A table length that is not a multiple of 32 can index past the end and end
            // in the catch.
            while (loop < decData.length) {
                offset = 0;
                while (offset < 20) {
                    // Bytes are compared until the first mismatch or the last digest byte; found
                    // takes the result of that final comparison, so a record matches only when all
                    // 20 bytes equal. A mismatch at byte 3 sets found false and moves to the next
                    // record.
                    if ((decData[loop + offset] != fileMD5[offset]) || (offset == 19)) {
                        found = (decData[loop + offset] == fileMD5[offset]);
                        break;
                    }
                    ++offset;
                }
                // The first matching record wins; any later record with the same digest is never
                // reached.
                if (found) {
                    retValue = new ImageInfo();
                    // Valid flag.
                    if ((decData[loop + 20] & 0x00000004) > 0)
                        retValue.valid = true;
                    else retValue.valid = false;
                    // Offset.
                    buf.put(decData, loop + 24, 4);
                    ((Buffer) buf).flip();
                    // buf is reused for both ints: flip after each put so getInt reads from the
                    // start, and clear before the next put.
                    retValue.offset = buf.getInt();
                    ((Buffer) buf).clear();
                    buf.put(decData, loop + 28, 4);
                    ((Buffer) buf).flip();
                    retValue.size = buf.getInt();
                    decData = fileMD5 = null;
                    System.gc();
                    return retValue;
                }
                // Advances to the next 32-byte record.
                loop += 32;
            }
            // No match returns null without reaching the gc call below.
            return null;
        } catch (Exception e) {
            retValue = null;
        }
        decData = fileMD5 = null;
        System.gc();
        return retValue;
    }
    // -----------------------------------------------------------------------------------.
    // Build key data (Type-A).
    // Return null, if cannot get key data.
    // -----------------------------------------------------------------------------------.
    private byte[] buildKeyA() {
        // Even i reads indexTable[i] and odd i reads indexTable[i + 16]: i = 0 uses indexTable[0],
        // i = 1 uses indexTable[17], i = 2 uses indexTable[2].
        byte[] result;
        if (data == null) return null;
        result = new byte[16];
        for (int i = 0; i < 16; i++) {
            if (i % 2 != 0) result[i] = data[(int) indexTable[i + 16]];
            else result[i] = data[(int) indexTable[i]];
        }
        return result;
    }
    // -----------------------------------------------------------------------------------.
    // Build key data (Type-B).
    // Return null, if cannot get key data.
    // -----------------------------------------------------------------------------------.
    private byte[] buildKeyB() {
        // The reverse interleave of buildKeyA: i = 0 uses indexTable[16], i = 1 uses
        // indexTable[1], i = 2 uses indexTable[18].
        byte[] result;
        if (data == null) return null;
        result = new byte[16];
        for (int i = 0; i < 16; i++) {
            if (i % 2 != 0) result[i] = data[(int) indexTable[i]];
            else result[i] = data[(int) indexTable[i + 16]];
        }
        return result;
    }
    // -----------------------------------------------------------------------------------.
    // Build IV data (Type-A): Use with key data (Type-A).
    // -----------------------------------------------------------------------------------.
    private byte[] buildIvA() {
        // Reads no key data and has no null check, so it always returns 16 bytes.
        byte[] result;
        result = new byte[16];
        for (int i = 0; i < 16; i++)
            result[i] = (byte) (scrambleTable[keyIndexes[i]]);
        return result;
    }
    // -----------------------------------------------------------------------------------.
    // Build IV data (Type-B): Use with key data (Type-B).
    // Return null, if cannot get key data.
    // -----------------------------------------------------------------------------------.
    private byte[] buildIvB() {
        // The local array shadows the field; this.data is checked only as a precondition, and the
        // IV itself comes from scrambleTable.
        byte[] data;
        if (this.data == null) return null;
        data = new byte[16];
        for (int i = 0; i < 16; i++)
            data[i] = (byte) (scrambleTable[ivIndexes[i]]);
        return data;
    }
    // -----------------------------------------------------------------------------------.
    // Load the encrypted bitmap data.
    // -----------------------------------------------------------------------------------.
    public final Bitmap loadBitmap(String szEntryName) {
        // Returns the decoded image, or null on any failure. The record's offset is used as the
        // number of bytes to skip in the data resource, and its size as the image byte length.
        Bitmap bmp;
        byte[] tBuf;
        BitmapFactory.Options opts;
        ImageInfo pInfo;
        Resources res;

        bmp = null;
        try {
            // Find secur file.
            pInfo = findEntry(szEntryName);
            if (pInfo == null) throw new Exception(); // Not Found.
            if (pInfo.size < 1024) throw new Exception(); // Too small.
            // The buffer holds at least keyBufferSize bytes, so the 8192-byte prefix copy below
            // always fits, even for images shorter than 8192 bytes.
            if (pInfo.size <= keyBufferSize) tBuf = new byte[keyBufferSize];
            else tBuf = new byte[pInfo.size];
            // File sources are rejected; only RESOURCE reads image bytes, and any other source
            // leaves the buffer zeroed.
            if (source == ImageSource.FILE) {
                throw new Exception();
            } else if (source == ImageSource.RESOURCE) {
                // With context null, activity is used; a null activity throws here and ends in the
                // catch.
                if (context != null) res = context.getResources();
                else res = activity.getResources();
                // getIdentifier returns 0 for a missing resource, and openRawResource then throws,
                // so the method returns null.
                InputStream comicData = res.openRawResource(res.getIdentifier(dataResourceName, "raw", packageName));
                if (comicData == null) throw new Exception();
                // Skips offset bytes to reach the record's image bytes; the returned value is
                // discarded.
                readStream(comicData, pInfo.offset, true);
                byte[] streamData = readStream(comicData, pInfo.size, false);
                comicData.close();
                // A failed read leaves streamData null, and this copy then throws into the catch.
                System.arraycopy(streamData, 0, tBuf, 0, pInfo.size);
                streamData = null;
                accumulator += 66.53f + floatTable[45];
            }
            accumulator -= 3.3331f + floatTable[234];
            byte[] tKey, tIV;
            // Only the first 8192 bytes are encrypted, with key B and IV B; the rest of the image
            // bytes are used as stored.
            byte[] tTmpBuf = new byte[0x00002000];
            System.arraycopy(tBuf, 0, tTmpBuf, 0, 0x00002000);
            tKey = buildKeyB();
            tIV = buildIvB();
            // A failed decryption returns null, so the copy back throws and the method returns
            // null.
            tTmpBuf = decryptAes(tTmpBuf, tKey, tIV);
            System.arraycopy(tTmpBuf, 0, tBuf, 0, 0x00002000);
            // Zeroes the temporary plaintext prefix before dropping it; tBuf still holds its copy
            // until decoding.
            for (int i = 0; i < 0x00002000; i++) tTmpBuf[i] = 0;
            tTmpBuf = tKey = tIV = null;
            opts = new BitmapFactory.Options();
            opts.inPurgeable = false;
            // A small image sits at the start of the larger fixed buffer, so only size bytes are
            // decoded. A large image fills its buffer exactly.
            if (pInfo.size <= keyBufferSize)
                bmp = BitmapFactory.decodeByteArray(tBuf, 0, pInfo.size, opts);
            else
                bmp = BitmapFactory.decodeByteArray(tBuf, 0, tBuf.length, opts);
        } catch (Exception e) {
            // Any failure, including a decode that cannot complete, gives null to the caller.
            bmp = null;
        }
        tBuf = null;
        System.gc();
        return bmp;
    }
    // -----------------------------------------------------------------------------------.
    // Open the data source (ex. key data file).
    // -----------------------------------------------------------------------------------.
    public final boolean openSource(ImageSource source) {
        InputStream is = null;
        int read;
        try {
            this.source = source;
            accumulator += 11.13f;
            if (source == ImageSource.FILE)
                throw new Exception();
            else if (source == ImageSource.RESOURCE) {
                // Both being null means there is no way to reach resources, so the call fails
                // before touching data.
                if ((activity == null) && (context == null))
                    throw new Exception();
                Resources res;
                if (context != null) res = context.getResources();
                else res = activity.getResources();
                // key data decrypt and get status code.
                int keyID = res.getIdentifier(keyResourceName, "raw", packageName);
                is = res.openRawResource(keyID);
                // data is replaced before the checks and stays filled even when they fail;
                // findEntry repeats both checks before using it.
                data = new byte[keyBufferSize];
                int tSize = 0;
                while ((read = is.read(data, tSize, keyBufferSize - tSize)) > 0) tSize += read;
                is.close();
                is = null;
                // The marker byte must be exactly 1; the flag value checked next must be 0 or 1.
                if ((read = readKeyByte()) != 1)
                    throw new Exception();
                if (((read = readFlagBits()) < 0) || (read > 1))
                    throw new Exception();
            } else throw new Exception();
        } catch (Resources.NotFoundException e) {
            // This exception comes from opening the resource, before the stream is assigned, so
            // there is nothing to close.
            System.gc();
            return false;
        } catch (Exception e) {
            // Closes the stream when reading it failed; after a normal read it is already closed
            // and set to null.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            is = null;
            System.gc();
            return false;
        }
        System.gc();
        return true;
    }
}
