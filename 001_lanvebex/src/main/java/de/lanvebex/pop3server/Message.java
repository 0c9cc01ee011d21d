package de.lanvebex.pop3server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * Methoden für eine einzelne Email.
 */
public class Message {
    private File    file_;
    private String  hash_ = null;
    private boolean deleted_;
    private long    size_;

    public Message(File file) {
        file_ = file;
        // The size is taken once here; later changes to the file are not reflected.
        size_ = file_.length();
        deleted_ = false;
    }

    public void markDeleted() {
        // Lösch-Flag setzen für die Message.
        deleted_ = true;
    }

    public void undelete() {
        // remove delete-flag for message
        deleted_ = false;
    }

    public boolean isDeleted() {
        return deleted_;
    }

    public boolean deleteFile() {
        return file_.delete();
    }

    public long getSize() {
        // Größe der Nachricht in BYTES
        return size_;
    }

    public String getHash() throws IOException {
        // Gibt einen MD5-String zurück von der Emaildatei.
        try {
            // Computed on first call, then cached for this object.
            if (hash_ == null) hash_ = Message.md5sum(file_);
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
        return hash_;
    }

    /**
     * Decodes as ISO-8859-1, one char per byte, so the file's bytes go out unchanged; the caller
     * must close the reader.
     */
    public BufferedReader getContent() throws IOException {
        // Lese Inhalt der Email zeilenweise
        return new BufferedReader(new InputStreamReader(new FileInputStream(file_), "ISO-8859-1"));
    }

    public static String md5sum(File file) throws NoSuchAlgorithmException, IOException {
        // ermittlung der md5-summe über die datei...
        MessageDigest md5 = MessageDigest.getInstance("md5");
        DigestInputStream din = new DigestInputStream(new FileInputStream(file), md5);
        try {
            din.on(true);
            byte[] buf = new byte[65536]; // 64 KB
            // Reads to end of file so the digest covers every byte.
            while ((din.read(buf)) > 0) {
                // Datei komplett lesen, der Digest wird dabei aktualisiert
            }
        } finally {
            din.close();
        }
        return toHexString(md5.digest());
    }
    public static String toHexString(byte[] b) {
        // String-Buffer anlegen, arraygroesse * zwei hex-zeichen (pro byte) + 16 Zeichen extra-kapazität!
        StringBuffer buf = new StringBuffer(b.length*2+16);
        for (int i = 0; i < b.length; ++i) {
            // Turns the signed byte into 0..255, e.g. -1 becomes 127+128 = 255 ("FF") and 10
            // becomes "0A" after the padding below.
            int value = (b[i]&0x7F)+(b[i]<0?128:0);
            if (value < 16) buf.append('0'); // auffüllen eine "0" davor
            buf.append(Integer.toHexString(value).toUpperCase());
        }
        return buf.toString();
    }
}
