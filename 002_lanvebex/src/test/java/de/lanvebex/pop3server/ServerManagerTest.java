/*
 * Runs ServerManager on a free loopback port against a temporary POP3 folder and drives it with a
 * raw socket client, comparing replies byte for byte. The first test covers login with a wrong and
 * then a right password, the maildrop lock seen by a second session, STAT, LIST, UIDL, TOP and
 * RETR with dot stuffing, DELE and RSET, and deletion on QUIT. The second checks that a client
 * vanishing during a large RETR leaves the mail file closed. Each test stores its server in the
 * field so stop can end it.
 */
package de.lanvebex.pop3server;

import static de.lanvebex.tools.OpenFiles.isOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A mail client's sessions against the server, on the loopback address only. */
class ServerManagerTest {

    /**
     * The POP3 folder whose files are the maildrop.
     */
    @TempDir
    Path pop3;

    private ServerManager server;

    @AfterEach
    void stop() throws InterruptedException {
        // Interrupts the server and waits up to 5 s for it to end.
        server.interrupt();
        server.join(5000);
    }

    /** One client connection, read and written byte for byte. */
    private static class Client implements AutoCloseable {
        final Socket socket;
        final InputStream in;
        final OutputStream out;

        Client(int port) throws IOException {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            // A 5 s read timeout makes a missing reply fail the test instead of hanging it.
            socket.setSoTimeout(5000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        /** Reads up to and including the end marker: CRLF for a line, CRLF.CRLF for a listing. */
        byte[] read(String end) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // ISO-8859-1 maps each byte to one char, so the end marker is matched byte for byte.
            while (!buf.toString(StandardCharsets.ISO_8859_1).endsWith(end)) {
                int b = in.read();
                // At end of stream the bytes read so far are returned without the marker.
                if (b < 0) {
                    break;
                }
                buf.write(b);
            }
            return buf.toByteArray();
        }

        String line() throws IOException {
            return new String(read("\r\n"), StandardCharsets.ISO_8859_1);
        }

        String send(String command) throws IOException {
            out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return line();
        }

        /**
         * For multi-line replies: the status line, the lines, then the terminating dot line.
         */
        String multi(String command) throws IOException {
            out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return new String(read("\r\n.\r\n"), StandardCharsets.ISO_8859_1);
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    void mailClientSessionFetchesExactBytesAndDeletesOnQuitWhileASecondSessionFindsTheLock() throws Exception {
        // Lines starting with a dot test dot stuffing; the second mail holds bytes above 127.
        byte[] dotted = "From: a@example.org\r\nSubject: Punkte\r\n\r\n.Zeile mit Punkt\r\n..zwei\r\nEnde\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] latin1 = "From: b@example.org\r\nSubject: Gruss\r\nContent-transfer-encoding: 8bit\r\n\r\nGr\u00fc\u00dfe aus K\u00f6ln\r\n".getBytes(StandardCharsets.ISO_8859_1);
        File dottedFile = Files.write(pop3.resolve("111-0.eml"), dotted).toFile();
        File latin1File = Files.write(pop3.resolve("222-0.eml"), latin1).toFile();
        // Keyed by MD5 so the test can tell which mail the server numbered 1 by its UIDL, without
        // assuming an order.
        Map<String, byte[]> byHash = new HashMap<>();
        byHash.put(Message.md5sum(dottedFile), dotted);
        byHash.put(Message.md5sum(latin1File), latin1);

        MailStoreProvider provider = new MailStoreProvider();
        provider.add("max", "geheim", new DirectoryWatcher(pop3.toFile()));
        int port;
        // Port 0 gets a free port; the socket is closed again so the server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The queue receives the server's log lines, as the second test reads them.
        server = ServerManager.createServer(provider, port, true, new ConcurrentLinkedQueue());
        assertNotNull(server);

        byte[] kept;
        try (Client c = new Client(port)) {
            assertTrue(c.line().startsWith("+OK"));
            assertTrue(c.send("USER max").startsWith("+OK"));
            // A wrong password gets this exact reply; the session then sends USER again before the
            // right password.
            assertEquals("-ERR invalid user or password.\r\n", c.send("PASS falsch"));
            assertTrue(c.send("USER max").startsWith("+OK"));
            assertTrue(c.send("PASS geheim").startsWith("+OK"));

            try (Client second = new Client(port)) {
                second.line();
                second.send("USER max");
                // The first session holds the maildrop, so the same user's second login is refused
                // with the lock error.
                assertEquals("-ERR unable to lock maildrop\r\n", second.send("PASS geheim"));
                assertTrue(second.send("QUIT").startsWith("+OK"));
            }

            // The octet total is the sum of the file sizes, so the server counts the stored bytes
            // unchanged.
            assertEquals("+OK 2 " + (dotted.length + latin1.length) + "\r\n", c.send("STAT"));
            String list = c.multi("LIST");
            assertTrue(list.contains("\r\n1 ") && list.contains("\r\n2 "), list);
            // Element 0 is the "+OK" line, so elements 1 and 2 read "1 hash" and "2 hash".
            String[] uidl = c.multi("UIDL").split("\r\n");
            byte[] first = byHash.get(uidl[1].split(" ")[1]);
            byte[] second = byHash.get(uidl[2].split(" ")[1]);
            // LIST reports for message 1 the size of the mail UIDL named as message 1.
            assertEquals(first.length, Integer.parseInt(list.split("\r\n")[1].split(" ")[1]));

            // With 0 body lines TOP returns the status, the headers, the blank line and the
            // terminator only.
            String top = c.multi("TOP 1 0");
            String headers = new String(first, StandardCharsets.ISO_8859_1).split("\r\n\r\n")[0];
            assertEquals("+OK " + first.length + " octets\r\n" + headers + "\r\n\r\n.\r\n", top);

            for (int n = 1; n <= 2; n++) {
                byte[] mail = n == 1 ? first : second;
                // Every line after the first that starts with a dot gets one more: ".Zeile"
                // becomes "..Zeile", "..zwei" becomes "...zwei"; both mails end in CRLF, so the
                // dot line follows directly.
                String body = new String(mail, StandardCharsets.ISO_8859_1).replace("\r\n.", "\r\n..");
                byte[] expected = ("+OK " + mail.length + " octets\r\n" + body + ".\r\n").getBytes(StandardCharsets.ISO_8859_1);
                // Written directly because send reads only one line.
                c.out.write(("RETR " + n + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                assertEquals(new String(expected, StandardCharsets.ISO_8859_1), new String(c.read("\r\n.\r\n"), StandardCharsets.ISO_8859_1));
            }

            // DELE 1 marks the message, RETR 1 then fails, RSET unmarks it, DELE 2 marks the
            // other, so STAT counts only message 1.
            assertTrue(c.send("DELE 1").startsWith("+OK"));
            assertTrue(c.send("RETR 1").startsWith("-ERR"));
            assertTrue(c.send("RSET").startsWith("+OK"));
            assertTrue(c.send("DELE 2").startsWith("+OK"));
            assertTrue(c.send("NOOP").startsWith("+OK"));
            assertEquals("+OK 1 " + first.length + "\r\n", c.send("STAT"));
            // QUIT commits the deletion, so only message 1's file stays in the folder.
            assertTrue(c.send("QUIT").startsWith("+OK"));
            kept = first;
        }
        File[] left = pop3.toFile().listFiles();
        assertEquals(1, left.length);
        // The remaining file is byte for byte the mail that was kept.
        assertArrayEquals(kept, Files.readAllBytes(left[0].toPath()));
    }

    @Test
    void clientLeavingDuringRetrLeavesTheMailFileClosed() throws Exception {
        // About 16 MB of body, far more than the client reads.
        File big = Files.writeString(pop3.resolve("333-0.eml"), "Subject: Gross\r\n\r\n" + "Zeile mit Text\r\n".repeat(1_000_000)).toFile();
        MailStoreProvider provider = new MailStoreProvider();
        provider.add("max", "geheim", new DirectoryWatcher(pop3.toFile()));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ConcurrentLinkedQueue log = new ConcurrentLinkedQueue();
        server = ServerManager.createServer(provider, port, true, log);

        try (Client c = new Client(port)) {
            c.line();
            c.send("USER max");
            c.send("PASS geheim");
            assertTrue(c.send("RETR 1").startsWith("+OK"));
            // Linger 0 makes the close send a reset instead of an orderly close.
            c.socket.setSoLinger(true, 0); // the client goes away without reading the mail
        }
        // Waits at most 100 × 100 ms, 10 s, for the log to report that the session thread
        // finished.
        for (int i = 0; i < 100 && !log.toString().contains("thread finished"); i++) {
            Thread.sleep(100);
        }
        assertTrue(log.toString().contains("connection interrupted"), log.toString());
        // isOpen tells whether the mail file is still held open.
        assertFalse(isOpen(big));
    }
}
