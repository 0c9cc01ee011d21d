/*
 * Collects attachment names from three kinds of mail record data and renders them as a plain-text
 * block for a converted mail. add1 keeps a single joined name text; add262 and add275 split
 * NUL-separated names into vectors and drop entries equal to that text, so its filtering only
 * applies when add1 ran before them. toString builds the German listing and passes it through
 * UnicodeTools.unknownToUTF8.
 */
package de.lanvebex.aol;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class AttachmentList {
  String list1_ = "";
  Vector list262_ = new Vector();
  Vector list275_ = new Vector();

  public AttachmentList() {
  }

  /**
   * Takes bytes 14 to length-2, dropping the first 14 bytes and the last one; data of 14 bytes or
   * fewer is ignored. Further names are joined with CRLF and three spaces.
   */
  public void add1(byte[] data) {
    if (data.length > 14) {
      String s = new String(data, 14, data.length - 15).trim();
      if (list1_.equals("")) {
        list1_ = s;
      } else {
        list1_ += "\r\n   " + s;
      }
    }
  }

  /**
   * Skips a 28-byte prefix; tokens shorter than 3 characters after trimming, or equal to the whole
   * add1 text, are dropped.
   */
  public void add262(byte[] data) {
    if (data.length > 28) {
      String s = new String(data, 28, data.length - 28);
      StringTokenizer tok = new StringTokenizer(s, "\0");
      while (tok.hasMoreTokens()) {
        String t = tok.nextToken().trim();
        if (t.length() >= 3 && !(t.equals(list1_))) {
          list262_.addElement(t);
        }
      }
    }
  }

  /**
   * Same token filter as add262, applied to the whole data without a prefix.
   */
  public void add275(byte[] data) {
    String s = new String(data);
    StringTokenizer tok = new StringTokenizer(s, "\0");
    while (tok.hasMoreTokens()) {
      String t = tok.nextToken().trim();
      if (t.length() >= 3 && !(t.equals(list1_))) {
        list275_.addElement(t);
      }
    }
  }

  public boolean isEmpty() {
    return (list1_.equals("") && list262_.isEmpty() && list275_.isEmpty());
  }

  @Override
  public String toString() {
    if (isEmpty())
      return "";

    String result = "\r\nOriginal-Anhang:\r\n" +
        "================\r\n" +
        "\r\n";
    if (!list1_.equals("")) {
      result += "\r\n  " + list1_ + "\r\n";
    }
    Enumeration list262Elements = list262_.elements();
    if (list262Elements.hasMoreElements()) {
      result += "\r\nInhalt:\r\n-------\r\n" +
          "\r\n";
      String cur = "";
      String last = "";
      while (list262Elements.hasMoreElements()) {
        last = cur;
        cur = (String) list262Elements.nextElement();
        // Skips an entry when the previous entry ends with it, so "dir\a.txt" followed by "a.txt"
        // prints once; last is always the previous element, printed or not.
        if (!last.endsWith(cur)) {
          result += " *  " + cur + "\r\n\r\n";
        }
      }
    }
    Enumeration list275Elements = list275_.elements();
    if (list275Elements.hasMoreElements()) {
      result += "\r\nInhalt:\r\n-------\r\n" +
          "\r\n";
      while (list275Elements.hasMoreElements()) {
        result += " *  " + list275Elements.nextElement() + "\r\n\r\n";
      }
    }

    result += "\r\n--\r\n" +
        "Hinweis: Die oben aufgeführten Dateien waren nicht mit in der AOL-Ablage\r\n" +
        "gespeichert.\r\n";

    // Encodes with the platform default charset before the conversion and decodes its result with
    // that charset again.
    return new String(UnicodeTools.unknownToUTF8(result.getBytes()));
  }
}
