package com.tortemex.signature.v1;

/**
 * Base32编码（RFC 4648字母表）
 */
final class Base32Encoder {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    /**
     * 将5位的值编码成一个字符
     * @param b 0到31的值
     * @return Base32字符
     */
    static char encode(byte b) {
        return ALPHABET[b];
    }
}
