package com.tortemex.signature;

/**
 * 签名算法
 */
public interface SignAlgorithm {

    /**
     * @return 签名版本
     */
    String getVersion();

    /**
     * 对查询串签名
     * @param query 要签名的查询串
     * @return 签名
     */
    String sign(String query);
}
