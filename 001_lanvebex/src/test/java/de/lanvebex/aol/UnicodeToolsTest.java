/*
 * Runs UnicodeTools through main with swapped System.in and System.out, and through unknownToUTF8
 * directly, comparing the produced bytes with Java's own encodings.
 */
package de.lanvebex.aol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UnicodeToolsTest {

    /**
     * The standard streams are restored in finally, so a failing run leaves later tests with the
     * real ones.
     */
    private static byte[] run(String mode, byte[] input) {
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input));
            // buffered like the real System.out
            System.setOut(new PrintStream(new BufferedOutputStream(out), true));
            UnicodeTools.main(new String[] {mode});
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        return out.toByteArray();
    }

    @Test
    void latin1InputGoesTo16AndBackTo8AsUtf8() {
        String text = "Grüße aus Köln – 20 €";
        // Latin-1 and UTF-8 mixed, as AOL archives hold them.
        byte[] mixed = concat("Grüße aus Köln".getBytes(StandardCharsets.ISO_8859_1), " – 20 €".getBytes(StandardCharsets.UTF_8));

        byte[] utf16 = run("to16", mixed);
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_16BE), utf16);
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), run("to8", utf16));
    }

    @Test
    void utf8SequenceAcrossTheBufferBoundaryStaysWhole() throws Exception {
        // "ä" and "€" start in the last bytes of the first 8192-byte read.
        byte[] text = ("x".repeat(UnicodeTools.BUFFERSIZE - 1) + "ä" + "x".repeat(UnicodeTools.BUFFERSIZE - 2) + "€")
                .getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UnicodeTools.unknownToUTF8(new ByteArrayInputStream(text), out);
        assertArrayEquals(text, out.toByteArray());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(a);
        out.writeBytes(b);
        return out.toByteArray();
    }
}
