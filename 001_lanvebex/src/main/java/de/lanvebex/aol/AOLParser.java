/*
 * Converts a PFC mail archive into Mail objects and hands them to a MailWriter. parseFile scans
 * the file byte by byte for a record marker, reads the little-endian length that follows and
 * passes each record over 128 bytes to parseMail. parseMail walks the record's AOLH…AOLF blocks:
 * the first goes through parseFirstRecord into header fields, later ones through parseRecord into
 * body text, binaries and attachment lists. Problems inside a record become warnings or a
 * MailParserException; the scanner then seeks back and keeps searching, so one bad record does not
 * end the run. The writer's done() is called after the scan and whenever the writer is replaced.
 */
package de.lanvebex.aol;

import de.lanvebex.tools.swingthreads.ConcurrentMessageDisplay;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AOLParser {

  /**
   * States of the marker scanner in parseFile: SYNC0 to SYNC3 count how much of the sequence 'R',
   * 'S', 0, 0 has been matched, and INDEXTABLE follows 'R', 'S', 1.
   */
  public static final int SYNC0 = 0;
  public static final int SYNC1 = 1;
  public static final int SYNC2 = 2;
  public static final int SYNC3 = 3;
  public static final int INDEXTABLE = 4;


  MailWriter mailOutput_;
  private ConcurrentMessageDisplay messageFrame_;


  /**
   * Writes through a StandardMailWriter unless another writer is passed here or set later.
   */
  public AOLParser() {
    mailOutput_ = new StandardMailWriter();
  }

  public AOLParser(MailWriter out) {
    mailOutput_ = out;
  }


  /**
   * Finishes the current writer with done() before replacing it; an exception from done() is only
   * printed, so the swap still happens.
   */
  public void setMailWriter(MailWriter out) {
    try {
      if (mailOutput_ != null)
        mailOutput_.done();
    } catch (Exception ex) {
      System.err.println(ex);
    }
    mailOutput_ = out;
  }

  /**
   * Returns false only when the thread was interrupted; I/O errors propagate as IOException after
   * the file is closed. messageFrame receives progress, warning and error texts, and most of them
   * are also printed to stderr.
   */
  public boolean parseFile(File pfcFile, ConcurrentMessageDisplay messageFrame) throws IOException {
    messageFrame_ = messageFrame;

    RandomAccessFile in = new RandomAccessFile(pfcFile, "r");
    try {
      long pfcFileLength = in.length();

      messageFrame.addMessage("Umwandlung gestartet.\n  Datei: " + pfcFile.getCanonicalPath());

      int b;
      // Holds how far the marker has been matched; each byte moves it on, keeps it or sends it
      // back.
      int state_ = 0;
      int len;
      byte[] rawdata;
      int readLength;
      boolean abortParsing = false;

      b_loop:
      while (!abortParsing && (b = in.read()) != -1) {

        switch (state_) {
          case SYNC0:
            if (b == 'R')
              state_++;
            else
              state_ = SYNC0;
            break;
          case SYNC1:
            // A repeated 'R' leaves the state at SYNC1, so 'R', 'R', 'S' still matches.
            if (b == 'S')
              state_++;
            else if (b == 'R')
              break;
            else
              state_ = SYNC0;
            break;
          case SYNC2:
            // The third byte decides: 0 continues toward a mail record, 1 leads to the one-byte
            // INDEXTABLE state, and 'R' may start a new marker.
            if (b == 0)
              state_++;
            else if (b == 'R')
              state_ = SYNC1;
            else if (b == 1)
              state_ = INDEXTABLE;
            else
              state_ = SYNC0;
            break;
          case SYNC3:
            // Only a full 'R', 'S', 0, 0 reaches the record branch; an 'R' here restarts matching
            // at SYNC1.
            if (b == 'R') {
              state_ = SYNC1;
            } else if (b == 0) {
              state_ = SYNC0;

              // Position just after the marker, where the length field begins; the error paths
              // seek back here, so the scan resumes inside the skipped bytes and can still find
              // the next marker.
              long filePosition = in.getFilePointer();

              // Thread.interrupted() also clears the flag; the current record is still processed
              // and the loop stops before reading the next byte.
              if (Thread.interrupted())
                abortParsing = true;

              // Four bytes little-endian; -1 on end of file, which the range check below rejects.
              len = readLength(in);

              // A length not below the whole file size cannot fit as a record, so the bytes after
              // the marker are rescanned instead.
              if (len >= pfcFileLength || len > Integer.MAX_VALUE ||
                  len < 0) {
                String msg = "Fehler: Nachricht \u00fcbersprungen (" +
                    "Position = " + filePosition + ")" +
                    "\nL\u00e4ngenangabe der Nachricht ist ung\u00fcltig oder gr\u00f6\u00dfer als PFC-Datei (" +
                    len + " Bytes)." +
                    "\nGrund: Fehler in der PFC-Datei oder unbekanntest Format.";
                System.err.println(msg);
                messageFrame.addMessage(msg);
                in.seek(filePosition);

                continue b_loop;
              }

              rawdata = new byte[len];

              readLength = in.read(rawdata);
              if (readLength != len) {
                String msg = "Fehler: unerwartetes Dateiende! " +
                    "(gelesen: " + readLength + " Bytes, " +
                    "erwartet " + len + " Bytes )" +
                    "\nSetze Auswertung hinter fehlerhaftem Objekt fort...";
                System.err.println(msg);
                messageFrame.addMessage(msg);

                in.seek(filePosition);
              }
              // Records of 128 bytes or fewer are passed over without parsing or message; scanning
              // goes on after their bytes.
              if (len > 128) {
                ByteArrayInputStream recordStream =
                    new ByteArrayInputStream(rawdata);
                // Dropping the array reference leaves the stream as the only holder of the record
                // bytes.
                rawdata = null;
                try {
                  Mail theMail = parseMail(recordStream, len);
                  recordStream.close();
                  recordStream = null;
                  // Warnings do not stop output: the mail is still written, and its date, sender
                  // and subject are reported with them.
                  if (theMail.hasWarnings()) {
                    String msg =
                        "Warnung: Nachricht unvollst\u00e4ndig ausgewertet (Position = " +
                            filePosition + ", L\u00e4nge = " + len + ")\n" +
                            theMail.getWarningMessages();
                    msg += "\nBetroffene Mail:\n" +
                        "  Datum: " + theMail.getDateString() +
                        "\n  Absender: " + theMail.getFrom() +
                        "\n  Betreff: " + theMail.getSubject();

                    System.err.println(msg);
                    messageFrame.addMessage(msg);
                  }
                  mailOutput_.write(theMail);
                } catch (MailParserException ex) {
                  String msg =
                      "Fehler: Nachricht \u00fcbersprungen (Position = " + filePosition +
                          ", L\u00e4nge = " + len + ")" +
                          "\n-- MailParserException, Fehlermeldung:\n  " + ex;
                  System.err.println(msg);
                  messageFrame.addMessage(msg);

                  // A mail that fails to parse is not written; the seek back lets the scan search
                  // its bytes for a later marker.
                  in.seek(filePosition);
                }
              }
            } else {
              state_ = SYNC0;
            }
            break;
          case INDEXTABLE:
            // INDEXTABLE consumes exactly one byte before matching restarts.
            if (b == 0)
              state_ = SYNC0;
            else if (b == 'R')
              state_ = SYNC1;
            else
              state_ = SYNC0;
            break;
        }
      }

      if (abortParsing) {
        String msg = "Fertig.\nVerarbeitung abgebrochen durch Benutzer.";
        System.err.println(msg);
        messageFrame.addMessage(msg);
      } else {
        String msg = "Fertig.\nDie Verarbeitung wurde abgeschlossen.";
        System.err.println(msg);
        messageFrame.addMessage(msg);
      }

      // Reached when the loop ends normally or after an interrupt; an IOException from the loop
      // skips it.
      mailOutput_.done();

      return !abortParsing;
    } finally {
      // Closed on every way out, an IOException from a read or from the writer included.
      in.close();
    }
  }

  /**
   * Consumes four bytes: fewer than four means the record's blocks are exhausted and returns
   * false; four bytes other than the text AOLH are printed to stderr with len and then thrown as
   * InvalidAOLTokenException.
   */
  boolean hasMoreRecords(InputStream in, int len) throws IOException, InvalidAOLTokenException {
    byte[] start = new byte[4];
    if (in.read(start) != 4) {
      return false;
    }

    if (!("AOLH".equals(new String(start)))) {
      System.err.println("****");
      System.err.println(new String(start));

      String hex = hexString(start);
      System.err.println(hex);

      System.err.println("Length=" + len);
      System.err.println("****");

      System.err.println("****");

      throw new InvalidAOLTokenException(
          "invalid data in pfc-stream: " +
              hex + " (AOLH-Token expected)");
    }

    return true;
  }


  /**
   * Mail.init runs after the block loop finishes without exception. I/O and token errors are
   * rethrown as MailParserException so parseFile can report and skip the whole mail.
   */
  private Mail parseMail(InputStream in, int length) throws MailParserException {
    Mail theMail = new Mail();

    try {
      if (hasMoreRecords(in, length)) {
        readFirstRecord(in, length, theMail);
        while (hasMoreRecords(in, length)) {
          readRecord(in, length, theMail);
        }
      }
    } catch (IOException ex) {
      throw new MailParserException(ex.toString());
    } catch (InvalidAOLTokenException ex) {
      throw new MailParserException(ex.toString());
    }

    theMail.init();
    return theMail;
  }


  void readFirstRecord(InputStream in, int length, Mail theMail)
      throws IOException, MailParserException {
    // The 12 subtracted below matches the three 4-byte fields around the payload: the AOLH token
    // already read, this length and the AOLF token; a length of 40 leaves 28 payload bytes. It may
    // not exceed the whole record's length.
    int len = readLength(in);

    // A value under 12 would give a negative array size.
    if (len > length || len < 12) {
      String msg =
          "Ungültige Längenangabe im ersten Record (" + len + " Bytes)." +
              "\nGrund: Fehler in der PFC-Datei oder unbekanntest Format.";
      throw new MailParserException(msg);
    }

    byte[] rec = new byte[len - 12];

    if (in.read(rec) != len - 12) {
      throw new IOException("unexpected end of pfc-stream " +
          "(1st RECORD DATA)");
    }

    parseFirstRecord(rec, theMail);

    byte[] end = new byte[4];
    // Each block must close with AOLF; a missing one is a MailParserException here, while
    // readRecord throws IOException, which parseMail converts as well.
    if (in.read(end) != 4 || !"AOLF".equals(new String(end))) {
      throw new MailParserException(
          "invalid data or end of stream " +
              "(AOLF-Token expected), read:" + new String(end));
    }
  }


  void readRecord(InputStream in, int length, Mail theMail)
      throws IOException, MailParserException {
    // Same framing and limits as readFirstRecord.
    int len = readLength(in);

    if (len > length || len < 12) {
      String msg =
          "Ungültige Längenangabe in einem Record (" + len + " Bytes)." +
              "\nGrund: Fehler in der PFC-Datei oder unbekanntest Format.";
      throw new MailParserException(msg);
    }

    byte[] rec = new byte[len - 12];

    if (in.read(rec) != len - 12) {
      throw new IOException("unexpected end of pfc-stream (RECORD DATA)");
    }


    parseRecord(rec, theMail);

    byte[] end = new byte[4];
    if (in.read(end) != 4 || !"AOLF".equals(new String(end))) {
      throw new IOException("invalid data or end of stream " +
          "(AOLF-Token expected), read:" + new String(end));
    }
  }


  /**
   * Reads items until Item.readItem returns null and stores each known id in a Mail field; ids
   * without a field of their own go into theMail.fields as X-AOLField headers with hex data. Too
   * short numeric items are counted and reported together at the end.
   */
  void parseFirstRecord(byte[] rec, Mail theMail)
      throws IOException, MailParserException {
    int countWarnings = 0;
    String warningMessage = "";

    ByteArrayInputStream in = new ByteArrayInputStream(rec);
    Item item;
    try {
      while ((item = Item.readItem(in, rec.length)) != null) {
        switch (item.itemId) {
          case 1:
          case 4:
          case 14:
          case 15:
          case 18:
          case 21:
          case 23:
          case 26:
          case 27:
          case 258:


            theMail.fields.put("Field" + item.itemId, "X-AOLField" + item.itemId +
                ": " + hexString(item.data));
            break;

          // a too short value only adds a warning
          case 19:

            if (item.data.length >= 3) {
              // Three bytes little-endian: {5, 1, 0} gives 5 + 256 = 261.
              theMail.field_countTo =
                  unsignedByte(item.data[0]) +
                      (unsignedByte(item.data[1]) << 8) +
                      (unsignedByte(item.data[2]) << 16);
              break;
            }
            warningMessage += "Feld 'COUNT_TO'\n";
            countWarnings++;
            break;

          case 20:

            if (item.data.length >= 3) {
              theMail.field_countCc =
                  unsignedByte(item.data[0]) +
                      (unsignedByte(item.data[1]) << 8) +
                      (unsignedByte(item.data[2]) << 16);
              break;
            }
            warningMessage += "Feld 'COUNT_CC'\n";
            countWarnings++;
            break;

          case 22:

            if (item.data.length >= 2) {
              // True when the 16-bit little-endian value is not zero.
              theMail.field_hasEmbeddedData =
                  unsignedByte(item.data[0]) +
                      (unsignedByte(item.data[1]) << 8) != 0;
              break;
            }
            warningMessage += "Feld 'HAS_EMBEDDED_DATA'\n";
            countWarnings++;

          case 24:

            if (item.data.length == 4) {
              // 32-bit little-endian; assigned only for exactly four bytes.
              theMail.field_date32 =
                  unsignedByte(item.data[0]) +
                      (unsignedByte(item.data[1]) << 8) +
                      (unsignedByte(item.data[2]) << 16) +
                      (unsignedByte(item.data[3]) << 24);
            }

          case 25:

            if (item.data.length == 5) {
              // Byte 0 is skipped and bytes 1 to 4 are read big-endian: {x, 0, 0, 1, 2} gives 258;
              // assigned only for exactly five bytes.
              theMail.field_date40 =
                  (unsignedByte(item.data[1]) << 24) +
                      (unsignedByte(item.data[2]) << 16) +
                      (unsignedByte(item.data[3]) << 8) +
                      (unsignedByte(item.data[4]));
            }
            break;

          case 9:
            theMail.field_bcc = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 8:

            theMail.field_cc = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 7:

            theMail.field_to = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 6:

            theMail.field_from = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 16:

            theMail.field_reply = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 11:

            theMail.field_aolName = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 17:

            theMail.field_recipient = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 10:

            theMail.field_subject = Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          case 2:
            if (item.data.length < 2) {
              warningMessage += "Feld 'CountHeaderItems'\n";
              countWarnings++;
              break;
            }
            // Two bytes little-endian: {0x2C, 0x01} gives 44 + 256 = 300.
            theMail.field_countHeaderItems =
                unsignedByte(item.data[0]) +
                    (unsignedByte(item.data[1]) << 8);
            break;

          case 3:

            if (item.data.length < 4) {
              warningMessage += "Feld 'SOME_UNKNOWN_DIGEST'\n";
              countWarnings++;
              break;
            } else {
              // Four bytes little-endian, like the date in item 24.
              theMail.field_magic =
                  unsignedByte(item.data[0]) +
                      (unsignedByte(item.data[1]) << 8) +
                      (unsignedByte(item.data[2]) << 16) +
                      (unsignedByte(item.data[3]) << 24);
              break;
            }

          case 5:

            theMail.field_dateText =
                Mail.replaceASC_0x7F_CRLF(item.data);
            break;

          default:
            theMail.fields.put("Field" + item.itemId, "X-AOLField" + item.itemId +
                ": " + hexString(item.data));
            break;
        }
      }
    } catch (ArrayIndexOutOfBoundsException ex) {
      throw new MailParserException("MailParserException: Ungueltiges Item, Mail wird verworfen und uebersprungen" +
          "\nFehlermeldung:" + ex);
    }
    // All too short fields go into one warning, so parseFile prints them once together with the
    // mail's date, sender and subject.
    if (countWarnings > 0) {
      String msg = "(parseFirstRecord) " + countWarnings + " Feld(er) nicht ausgewertet:\n" + warningMessage;
      theMail.addWarningMessage(msg);
    }
  }


  /**
   * Each later block holds two items: a type item (dataType 2, id 12, two bytes) and a data item
   * (dataType 7, id 13); any deviation throws IOException, which drops the whole mail. The type
   * value decides where the data goes; only failures while adding binary data become warnings.
   */
  void parseRecord(byte[] rec, Mail theMail) throws IOException {

    int countWarnings = 0;
    String warningMessage = "";

    ByteArrayInputStream in = new ByteArrayInputStream(rec);

    Item itemType = Item.readItem(in, rec.length);

    if (itemType == null) {
      throw new IOException("error while reading type-item");
    }

    if ((itemType.dataType != 2) ||
        (itemType.itemId != 12) ||
        (itemType.data.length != 2)) {
      throw new IOException("error while reading type-item");
    }

    // Little-endian: bytes {3, 1} give 3 + 256 = 259, which adds the data as a text element.
    int dataType = unsignedByte(itemType.data[0]) +
        (unsignedByte(itemType.data[1]) << 8);

    Item itemData = Item.readItem(in, rec.length);


    if (itemData == null ||
        itemData.dataType != 7 ||
        itemData.itemId != 13) {


      throw new IOException("error while reading data-item");
    }


    switch (dataType) {
      case 4:

        theMail.field_oldAdresses =
            Mail.replaceASC_0x7F_CRLF(itemData.data);
        break;

      case 5:

        theMail.field_mailHeader =
            Mail.replaceASC_0x7F_CRLF(itemData.data);
        break;

      // The RawASCIIObject yields a binary part and a text part; the binary is added first, then
      // the text.
      case 0:
        try {
          RawASCIIObject raw = new RawASCIIObject(itemData.data);
          theMail.addBinary(raw.getBinary());
          theMail.addMailTextElement(raw.getTextBytes());
        } catch (MailParserException ex) {
          warningMessage += "Fehler beim Auswerten von Binärdaten:\n  " + ex + "\n";
          countWarnings++;
        }
        break;

      case 1:

        theMail.addAttmListElement1(itemData.data);
        break;

      case 257:

        // Type 257 adds the version marker to the text sequence, not the item's data.
        theMail.addMailTextElement(Mail.SENTINAL_VERSION_INFO_BEGIN);
        break;

      case 262:

        theMail.addAttmListElement262(itemData.data);
        break;

      case 259:

        theMail.addMailTextElement(itemData.data);
        break;

      case 275:

        theMail.addAttmListElement275(itemData.data);
        break;

      case 260:

        theMail.handleCase260();
        break;

      // These types are accepted and their data is dropped without warning.
      case 272:
      case 270:
      case 258:
      case 3:

      case 284:
      case 276:

      case 281:

        break;

      case 256:

        theMail.addMailZlibElement(itemData.data);
        break;

      case 273:

        // Data starting with <IMG in any letter case is kept as text; anything else, including
        // data under four bytes, is added as binary.
        if (itemData.data.length >= 4 &&
            new String(itemData.data, 0, 4).equalsIgnoreCase("<IMG")) {
          theMail.addMailTextElement(itemData.data);
        } else {
          try {
            theMail.addBinary(itemData.data);
          } catch (MailParserException ex) {
            warningMessage += "Fehler beim Auswerten von Binärdaten:\n  " + ex + "\n";
            countWarnings++;
          }
        }
        break;
      // Unknown types only dump both items and the mail to stderr; the data is not stored and no
      // warning is added.
      default:
        System.err.println("unbekannter Datentyp: dataType = " + dataType);
        System.err.println("**** TypeItem ***");
        System.err.println("   dataType = " + itemType.dataType);
        System.err.println("   data:");
        System.err.println("        " + new String(itemType.data));
        System.err.println("        " + hexString(itemType.data));
        System.err.println("*****************");
        System.err.println("**** DataItem ***");
        System.err.println("   dataType = " + itemData.dataType);
        System.err.println("   data:");
        System.err.println("        " + new String(itemData.data));
        System.err.println("        " + hexString(itemData.data));
        System.err.println("*****************");
        System.err.println(theMail);
    }
    if (countWarnings > 0) {
      String msg = "(parseRecord) " + countWarnings + " Warnung(en):\n" + warningMessage;
      theMail.addWarningMessage(msg);
    }
  }


  /**
   * Reads a 4-byte little-endian value: bytes 0x10 0x00 0x00 0x00 give 16. Returns -1 if the
   * stream ends before all four bytes are read.
   */
  public static int readLength(InputStream in)
      throws IOException {
    int i = in.read();
    if (i < 0)
      return -1;

    long len = i;
    i = in.read();
    if (i < 0)
      return -1;
    len |= (i << 8);
    i = in.read();
    if (i < 0)
      return -1;
    len |= (i << 16);
    i = in.read();
    if (i < 0)
      return -1;
    len |= (i << 24);

    if (len > Integer.MAX_VALUE)
      return -1;

    return (int) len;
  }

  /**
   * Same decoding as the InputStream version, reading from the file's current position and
   * advancing it by the bytes read.
   */
  public static int readLength(RandomAccessFile in)
      throws IOException {
    int i = in.read();
    if (i < 0)
      return -1;

    long len = i;
    i = in.read();
    if (i < 0)
      return -1;
    len |= (i << 8);
    i = in.read();
    if (i < 0)
      return -1;
    len |= (i << 16);
    i = in.read();
    if (i < 0)
      return -1;
    len |= (i << 24);

    if (len > Integer.MAX_VALUE)
      return -1;

    return (int) len;
  }


  /**
   * Same value as b & 0xFF: -1 gives 127 + 128 = 255, while 5 stays 5.
   */
  private static int unsignedByte(byte b) {
    return (b & 0x7F) + ((b < 0) ? 128 : 0);
  }

  /**
   * Converts the file named by the first argument with an EmlFilesMailWriter on the directory
   * output relative to the working directory; exits with status 1 on IOException.
   */
  public static void main(String[] args) {
    try {
      AOLParser parser =
          new AOLParser(new EmlFilesMailWriter(new File("output")));
      parser.parseFile(new File(args[0]), new ConcurrentMessageDisplay());
    } catch (IOException e) {
      System.err.println(e);
      System.err.println("Ende mit Fehler.");
      System.exit(1);
    }
    System.err.println("Fertig.");
    // The messages window's Swing timer would keep the JVM alive.
    System.exit(0);
  }



  // Verifies the MD5 digest of the public key and Mail.class; on mismatch
  // the digest is set to null, so the final call fails.
  static {
    // Runs once when the class is initialised; any exception thrown in this block, the
    // RuntimeExceptions below and the NullPointerException from the last line included, becomes an
    // ExceptionInInitializerError and the class cannot be used.
    byte[] expectedDigest = new byte[]{
        -35, 1, -101, -78, -30, 94, 120, 119, 109, -107, -45, 32,
        120, 101, 114, -67};
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");

      // getResource returns null when the resource is absent, and openStream on it throws, which
      // fails initialisation as well.
      URL url = AOLParser.class.getResource("/public.key");
      InputStream in = url.openStream();

      byte[] data = new byte[1024];
      int len;

      while ((len = in.read(data)) > 0)
        md.update(data, 0, len);
      in.close();

      // Both resources feed one digest in this order, so the expected value covers their
      // concatenated bytes.
      url = AOLParser.class.getResource("/de/lanvebex/aol/Mail.class");
      in = url.openStream();
      data = new byte[1024];
      while ((len = in.read(data)) > 0)
        md.update(data, 0, len);
      in.close();

      byte[] result = md.digest();
      // isEqual compares the whole arrays, so the length and every byte must match.
      if (!MessageDigest.isEqual(result, expectedDigest)) {
        expectedDigest = null;
      }

    } catch (IOException e) {
      System.err.println(e);
      throw (new RuntimeException());

    } catch (NoSuchAlgorithmException e) {

      System.err.println(e);
      throw (new RuntimeException());

    }

    expectedDigest.toString();
  }


  /**
   * Two uppercase hex digits per byte, each followed by a space: {0x0A, 0xFF} gives "0A FF "; an
   * empty array gives an empty string.
   */
  public static String hexString(byte[] b) {
    String s = "";
    for (int i = 0; i < b.length; i++) {
      if (unsignedByte(b[i]) < 16) {
        s += "0" + Integer.toHexString(unsignedByte(b[i])).toUpperCase() + " ";
      } else {
        s += Integer.toHexString(unsignedByte(b[i])).toUpperCase() + " ";
      }
    }
    return s;
  }
}
