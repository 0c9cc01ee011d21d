/*
 * Checks that MboxToEmlWriter splits an mbox written by the AOL converter into exactly the EML
 * files the converter's own EML writer produces, and that splitting the same mbox again into the
 * same folder writes nothing new and counts every mail as skipped.
 */
package de.lanvebex.mbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanvebex.aol.AOLParser;
import de.lanvebex.aol.EmlFilesMailWriter;
import de.lanvebex.aol.MboxMailWriter;
import de.lanvebex.aol.PfcFiles;
import de.lanvebex.tools.swingthreads.ConcurrentMessageDisplay;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MboxToEmlWriterTest {

    @TempDir
    Path dir;

    /**
     * Maps each file name to its text; the TreeMap makes the comparison independent of the order
     * listFiles returns.
     */
    private static Map<String, String> contents(File folder) throws IOException {
        Map<String, String> result = new TreeMap<>();
        for (File f : folder.listFiles()) {
            result.put(f.getName(), Files.readString(f.toPath()));
        }
        return result;
    }

    @Test
    void mboxFromTheConverterSplitsIntoTheSameEmlFilesAndASecondSplitCountsDuplicates() throws IOException {
        // A PFC file with two mails, one of them with umlauts in subject and body.
        File pfc = new PfcFiles()
                .mail("anna@example.org", "bert@example.org", "Grüße", "05.03.2007 10:20:30", "Hallo Bert\u007fFrom Köln\u007fAnna")
                .mail("bert@example.org", "anna@example.org", "Antwort", "06.03.2007 11:00:00", "Hallo Anna")
                .writeTo(dir.resolve("ablage.pfc").toFile());
        File mbox = dir.resolve("ablage.mbox").toFile();
        // The same PFC is converted twice: once to an mbox, once straight to EML files that serve
        // as the expected result.
        new AOLParser(new MboxMailWriter(mbox)).parseFile(pfc, new ConcurrentMessageDisplay());
        File expected = Files.createDirectory(dir.resolve("eml")).toFile();
        new AOLParser(new EmlFilesMailWriter(expected)).parseFile(pfc, new ConcurrentMessageDisplay());

        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        MboxToEmlWriter writer = new MboxToEmlWriter();
        assertTrue(writer.mbox2eml(mbox, outDir));
        // The order is written, skipped, total: the first split writes both mails.
        assertEquals(List.of(2, 0, 2), List.of(writer.getMailsWritten(), writer.getMailsSkipped(), writer.getMailsTotal()));
        assertEquals(contents(expected), contents(outDir));

        assertTrue(writer.mbox2eml(mbox, outDir));
        // Counters accumulate over calls on the same writer: written stays 2, both mails add to
        // skipped, total reaches 4.
        assertEquals(List.of(2, 2, 4), List.of(writer.getMailsWritten(), writer.getMailsSkipped(), writer.getMailsTotal()));
        // The second run leaves the folder with the same two files.
        assertEquals(2, outDir.list().length);
    }
}
