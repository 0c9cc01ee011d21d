package de.lanvebex.aol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: writes .pfc files in the layout AOLParser reads. "AOLVM100", then per mail "RS\0\0",
 * a 4-byte little-endian length and records "AOLH" + length + items + "AOLF"; an item is a
 * 2-byte id, a type byte and the data (types 5-9 with a 4-byte length first).
 */
public class PfcFiles {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public PfcFiles() {
        out.writeBytes(bytes("AOLVM100"));
    }

    /** Appends one mail: a header record and one text record (type 259). */
    public PfcFiles mail(String from, String to, String subject, String date, String text) {
        return mail(header(from, to, subject, date), part(259, bytes(text)));
    }

    public PfcFiles mail(byte[]... records) {
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        for (byte[] r : records) {
            mail.writeBytes(r);
        }
        return raw(bytes("RS\0\0"), le(mail.size(), 4), mail.toByteArray());
    }

    public PfcFiles raw(byte[]... parts) {
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return this;
    }

    public File writeTo(File file) throws IOException {
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    public static byte[] header(String from, String to, String subject, String date) {
        return record(item(6, bytes(from)), item(7, bytes(to)), item(10, bytes(subject)), item(5, bytes(date)));
    }

    /** A further record: type item (id 12) and data item (id 13). */
    public static byte[] part(int type, byte[] data) {
        ByteArrayOutputStream typeItem = new ByteArrayOutputStream();
        typeItem.writeBytes(le(12, 2));
        typeItem.write(2);
        typeItem.writeBytes(le(type, 2));
        return record(typeItem.toByteArray(), item(13, data));
    }

    static byte[] item(int id, byte[] data) {
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        item.writeBytes(le(id, 2));
        item.write(7);
        item.writeBytes(le(data.length, 4));
        item.writeBytes(data);
        return item.toByteArray();
    }

    static byte[] record(byte[]... items) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] i : items) {
            body.writeBytes(i);
        }
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        rec.writeBytes(bytes("AOLH"));
        rec.writeBytes(le(body.size() + 12, 4));
        rec.writeBytes(body.toByteArray());
        rec.writeBytes(bytes("AOLF"));
        return rec.toByteArray();
    }

    public static byte[] le(long value, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    public static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
