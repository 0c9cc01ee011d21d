package de.lanvebex.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** Test helper: tells whether this process still holds a file open (reads Linux's /proc/self/fd). */
public class OpenFiles {

    public static boolean isOpen(File file) throws IOException {
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException ex) {
                    return false; // closed meanwhile
                }
            });
        }
    }
}
