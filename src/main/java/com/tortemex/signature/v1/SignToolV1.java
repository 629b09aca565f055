/*
 * Builds V1 signatures: sign draws a random hex nonce, hashes the query followed by the nonce with
 * Sha1.hash, and returns "nonce_hash" run through toBase32. Because the nonce is encoded together
 * with the hash, it travels inside the signature.
 */
package com.tortemex.signature.v1;

import com.tortemex.signature.SignAlgorithm;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Random;

public final class SignToolV1 implements SignAlgorithm {

    /**
     * Leaves version null, so getVersion returns null for tools made this way.
     */
    public SignToolV1() {
    }

    String version;

    protected static String toBase32(String str) {
        ByteBuffer buf = Charset.forName("UTF-8").encode(str);
        byte[] src = new byte[buf.remaining()];
        buf.get(src);
        // The output has one character per 5 bits, rounded up with no padding: 1 byte gives 2
        // characters, and 5 bytes give 8.
        char[] temp = new char[((src.length << 3) / 5) + (src.length % 5 == 0 ? 0 : 1)];
        byte b = 0;
        // i: 输出字符下标, j: 输入字节下标, index: 当前字节内的位偏移
        int i = 0, j = 0, index = 0;
        while (i < temp.length) {
            // With fewer than 5 bits left in the current byte, the low 8-index bits are used and
            // topped up from the next byte. For 0xFF at index 5, this gives 7 shifted left by 2,
            // which is 28.
            if (index > 3) {
                b = (byte) (src[j] & (0xff >> index));
                index = (index + 5) % 8;
                b <<= index;
                if (j < src.length - 1) {
                    b |= ((src[j + 1] & 0xff) >> (8 - index));// shift the next byte
                }
                temp[i] = Base32Encoder.encode(b);
                j++;
            } else {
                b = (byte) ((src[j] >> (8 - (index + 5))) & 0x1f);
                index = (index + 5) % 8;
                temp[i] = Base32Encoder.encode(b);
                if (index == 0) {
                    j++;
                }
            }
            i++;
        }
        return new String(temp);
    }

    private static String randomNonce() {
        return Integer.toHexString(new Random().nextInt());
    }

    public SignToolV1(String version) {
        this.version = version;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    @Override
    public final String sign(String query) {
        String nonce = randomNonce();
        String hash = Sha1.hash(query, nonce);
        StringBuilder temp = new StringBuilder();
        temp.append(nonce).append("_").append(hash);
        return toBase32(temp.toString());
    }
}
