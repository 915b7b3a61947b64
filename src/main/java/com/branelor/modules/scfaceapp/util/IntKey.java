/*
 * Glide cache key identified only by an int: equal values give equal keys, equal hashes and the
 * same disk-cache digest input.
 */
package com.branelor.modules.scfaceapp.util;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide cache key built from an int value.
 */
public class IntKey implements Key {
    private int value;

    public IntKey(int value) {
        this.value = value;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Hashes all 32 bytes: the int fills the first four, big-endian, and the other 28 stay
        // zero.
        messageDigest.update(ByteBuffer.allocate(32).putInt(value).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntKey && ((IntKey) o).value == value;
    }

    @Override
    public int hashCode() {
        // Returns the value itself, which stays consistent with equals.
        return value;
    }
}
