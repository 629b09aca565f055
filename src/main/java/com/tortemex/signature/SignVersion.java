/*
 * Each constant pairs a version with a Builder that constructs its SignAlgorithm, and getTool
 * hands out one cached tool per constant. The tool is rebuilt through the Builder when none exists
 * yet or when the soft reference has been cleared.
 */
package com.tortemex.signature;

import com.tortemex.signature.v1.SignToolV1;
import java.lang.ref.SoftReference;

/**
 * 签名工具的工厂类
 */
public enum SignVersion {

    V1(new Builder() {
        @Override
        protected SignAlgorithm createTool() {
            return new SignToolV1("V1");
        }
    });

    private final Builder builder;

    private SignVersion(Builder builder) {
        this.builder = builder;
    }

    private SoftReference<SignAlgorithm> cachedTool;

    protected final SignAlgorithm getTool() {
        SignAlgorithm tool;
        // The cache is checked once without the lock and again inside it, so concurrent first
        // callers build only one tool per cache fill.
        if ((tool = cachedTool == null ? null: cachedTool.get()) == null) {
            synchronized (this) {
                if ((tool = cachedTool == null ? null: cachedTool.get()) == null) {
                    tool = builder.createTool();
                    cachedTool = new SoftReference<SignAlgorithm>(tool);
                }
            }
        }
        return tool;
    }

    private static abstract class Builder {
        protected abstract SignAlgorithm createTool();
    }
}
