/*
 * Computes a 20-byte digest with the SHA-1 compression steps but with its own initial chaining
 * values, and renders it as text for hash, which SignToolV1 calls. hash joins its arguments,
 * encodes them as UTF-8 and passes the bytes to digest. digest pads them to whole 64-byte blocks,
 * runs the 80-step compression on each block into five chaining words, and writes those words out
 * big-endian. encodeHex then turns only the ten even-indexed bytes into 20 characters through
 * HEX_CHARS. padMessage, digestWords, processBlock and readInt hold the same padding, block loop
 * and word reading as separate steps, while digest repeats them inline.
 */
package com.tortemex.signature.v1;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 使用自定义初始值的SHA-1摘要
 */
public final class Sha1 {

    // 选择
    private static int choose(int x, int y, int z) {
        // Takes each bit of y where the matching bit of x is 1, and of z where it is 0. It is used
        // for steps 0 to 19.
        return (x & y) | (~x & z);
    }

    // 异或校验
    private static int parity(int x, int y, int z) {
        // The XOR of all three words, used for steps 20 to 39 and 60 to 79.
        return x ^ y ^ z;
    }

    // 多数决定
    private static int majority(int x, int y, int z) {
        // A result bit is 1 when at least two of the three input bits are 1. It is used for steps
        // 40 to 59.
        return (x & y) | (x & z) | (y & z);
    }

    private static int rotateLeft(int x, int n) {
        // Callers pass n of 1, 5 or 30, so both shift counts stay within 1 to 31. The >>> brings
        // the wrapped bits in without sign extension.
        return (x << n) | (x >>> (32 - n));
    }

    /**
     * Sixteen characters indexed by a nibble value from 0 to 15. encodeHex takes its output
     * characters from this table instead of the usual hex digits.
     */
    private static final byte[] HEX_CHARS = {'2','f','d','3','4','0','e','8','c','9','1','a','7','b','6','5'};

    /**
     * Compresses one 64-byte block. On entry, tmpData must hold the block's 16 big-endian words in
     * slots 0 to 15, and digestInt, the five chaining words, is updated in place.
     */
    private static void processBlock(int[] digestInt, int[] tmpData) {

        for (int i = 16; i <= 79; i++) {
            // Expands the schedule to 80 words, each the XOR of four earlier words rotated left by
            // 1. Slot i only reads slots below i, which are already filled.
            tmpData[i] = rotateLeft(tmpData[i - 3] ^ tmpData[i - 8] ^ tmpData[i - 14] ^ tmpData[i - 16], 1);
        }
        // Works on a copy so the chaining words stay unchanged until all 80 steps finish and can
        // then be added back.
        int[] tmpabcde = new int[5];
        for (int i = 0; i < tmpabcde.length; i++) {
            tmpabcde[i] = digestInt[i];
        }
        for (int j = 0; j <= 19; j++) {
            // Each step adds the first word rotated left by 5, a round function of the next three
            // words, the fifth word, the schedule word and the round constant, with int overflow
            // wrapping modulo 2^32. The five words then shift down one place, and the second is
            // rotated by 30.
            int tmp = rotateLeft(tmpabcde[0], 5) + choose(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4]
                    + tmpData[j] + 0x5a827999;
            tmpabcde[4] = tmpabcde[3];
            tmpabcde[3] = tmpabcde[2];
            tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
            tmpabcde[1] = tmpabcde[0];
            tmpabcde[0] = tmp;
        }
        for (int k = 20; k <= 39; k++) {
            int tmp = rotateLeft(tmpabcde[0], 5) + parity(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4]
                    + tmpData[k] + 0x6ed9eba1;
            tmpabcde[4] = tmpabcde[3];
            tmpabcde[3] = tmpabcde[2];
            tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
            tmpabcde[1] = tmpabcde[0];
            tmpabcde[0] = tmp;
        }
        for (int l = 40; l <= 59; l++) {
            int tmp = rotateLeft(tmpabcde[0], 5) + majority(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4]
                    + tmpData[l] + 0x8f1bbcdc;
            tmpabcde[4] = tmpabcde[3];
            tmpabcde[3] = tmpabcde[2];
            tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
            tmpabcde[1] = tmpabcde[0];
            tmpabcde[0] = tmp;
        }
        for (int m = 60; m <= 79; m++) {
            int tmp = rotateLeft(tmpabcde[0], 5) + parity(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4]
                    + tmpData[m] + 0xca62c1d6;
            tmpabcde[4] = tmpabcde[3];
            tmpabcde[3] = tmpabcde[2];
            tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
            tmpabcde[1] = tmpabcde[0];
            tmpabcde[0] = tmp;
        }

        for (int i = 0; i < tmpabcde.length; i++) {
            // Adds the working words into the chaining words with wraparound, which is how each
            // block's result carries into the next block.
            digestInt[i] += tmpabcde[i];
        }

        for (int n = 0; n < tmpData.length; n++) {
            // Leaves all 80 schedule slots zero for the next call.
            tmpData[n] = 0;
        }
    }

    /**
     * 从bytedata的指定位置按大端读取一个int
     *
     * @param bytedata
     *            要读取的byte数据
     * @param i
     *            起始位置
     * @return int值
     */
    private static int readInt(byte[] bytedata, int i) {
        // Masks each byte with 0xff so negative bytes do not sign-extend. For example, the bytes
        // 80 00 00 01 (hex) give 0x80000001.
        return ((bytedata[i] & 0xff) << 24) | ((bytedata[i + 1] & 0xff) << 16) | ((bytedata[i + 2] & 0xff) << 8)
                | (bytedata[i + 3] & 0xff);
    }

    // 初始化5个变量
    private static final int[] initialDigest = {0x17e52401, 0xcfcfab2b, 0x36badcfe, 0x10255476, 0xc4c2e6f0};

    /**
     * 明文填充
     *
     * @param bytedata 要填充的明文
     * @return 填充后的明文
     */
    private static byte[] padMessage(byte[] bytedata) {

        // 要在处理的位数 对512取模
        int mode = bytedata.length % 64;
        // 需要填充的位数
        int append = 0;
        // 新的明文
        int newbytelength = 0;
        // 以下计算对明文进行填充,填充以512位为一组
        if (mode < 56) {
            // 如果要处理的明文长度小于56,则填充至 mod等于56
            append = 56 - mode - 1;
            // 新的明文长度，如果要添加的长度大于0时
            newbytelength = bytedata.length - mode + 64;
        } else if (mode == 56) {
            // A tail of exactly 56 bytes leaves no room for the 0x80 marker plus the 8-byte
            // length, so a whole block is added: 56 bytes pad to 128, with 63 zero bytes after the
            // marker.
            append = 64 - 1;
            newbytelength = bytedata.length + 8 + 64;
        } else {
            // Tails of 57 to 63 bytes also spill into an extra block. For 60 bytes, append is 59
            // and the array grows to 128: the marker sits at 60, zeros at 61 to 119, and the
            // length at 120 to 127.
            append = 64 - mode - 1 + 56;
            newbytelength = bytedata.length + (64 - mode) + 64;
        }
        // Each branch sizes the array so that the data, one marker byte, append zero bytes and
        // eight length bytes fill it exactly. For empty input, that is 1 + 55 + 8 = 64.
        byte[] newbyte = new byte[newbytelength];
        // 把明文占位
        System.arraycopy(bytedata, 0, newbyte, 0, bytedata.length);

        int offset = bytedata.length;
        // The 0x80 marker places a single 1 bit right after the last message bit.
        newbyte[offset++] |= 0x80;
        for (int i = 0; i < append; i++) {
            newbyte[offset++] = 0;
        }
        // 把数据长度填充在末尾，这里不可把文件长度对64取模
        long bitslen = (long) bytedata.length * 8;
        byte b0 = (byte) (bitslen & 0xff);
        byte b1 = (byte) ((bitslen >> 8) & 0xff);
        byte b2 = (byte) ((bitslen >> 16) & 0xff);
        byte b3 = (byte) ((bitslen >> 24) & 0xff);
        byte b4 = (byte) ((bitslen >> 32) & 0xff);
        byte b5 = (byte) ((bitslen >> 40) & 0xff);
        byte b6 = (byte) ((bitslen >> 48) & 0xff);
        byte b7 = (byte) ((bitslen >> 56) & 0xff);
        // The bit count is stored big-endian with b7 first, so a 3-byte message ends with 00 00 00
        // 00 00 00 00 18 (hex), which is 24 bits.
        newbyte[offset++] = b7;
        newbyte[offset++] = b6;
        newbyte[offset++] = b5;
        newbyte[offset++] = b4;
        newbyte[offset++] = b3;
        newbyte[offset++] = b2;
        newbyte[offset++] = b1;
        newbyte[offset] = b0;
        return newbyte;
    }

    /**
     * Uses the same padding and block loop as digest, but hands each block to processBlock and
     * returns the five chaining words without converting them to bytes.
     */
    private static int[] digestWords(byte[] bytedata) {

        int[] digestInt = new int[5];
        int[] tmpData = new int[80];

        System.arraycopy(initialDigest, 0, digestInt, 0, initialDigest.length);
        byte[] newbyte = bytedata;

        int mode = bytedata.length % 64;
        int append = 0;
        int newbytelength = 0;
        if (mode < 56) {
            append = 56 - mode - 1;
            newbytelength = bytedata.length - mode + 64;
        } else if (mode == 56) {
            append = 64 - 1;
            newbytelength = bytedata.length + 8 + 64;
        } else {
            append = 64 - mode - 1 + 56;
            newbytelength = bytedata.length + (64 - mode) + 64;
        }
        byte[] paddingbyte = new byte[newbytelength];
// 把明文占位
        System.arraycopy(newbyte, 0, paddingbyte, 0, newbyte.length);
        newbyte = paddingbyte;
        int offset = bytedata.length;

        newbyte[offset++] |= 0x80;
        for (int i = 0; i < append; i++) {
            newbyte[offset++] = 0;
        }
        // 把数据长度填充在末尾，这里不可把文件长度对64取模
        long bitslen = (long) bytedata.length * 8;
        byte b0 = (byte) (bitslen & 0xff);
        byte b1 = (byte) ((bitslen >> 8) & 0xff);
        byte b2 = (byte) ((bitslen >> 16) & 0xff);
        byte b3 = (byte) ((bitslen >> 24) & 0xff);
        byte b4 = (byte) ((bitslen >> 32) & 0xff);
        byte b5 = (byte) ((bitslen >> 40) & 0xff);
        byte b6 = (byte) ((bitslen >> 48) & 0xff);
        byte b7 = (byte) ((bitslen >> 56) & 0xff);
        newbyte[offset++] = b7;
        newbyte[offset++] = b6;
        newbyte[offset++] = b5;
        newbyte[offset++] = b4;
        newbyte[offset++] = b3;
        newbyte[offset++] = b2;
        newbyte[offset++] = b1;
        newbyte[offset] = b0;
        // 以上对明文进行填充,填充以512位为一组
        // 开始处理数据
        // 对明文处理
        int loop = newbyte.length / 64;

        for (int i = 0; i < loop; i++) {

            // 在对数组清零前读取数组中的数据
            offset = i << 6;
            for (int j = 0; j < 16; j++) {
                tmpData[j] = ((newbyte[offset] & 0xff) << 24) | ((newbyte[offset + 1] & 0xff) << 16) | ((newbyte[offset + 2] & 0xff) << 8)
                        | (newbyte[offset + 3] & 0xff);
                offset += 4;
            }
            // 对明文进行处理
            processBlock(digestInt, tmpData);
        }
        return digestInt;
    }

    /**
     * 将i的值转换成byte值得数组
     * @param i 要转换的值
     * @param ret 转换得到的数组
     * @param off 其实位置
     */
    private static void writeInt(int i, byte[] ret, int off) {
        ret[off] = (byte) (i >> 24);
        // The words are written big-endian, with the top byte at off. The casts keep only the low
        // 8 bits, so >> and >>> give the same bytes.
        ret[off + 1] = (byte) (i >>> 16);
        ret[off + 2] = (byte) (i >>> 8);
        ret[off + 3] = (byte) i;
    }

    /**
     * 生成摘要
     * @param bytedata 要生成摘要的数据
     * @return 摘要的字节
     */
    private static byte[] digest(byte[] bytedata) {

        int[] digestInt = new int[5];
        int[] tmpData = new int[80];

        // Every call starts from a fresh copy of initialDigest, so the shared table is never
        // modified.
        System.arraycopy(initialDigest, 0, digestInt, 0, initialDigest.length);
        byte[] newbyte = bytedata;

        int mode = bytedata.length % 64;
        int append = 0;
        int newbytelength = 0;
        if (mode < 56) {
            append = 56 - mode - 1;
            newbytelength = bytedata.length - mode + 64;
        } else if (mode == 56) {
            append = 64 - 1;
            newbytelength = bytedata.length + 8 + 64;
        } else {
            append = 64 - mode - 1 + 56;
            newbytelength = bytedata.length + (64 - mode) + 64;
        }
        byte[] paddingbyte = new byte[newbytelength];
        // 把明文占位
        System.arraycopy(newbyte, 0, paddingbyte, 0, newbyte.length);
        newbyte = paddingbyte;
        int offset = bytedata.length;

        // Marks the end of the data. The array's remaining bytes are already zero, since Java
        // zero-fills new arrays.
        newbyte[offset++] |= 0x80;
        for (int i = 0; i < append; i++) {
            newbyte[offset++] = 0;
        }
        // 把数据长度填充在末尾，这里不可把文件长度对64取模
        long bitslen = (long) bytedata.length * 8;
        byte b0 = (byte) (bitslen & 0xff);
        byte b1 = (byte) ((bitslen >> 8) & 0xff);
        byte b2 = (byte) ((bitslen >> 16) & 0xff);
        byte b3 = (byte) ((bitslen >> 24) & 0xff);
        byte b4 = (byte) ((bitslen >> 32) & 0xff);
        byte b5 = (byte) ((bitslen >> 40) & 0xff);
        byte b6 = (byte) ((bitslen >> 48) & 0xff);
        byte b7 = (byte) ((bitslen >> 56) & 0xff);
        newbyte[offset++] = b7;
        newbyte[offset++] = b6;
        newbyte[offset++] = b5;
        newbyte[offset++] = b4;
        newbyte[offset++] = b3;
        newbyte[offset++] = b2;
        newbyte[offset++] = b1;
        newbyte[offset] = b0;
        // 以上对明文进行填充,填充以512位为一组
        // 开始处理数据
        // 对明文处理
        int loop = newbyte.length / 64;

        for (int i = 0; i < loop; i++) {

            offset = i << 6;
            for (int j = 0; j < 16; j++) {
                tmpData[j] = ((newbyte[offset] & 0xff) << 24) | ((newbyte[offset + 1] & 0xff) << 16) | ((newbyte[offset + 2] & 0xff) << 8)
                        | (newbyte[offset + 3] & 0xff);
                offset += 4;
            }
            // 对明文进行处理
            for (int k = 16; k <= 79; k++) {
                // Each schedule word depends only on earlier slots of the same block, which is why
                // the 16 message words must be loaded first.
                tmpData[k] = rotateLeft(tmpData[k - 3] ^ tmpData[k - 8] ^ tmpData[k - 14] ^ tmpData[k - 16], 1);
            }
            int[] tmpabcde = new int[5];
            for (int j = 0; j < tmpabcde.length; j++) {
                tmpabcde[j] = digestInt[j];
            }
            for (int j = 0; j <= 19; j++) {
                int tmp = rotateLeft(tmpabcde[0], 5) + choose(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4] + tmpData[j]
                        + 0x5a827999;
                tmpabcde[4] = tmpabcde[3];
                tmpabcde[3] = tmpabcde[2];
                tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
                tmpabcde[1] = tmpabcde[0];
                tmpabcde[0] = tmp;
            }
            for (int j = 20; j <= 39; j++) {
                int tmp = rotateLeft(tmpabcde[0], 5) + parity(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4] + tmpData[j]
                        + 0x6ed9eba1;
                tmpabcde[4] = tmpabcde[3];
                tmpabcde[3] = tmpabcde[2];
                tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
                tmpabcde[1] = tmpabcde[0];
                tmpabcde[0] = tmp;
            }
            for (int j = 40; j <= 59; j++) {
                int tmp = rotateLeft(tmpabcde[0], 5) + majority(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4] + tmpData[j]
                        + 0x8f1bbcdc;
                tmpabcde[4] = tmpabcde[3];
                tmpabcde[3] = tmpabcde[2];
                tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
                tmpabcde[1] = tmpabcde[0];
                tmpabcde[0] = tmp;
            }
            for (int j = 60; j <= 79; j++) {
                int tmp = rotateLeft(tmpabcde[0], 5) + parity(tmpabcde[1], tmpabcde[2], tmpabcde[3]) + tmpabcde[4] + tmpData[j]
                        + 0xca62c1d6;
                tmpabcde[4] = tmpabcde[3];
                tmpabcde[3] = tmpabcde[2];
                tmpabcde[2] = rotateLeft(tmpabcde[1], 30);
                tmpabcde[1] = tmpabcde[0];
                tmpabcde[0] = tmp;
            }

            for (int j = 0; j < tmpabcde.length; j++) {
                // Feeds this block's result forward as the starting chaining values for the next
                // block.
                digestInt[j] += tmpabcde[j];
            }

            for (int j = 0; j < tmpData.length; j++) {
                tmpData[j] = 0;
            }
        }

        // 开始写入到byte中
        byte[] digest = new byte[20];
        // Word i lands at bytes 4i to 4i+3, so the five words fill all 20 bytes.
        for (int i = 0; i < digestInt.length; i++) {
            writeInt(digestInt[i], digest, i << 2);
        }
        return digest;
    }

    /**
     * byte数组转化成十六进制（只取偶数下标的字节）
     *
     * @param byteArray
     *            要转换的数组
     * @return String
     */
    private static String encodeHex(byte[] byteArray) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Only indices 0, 2, ..., 18 are emitted, two characters each, so a 20-byte digest
            // yields a 20-character string.
            if (i % 2 == 0) {
                // The byte is sign-extended to int before the shift, so the 0x0f mask is what
                // limits the high nibble to the range 0 to 15.
                temp.append((char) HEX_CHARS[(byteArray[i] >>> 4) & 0x0f]);
                temp.append((char) HEX_CHARS[byteArray[i] & 0x0f]);
            }
        }
        return temp.toString();
    }

    /**
     * 生成摘要
     * @param datas
     *            要生成摘要的数据数组
     * @return 摘要
     */
    protected static String hash(String... datas) {
        StringBuilder temp = new StringBuilder();

        // 连接
        for (String src: datas) {
            // Arguments are joined with no separator, so ("ab", "c") and ("a", "bc") produce the
            // same hash. A null element appends the text "null".
            temp.append(src);
        }
        // The digest covers the UTF-8 bytes, so a non-ASCII character counts as two or more bytes.
        ByteBuffer buf = Charset.forName("UTF-8").encode(temp.toString());
        byte[] bytedata = new byte[buf.remaining()];
        buf.get(bytedata);
        return encodeHex(digest(bytedata));
    }

}
