/*
 * Turns a char range into a String. When the one of 512 slots chosen by a hash of the chars holds
 * an exact match, that cached instance is reused; otherwise a new String is built and overwrites
 * the slot.
 */
package unnamed;

final class StringInterner {
    private final String[] cache = new String[512];

    public String intern(char[] chars, int offset, int length) {
        int hash = 0;
        for (int i = offset; i < offset + length; i++) {
            hash = hash * 31 + chars[i];
        }

        // Mixes high bits into the low ones, since only the low nine bits pick the slot.
        hash ^= hash >>> 20 ^ hash >>> 12;
        hash ^= hash >>> 7 ^ hash >>> 4;
        int index = hash & (cache.length - 1);
        String cached = cache[index];

        if (cached == null || cached.length() != length) {
            String fresh = new String(chars, offset, length);
            cache[index] = fresh;
            return fresh;
        }

        for (int i = 0; i < length; i++) {
            if (cached.charAt(i) != chars[offset + i]) {
                String fresh = new String(chars, offset, length);
                cache[index] = fresh;
                return fresh;
            }
        }

        return cached;
    }
}
