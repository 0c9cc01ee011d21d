/*
 * Drives AOLParser end to end. Each test writes a .pfc file with PfcFiles into a temporary folder
 * and converts it through an EmlFilesMailWriter or MboxMailWriter. It then checks the written
 * text, the writer's counters, messages caught from System.err and, through OpenFiles, that no
 * file stays open. Every parseFile call gets its own ConcurrentMessageDisplay.
 */
package de.lanvebex.aol;

import static de.lanvebex.aol.PfcFiles.bytes;
import static de.lanvebex.aol.PfcFiles.header;
import static de.lanvebex.aol.PfcFiles.item;
import static de.lanvebex.aol.PfcFiles.le;
import static de.lanvebex.aol.PfcFiles.part;
import static de.lanvebex.tools.OpenFiles.isOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanvebex.tools.swingthreads.ConcurrentMessageDisplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Converts hand-made .pfc files the way the programs do (needs a display for the messages window). */
class AOLParserTest {

    @TempDir
    Path dir;

    private File pfc(PfcFiles content) throws IOException {
        return content.writeTo(dir.resolve("ablage.pfc").toFile());
    }

    /**
     * The first body holds two DEL characters. The tests expect each to become a CRLF, after which
     * "From here on" starts a line.
     */
    private static PfcFiles twoMails() {
        return new PfcFiles()
                .mail("anna@example.org", "bert@example.org", "Erste Mail", "05.03.2007 10:20:30", "Hallo Bert\u007fFrom here on\u007fGruss")
                .mail("bert@example.org", "anna@example.org", "Antwort", "06.03.2007 11:00:00", "Hallo Anna");
    }

    /**
     * Each name must be digits followed by "-0.eml". Texts come back in name order, which is why
     * the two-mail tests join them instead of indexing them.
     */
    private List<String> emlTexts(File outDir) throws IOException {
        File[] files = outDir.listFiles();
        Arrays.sort(files);
        return Arrays.stream(files).map(f -> {
            assertTrue(f.getName().matches("\\d+-0\\.eml"), f.getName());
            try {
                return Files.readString(f.toPath());
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }).collect(Collectors.toList());
    }

    @Test
    void pfcBecomesEmlFilesAndASecondRunCountsDuplicates() throws IOException {
        File pfc = pfc(twoMails());
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        EmlFilesMailWriter writer = new EmlFilesMailWriter(outDir);

        assertTrue(new AOLParser(writer).parseFile(pfc, new ConcurrentMessageDisplay()));

        assertEquals(2, writer.getMailsWritten());
        String all = String.join("\n", emlTexts(outDir));
        // The date "05.03.2007 10:20:30" is read day first and written as "Mon, 05 Mar 2007
        // 10:20:30 -0000". The headers follow in the order Date, From, Subject, To, each ended by
        // CRLF.
        assertTrue(all.contains("Date: Mon, 05 Mar 2007 10:20:30 -0000\r\nFrom: anna@example.org\r\nSubject: Erste Mail\r\nTo: bert@example.org\r\n"), all);
        // The blank line ends the header, and the line that would start with "From" gets one
        // leading space.
        assertTrue(all.contains("\r\n\r\nHallo Bert\r\n From here on\r\nGruss"), all);
        assertTrue(all.contains("Subject: Antwort"), all);

        // A second writer on the same folder finds both mails already stored: 2 skipped, 0
        // written, 2 in total, and still just two files.
        EmlFilesMailWriter again = new EmlFilesMailWriter(outDir);
        new AOLParser(again).parseFile(pfc, new ConcurrentMessageDisplay());
        assertEquals(List.of(2, 0, 2), List.of(again.getMailsSkipped(), again.getMailsWritten(), again.getMailsTotal()));
        assertEquals(2, outDir.list().length);
    }

    @Test
    void pfcBecomesOneMboxFileWithSeparatorsAndMaskedFromLines() throws IOException {
        File mbox = dir.resolve("ablage.mbox").toFile();
        new AOLParser(new MboxMailWriter(mbox)).parseFile(pfc(twoMails()), new ConcurrentMessageDisplay());

        String text = Files.readString(mbox.toPath());
        // The mbox begins directly with the separator of the first mail, built from that mail's
        // own date.
        assertTrue(text.startsWith("From - Mon Mar 05 10:20:30 2007 -0000\r\nDate: "), text);
        assertTrue(text.contains("\r\nFrom - Tue Mar 06 11:00:00 2007 -0000\r\nDate: "), text);
        assertTrue(text.contains("\r\n From here on\r\n"), text);
        // Only the masked form may appear, since a line starting with "From " would be read as a
        // new message.
        assertFalse(text.contains("\r\nFrom here on"), text);
    }

    @Test
    void unregisteredBodyOver300CharactersIsCutBehindTheSharewareNotice() throws IOException {
        // The body has 600 characters, over the 300 limit. The output is expected to keep 300 A
        // and 100 B, that is 400 of 600, so one third is cut from the end.
        String body = "A".repeat(300) + "B".repeat(300);
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        new AOLParser(new EmlFilesMailWriter(outDir)).parseFile(
                pfc(new PfcFiles().mail("a@example.org", "b@example.org", "Lang", "01.02.2008", body)), new ConcurrentMessageDisplay());

        String text = emlTexts(outDir).get(0);
        assertTrue(text.contains("=== SHAREWARE-HINWEIS ===\r\nDer Text dieser Nachricht wurde um ein drittel gekuerzt."), text);
        assertTrue(text.contains("A".repeat(300) + "B".repeat(100)), text);
        assertFalse(text.contains("B".repeat(101)), text);
    }

    @Test
    void recordWithBadLengthIsSkippedWithAMessageAndTheNextMailComesOut() throws IOException {
        // This record's length field far exceeds the rest of the file. It must be reported and
        // skipped, and the following mail still written, so parseFile returns true.
        PfcFiles content = new PfcFiles()
                .raw(bytes("RS\0\0"), le(0x7fff0000L, 4), bytes("kaputt"))
                .mail("c@example.org", "d@example.org", "Danach", "03.04.2005 08:00:00", "Text nach dem Fehler");
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        EmlFilesMailWriter writer = new EmlFilesMailWriter(outDir);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // The skip message is expected on System.err, so err is captured here and restored in
        // finally even when the call fails.
        System.setErr(new PrintStream(err, true));
        try {
            assertTrue(new AOLParser(writer).parseFile(pfc(content), new ConcurrentMessageDisplay()));
        } finally {
            System.setErr(oldErr);
        }

        assertTrue(err.toString().contains("Fehler: Nachricht \u00fcbersprungen"), err.toString());
        assertEquals(1, writer.getMailsWritten());
        assertTrue(emlTexts(outDir).get(0).contains("Text nach dem Fehler"));
    }

    @Test
    void inlineBinaryAndType273ImagesBecomeBase64PartsReferencedByCid() throws IOException {
        // Image 126 travels inline in the type-0 text inside BINARY/DATA with SIZE 3. Images 127
        // and 128 come in type-273 records whose DATA tags have no NAME, so their names must come
        // from the SRC paths.
        String html = "<HTML><BODY>Bilder: <IMG ID=\"126\" SRC=\"/MAIN/misc/inline.gif\">"
                + "<IMG ID=\"127\" SRC=\"/MAIN/misc/eins.jpg\"><IMG ID=\"128\" SRC=\"/MAIN/misc/zwei.png\"></BODY></HTML>";
        byte[] inline = concat(bytes(html + "<BINARY><DATA ID=\"126\" NAME=\"inline.gif\" SIZE=\"3\">"),
                new byte[] {1, 2, 3}, bytes("</DATA></BINARY>Nachtext"));
        byte[] image1 = concat(bytes("<DATA ID=\"127\" SIZE=\"4\">"), new byte[] {10, 11, 12, 13});
        byte[] image2 = concat(bytes("<DATA ID=\"128\" SIZE=\"2\">"), new byte[] {20, 21});
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        new AOLParser(new EmlFilesMailWriter(outDir)).parseFile(pfc(new PfcFiles().mail(
                header("e@example.org", "f@example.org", "Bilder", "09.09.2009 09:09:09"),
                part(0, inline), part(273, image1), part(273, image2))), new ConcurrentMessageDisplay());

        String text = emlTexts(outDir).get(0);
        // Text after the removed BINARY block stays, and no stray ">" is left behind "</HTML>".
        assertTrue(text.contains("</HTML>Nachtext"), text);
        assertFalse(text.contains("</HTML>>"), text);
        assertFalse(text.contains("SRC=\"/MAIN"), text);
        // All three SRC paths are expected to be rewritten to cid: references, each image becoming
        // one base64 part.
        assertEquals(3, text.split("SRC=\"cid:cid", -1).length - 1, text);
        assertEquals(3, text.split("Content-Transfer-Encoding: base64", -1).length - 1, text);
        // Expected bodies are the Base64 of the given bytes: {1,2,3} is AQID, {10,11,12,13} is
        // CgsMDQ== and {20,21} is FBU=.
        assertTrue(text.contains("name=\"inline.gif\"") && text.contains("\r\n\r\nAQID\r\n"), text);
        assertTrue(text.contains("name=\"eins.jpg\"") && text.contains("\r\n\r\nCgsMDQ==\r\n"), text);
        assertTrue(text.contains("name=\"zwei.png\"") && text.contains("\r\n\r\nFBU=\r\n"), text);
    }

    @Test
    void tooShortHeaderItemsOnlyAddWarnings() throws Exception {
        // There is no recipient item, and items 3 and 19 hold only two bytes each. The mail must
        // still come out with its date.
        byte[] header = PfcFiles.record(item(6, bytes("g@example.org")), item(10, bytes("Kurze Felder")),
                item(5, bytes("07.08.2009 10:11:12")), item(3, new byte[] {1, 2}), item(19, new byte[] {1, 0}));
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        new AOLParser(new EmlFilesMailWriter(outDir)).parseFile(
                pfc(new PfcFiles().mail(header, part(259, bytes("Text ".repeat(20))))), new ConcurrentMessageDisplay());

        String text = emlTexts(outDir).get(0);
        assertTrue(text.contains("Date: Fri, 07 Aug 2009 10:11:12 -0000"), text);
        Mail mail = new Mail();
        // The offsets strip the record frame: 8 bytes of "AOLH" plus length in front, 4 bytes of
        // "AOLF" at the end. This leaves only the items.
        new AOLParser().parseFirstRecord(Arrays.copyOfRange(header, 8, header.length - 4), mail);
        assertFalse(mail.field_hasEmbeddedData);
    }

    @Test
    void dataItemWithoutSizeKeepsItsBytesAndOneSizedPastItsEndIsRefused() throws IOException {
        // The tag without SIZE should keep its three trailing bytes. The one claiming SIZE 20 with
        // 2 bytes behind it must be dropped with a message.
        byte[] noSize = concat(bytes("<DATA ID=\"127\" NAME=\"ohne.bin\">"), new byte[] {1, 2, 3});
        byte[] tooLarge = concat(bytes("<DATA ID=\"128\" NAME=\"kaputt.bin\" SIZE=\"20\">"), new byte[] {4, 5});
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            new AOLParser(new EmlFilesMailWriter(outDir)).parseFile(pfc(new PfcFiles().mail(
                    header("h@example.org", "i@example.org", "Anhang", "10.10.2010 10:10:10"),
                    part(259, bytes("Siehe Anhang")), part(273, noSize), part(273, tooLarge))), new ConcurrentMessageDisplay());
        } finally {
            System.setErr(oldErr);
        }

        String text = emlTexts(outDir).get(0);
        assertTrue(text.contains("name=\"ohne.bin\"") && text.contains("\r\n\r\nAQID\r\n"), text);
        assertFalse(text.contains("kaputt.bin"), text);
        assertTrue(err.toString().contains("Ung\u00fcltige L\u00e4ngenangabe in Bin\u00e4rdaten. (len=20)"), err.toString());
    }

    @Test
    void filesAreClosedWhenTheOutputFolderIsGoneOrTheMboxFileChanges() throws IOException {
        File pfc = pfc(twoMails());
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        EmlFilesMailWriter writer = new EmlFilesMailWriter(outDir);
        Files.delete(outDir.toPath());
        // With the output folder deleted, the run must throw and still release the .pfc file.
        assertThrows(IOException.class, () -> new AOLParser(writer).parseFile(pfc, new ConcurrentMessageDisplay()));
        assertFalse(isOpen(pfc));

        File first = dir.resolve("erste.mbox").toFile();
        MboxMailWriter mbox = new MboxMailWriter(first);
        // Changing the destination must close the first mbox file; done then finishes the writer.
        mbox.setDestination(dir.resolve("zweite.mbox").toFile());
        assertFalse(isOpen(first));
        mbox.done();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }
}
