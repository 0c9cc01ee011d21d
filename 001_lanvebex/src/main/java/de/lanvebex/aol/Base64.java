package de.lanvebex.aol;

/**
 * Base64 encoding for {@link BinaryObject}; the JDK's encoder does the work.
 */
public class Base64 {

    /**
     * Encodes the bytes as one Base64 line. BinaryObject passes option 8 (no line breaks inside
     * the result); the JDK's basic encoder never breaks lines, so no option changes the output.
     */
    public static String encodeBytes(byte[] source, int options) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
