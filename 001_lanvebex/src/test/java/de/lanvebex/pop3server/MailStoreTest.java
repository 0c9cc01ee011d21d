/*
 * Checks that MailStore's compare and copy release their files when they fail. OpenFiles reads
 * /proc/self/fd, so this needs Linux.
 */
package de.lanvebex.pop3server;

import static de.lanvebex.tools.OpenFiles.isOpen;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailStoreTest {

    @TempDir
    Path dir;

    @Test
    void failedCompareOrCopyLeavesNoFileOpen() throws IOException {
        File empty = Files.createFile(dir.resolve("leer.eml")).toFile();
        // Comparing an empty file with a missing one throws, and the empty file must not stay
        // open.
        assertThrows(FileNotFoundException.class, () -> MailStore.compareFiles(empty, dir.resolve("weg.eml").toFile()));
        assertFalse(isOpen(empty));

        File mail = Files.writeString(dir.resolve("a.eml"), "Subject: A\r\n\r\nText\r\n").toFile();
        File missingFolder = dir.resolve("fehlt").toFile();
        // The checksum is read first, then the copy into a missing folder fails.
        assertThrows(IOException.class, () -> MailStore.copyFile_IfNoDuplicates(mail, MailStore.getAdler32(mail), missingFolder));
        assertFalse(isOpen(mail));
    }
}
