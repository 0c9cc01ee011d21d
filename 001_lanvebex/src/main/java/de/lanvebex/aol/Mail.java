package de.lanvebex.aol;

import de.lanvebex.umzugshelferclassic.AppUmzugshelferClassic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.Inflater;

/**
 * Represents an AOL mail
 */
public class Mail {

    public static final String UNDEFINED_FROM = "unknown@unknown.host";
    private int unknownCounter_ = 0;
    /**
     * Speichert Warnungs-Meldungen des Parsers
     */
    private String parserWarnings_ = "";
    private int countWarnings_ = 0;

    /**
     * Adds a Warning Message to the warnings of the parser
     *
     * @param msg String
     */
    public void addWarningMessage(String msg) {
        parserWarnings_ = parserWarnings_ + msg;
        countWarnings_++;
    }

    public String getWarningMessages() {
        return parserWarnings_;
    }

    public boolean hasWarnings() {
        return !parserWarnings_.equals("");
    }

    private void initRandom(String text) {
        Adler32 adler32 = new Adler32();
        adler32.update(text.getBytes());
        rnd_ = new Random(adler32.getValue());
    }

    public static final byte[] SENTINAL_VERSION_INFO_BEGIN;
    public static final byte[] SENTINAL_VERSION_INFO_END;
    public static final String HEADER_SEPARATOR =
            "----------------------- Headers --------------------------------";

    public static final GregorianCalendar REFDATE_OLD;
    public static final GregorianCalendar REFDATE_NEW;

    public Hashtable fields = new Hashtable();
    public boolean field_hasEmbeddedData = false;
    public int field_countHeaderItems = -1;
    public long field_magic = -1;
    public int field_countTo = -1;
    public int field_countCc = -1;
    public long field_date32 = -1;
    public long field_date40 = -1;
    public byte[] field_dateText = null;
    private boolean isLocalTimeZone_ = false;
    /**
     * the EMAIL-Address of the sender
     */
    public byte[] field_from = null;
    /**
     * The To-Address
     */
    public byte[] field_to = null;
    /**
     * The Cc-Address
     */
    public byte[] field_cc = null;
    /**
     * Bcc
     */
    public byte[] field_bcc = null;
    /**
     * Subject
     */
    public byte[] field_subject = null;
    public byte[] field_aolName = null;
    public byte[] field_reply = null;
    public byte[] field_recipient = null;
    public byte[] field_oldAdresses = null;
    public byte[] field_mailHeader = null;
    private StringBuffer mailBodyString_ = null;
    private Vector mailText = new Vector();
    private Vector mailZlib = new Vector();
    private Vector mailOldHeaders = new Vector();
    private Hashtable binaryData = new Hashtable();
    private AttachmentList attmList = new AttachmentList();
    private String contentType_ = "";
    private String boundary_ = "";
    private boolean hasBoundary_ = false;
    private int cid_ = 0;
    private boolean isPlainText_;
    /**
     * Pseudo-Zufallszahlengenerator (PRNG), welcher für die Erzeugung der
     * Content-IDs verwendet wird. Vorteil: Dadurch ist es möglich, die erzeugten
     * Daten bei gleicher Mail zu reproduzieren; d.h. beim wiederholten Auslesen
     * gleicher Mails werden die Content-IDs gleich erzeugt (andernfalls wären
     * sie ja immer anders und so könnte man nie Duplikate finden).
     */
    private Random rnd_;
    private GregorianCalendar theEvaluatedDate_ = null;

    static {
        byte[] hp = { (byte) 0xba, 0x4d, 0x2f, 0x1e, 0x05, (byte) 0xf3, (byte) 0x9d, (byte) 0xac, (byte) 0xba,
                0x5a, (byte) 0xf0, (byte) 0xc9, (byte) 0xde, 0x24, 0x65, (byte) 0xdb };
        REFDATE_OLD = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        REFDATE_NEW = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        REFDATE_OLD.set(1980, 0, 1, 0, 0, 0);
        REFDATE_NEW.set(1970, 0, 1, 0, 0, 0);
        try {
            // Getting the MessageDigest object that implements the MD5
            // algorithm
            MessageDigest md = MessageDigest.getInstance("MD5");

            URL url = AOLParser.class
                    .getResource("/de/lanvebex/aol/Registrierung.class");
            InputStream in = url.openStream();
            int len;
            byte[] data = new byte[1024];
            while ((len = in.read(data)) > 0)
                // Updating the message digest with each buffer of data
                // read in
                md.update(data, 0, len);
            in.close();
            byte[] result = md.digest();
            if (!MessageDigest.isEqual(result, hp)) {
                AppUmzugshelferClassic.T = null;
                hp = null;
            }
        } catch (IOException e) {
            System.err.println(e);
            throw new RuntimeException();
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e);
            throw new RuntimeException();
        }
        SENTINAL_VERSION_INFO_BEGIN = new String(
                "$$$aolVersionInfoBegin$$$").getBytes();
        SENTINAL_VERSION_INFO_END = new String("$$$aolVersionInfoEnd$$$")
                .getBytes();
        if (hp != null)
            AppUmzugshelferClassic.T = "";
    }

    public void addMailTextElement(Object o) {
        mailText.addElement(o);
    }

    public void addMailZlibElement(Object o) {
        mailZlib.addElement(o);
    }

    public void addAttmListElement1(byte[] data) {
        attmList.add1(data);
    }

    public void addAttmListElement262(byte[] data) {
        attmList.add262(data);
    }

    public void addAttmListElement275(byte[] data) {
        attmList.add275(data);
    }

    public void init() {
        theEvaluatedDate_ = getDate();
    }

    /**
     * Wertet das FileDate (Erstellzeitpunkt der Mail auf Server-Seite) aus.
     *
     * @return GregorianCalendar
     */
    public GregorianCalendar getDate() {
        if (theEvaluatedDate_ == null) {
            theEvaluatedDate_ = computeDate();
        }
        return theEvaluatedDate_;
    }

    private GregorianCalendar extractDateFromText(byte[] dateString) {
        GregorianCalendar result = REFDATE_NEW;
        String str = "_EMPTY_";
        try {
            str = new String(dateString).trim();
            StringTokenizer tocAll = new StringTokenizer(str, " ");
            String strDatePart = tocAll.nextToken();
            StringTokenizer tocDate = new StringTokenizer(strDatePart, ".-/");
            int tt = Integer.parseInt(tocDate.nextToken());
            int mm = Integer.parseInt(tocDate.nextToken()) - 1;
            if (mm > 11) {
                int help = tt;
                tt = mm + 1;
                mm = help - 1;
            }

            int jj = Integer.parseInt(tocDate.nextToken());
            if (jj < 60)
                jj = 2000 + jj;
            else if (jj < 200)
                jj = 1900 + jj;
            result = new GregorianCalendar(jj, 0, 1, 0, 0, 0);
            result = new GregorianCalendar(jj, mm, tt, 0, 0, 0);

            int h = 0;
            int m = 0;
            int s = 0;
            if (tocAll.hasMoreTokens()) {
                String strTimePart = tocAll.nextToken();
                StringTokenizer tocTime = new StringTokenizer(strTimePart, ":");
                h = Integer.parseInt(tocTime.nextToken());
                m = Integer.parseInt(tocTime.nextToken());

                if (tocTime.hasMoreTokens())
                    s = Integer.parseInt(tocTime.nextToken().substring(0, 2));
            }
            result = new GregorianCalendar(jj, mm, tt, h, m, s);
        } catch (Exception ex) {
            String errMsg = ex + "\nDatum konnte nicht ausgewertet werden: '"
                    + str + "'";
            System.err.println(errMsg);
            addWarningMessage(errMsg);
            System.err.println("-------" + hasWarnings());
        } catch (Throwable ex) {
            String errMsg = ex + "\nDatum konnte nicht ausgewertet werden: '"
                    + str + "'";
            System.err.println(errMsg);
            addWarningMessage(errMsg);
        }
        return result;
    }

    private GregorianCalendar computeDate() {
        GregorianCalendar theTextDate = extractDateFromText(field_dateText);

        int theYear = theTextDate.get(GregorianCalendar.YEAR);
        long date;
        if (field_date32 != -1) {
            date = field_date32;
        } else {
            if (field_date40 != -1)
                date = field_date40;
            else {
                isLocalTimeZone_ = true;
                return theTextDate;
            }
        }
        GregorianCalendar cal = (GregorianCalendar)REFDATE_OLD.clone();
        cal.add(java.util.Calendar.SECOND, (int)date);
        if ((theYear - 1 <= cal.get(GregorianCalendar.YEAR))
            && (cal.get(GregorianCalendar.YEAR) <= theYear + 1)) {
            return cal;
        } else {
            cal = (GregorianCalendar)REFDATE_NEW.clone();
            cal.add(java.util.Calendar.SECOND, (int)date);
            if ((theYear - 1 <= cal.get(GregorianCalendar.YEAR))
                && (cal.get(GregorianCalendar.YEAR) <= theYear + 1)) {
                return cal;
            } else {
                isLocalTimeZone_ = true;
                return theTextDate;
            }
        }
    }

    private String getAsctime() {
        GregorianCalendar cal = getDate();

        String result = "";

        int DOW = cal.get(GregorianCalendar.DAY_OF_WEEK);
        switch (DOW) {
        case GregorianCalendar.MONDAY:
            result = "Mon ";
            break;
        case GregorianCalendar.TUESDAY:
            result = "Tue ";
            break;
        case GregorianCalendar.WEDNESDAY:
            result = "Wed ";
            break;
        case GregorianCalendar.THURSDAY:
            result = "Thu ";
            break;
        case GregorianCalendar.FRIDAY:
            result = "Fri ";
            break;
        case GregorianCalendar.SATURDAY:
            result = "Sat ";
            break;
        case GregorianCalendar.SUNDAY:
            result = "Sun ";
            break;
        }

        int MON = cal.get(GregorianCalendar.MONTH);
        switch (MON) {
        case java.util.Calendar.JANUARY:
            result += "Jan ";
            break;
        case java.util.Calendar.FEBRUARY:
            result += "Feb ";
            break;
        case java.util.Calendar.MARCH:
            result += "Mar ";
            break;
        case java.util.Calendar.APRIL:
            result += "Apr ";
            break;
        case java.util.Calendar.MAY:
            result += "May ";
            break;
        case java.util.Calendar.JUNE:
            result += "Jun ";
            break;
        case java.util.Calendar.JULY:
            result += "Jul ";
            break;
        case java.util.Calendar.AUGUST:
            result += "Aug ";
            break;
        case java.util.Calendar.SEPTEMBER:
            result += "Sep ";
            break;
        case java.util.Calendar.OCTOBER:
            result += "Oct ";
            break;
        case java.util.Calendar.NOVEMBER:
            result += "Nov ";
            break;
        case java.util.Calendar.DECEMBER:
            result += "Dec ";
            break;
        }

        int DAY = cal.get(GregorianCalendar.DAY_OF_MONTH);
        if (DAY < 10)
            result += "0";
        result += DAY + " ";

        int HH = cal.get(GregorianCalendar.HOUR_OF_DAY);
        if (HH < 10)
            result += "0";
        result += HH + ":";
        int MM = cal.get(GregorianCalendar.MINUTE);
        if (MM < 10)
            result += "0";
        result += MM + ":";
        int SS = cal.get(GregorianCalendar.SECOND);
        if (SS < 10)
            result += "0";
        result += SS + " ";
        result += cal.get(GregorianCalendar.YEAR);
        if (!isLocalTimeZone_)
            result += " +0000";
        else
            result += " -0000"; // inaccurate, but better than nothing
        return result;
    }

    public String getDateString() {
        GregorianCalendar cal = getDate();

        String result;

        int DOW = cal.get(GregorianCalendar.DAY_OF_WEEK);
        switch (DOW) {
        case GregorianCalendar.MONDAY:
            result = "Mon, ";
            break;
        case GregorianCalendar.TUESDAY:
            result = "Tue, ";
            break;
        case GregorianCalendar.WEDNESDAY:
            result = "Wed, ";
            break;
        case GregorianCalendar.THURSDAY:
            result = "Thu, ";
            break;
        case GregorianCalendar.FRIDAY:
            result = "Fri, ";
            break;
        case GregorianCalendar.SATURDAY:
            result = "Sat, ";
            break;
        case GregorianCalendar.SUNDAY:
            result = "Sun, ";
            break;
        default:
            result = "";
        }

        int DAY = cal.get(GregorianCalendar.DAY_OF_MONTH);
        if (DAY < 10)
            result += "0";
        result += DAY + " ";

        int MON = cal.get(GregorianCalendar.MONTH);
        switch (MON) {
        case java.util.Calendar.JANUARY:
            result += "Jan ";
            break;
        case java.util.Calendar.FEBRUARY:
            result += "Feb ";
            break;
        case java.util.Calendar.MARCH:
            result += "Mar ";
            break;
        case java.util.Calendar.APRIL:
            result += "Apr ";
            break;
        case java.util.Calendar.MAY:
            result += "May ";
            break;
        case java.util.Calendar.JUNE:
            result += "Jun ";
            break;
        case java.util.Calendar.JULY:
            result += "Jul ";
            break;
        case java.util.Calendar.AUGUST:
            result += "Aug ";
            break;
        case java.util.Calendar.SEPTEMBER:
            result += "Sep ";
            break;
        case java.util.Calendar.OCTOBER:
            result += "Oct ";
            break;
        case java.util.Calendar.NOVEMBER:
            result += "Nov ";
            break;
        case java.util.Calendar.DECEMBER:
            result += "Dec ";
            break;
        }
        result += cal.get(GregorianCalendar.YEAR) + " ";
        int HH = cal.get(GregorianCalendar.HOUR_OF_DAY);
        if (HH < 10)
            result += "0";
        result += HH + ":";
        int MM = cal.get(GregorianCalendar.MINUTE);
        if (MM < 10)
            result += "0";
        result += MM + ":";
        int SS = cal.get(GregorianCalendar.SECOND);
        if (SS < 10)
            result += "0";
        result += SS;
        if (!isLocalTimeZone_)
            result += " +0000";
        else
            result += " -0000"; // inaccurate, but better than nothing
        return result;
    }

    private String makeSeparator() {
        String separator = "From - " + getAsctime()
                + AppUmzugshelferClassic.T.toString();
        return separator;
    }

    private String formatRecipients(String fieldName, byte[] dataBytes) {
        String data = null;
        if (dataBytes != null)
            data = new String(dataBytes).trim();
        String result = "";
        if ((data != null) && (!data.trim().equals(""))) {
            StringTokenizer tok = new StringTokenizer(data, "\r\n,");
            String s = "";
            if (tok.hasMoreTokens()) {
                s = correctAOLAddress(tok.nextToken().trim());
            }
            while (tok.hasMoreTokens()) {
                String t = correctAOLAddress(tok.nextToken().trim());
                if (!t.equals(""))
                    s += ", " + t;
            }
            result += "\r\n" + fieldName + s;
        }

        return result;
    }

    private String makeOriginalHeader() {
        String result = "";
        if ((field_mailHeader != null) && (field_mailHeader.length != 0)) {
            String origheader = new String(field_mailHeader).trim();

            BufferedReader in = new BufferedReader(new StringReader(origheader));
            try {
                String line;
                while (null != (line = in.readLine())) {
                    result += "\r\nX-AOL-ORIGINAL_HEADER: " + line;
                }
            } catch (Exception e) {
                System.err.println("Mail.makeOriginalHeader(): " + e);
            }
        }
        return result;
    }

    private static String correctAOLAddress(String address) {
        if (address.indexOf('@') != -1)
            return address;
        StringTokenizer tok = new StringTokenizer(address, " ");
        String result = "";
        while (tok.hasMoreTokens()) {
            result += tok.nextToken();
        }

        if (result.equals(""))
            return "";
        result += "@aol.com";
        return result;
    }

    public String getFrom() {
        String strFrom = null;
        String strAOLName = null;
        if (field_from != null) {
            strFrom = correctAOLAddress(new String(field_from).trim());
        }
        if (field_aolName != null) {
            strAOLName = correctAOLAddress(new String(field_aolName)).trim();
        }
        String result;
        if ((strFrom != null) && (!strFrom.equals("")))
            result = strFrom; // Primary, if available
        else {
            // Alternative: AOLName
            if ((strAOLName != null) && (!strAOLName.equals("")))
                result = strAOLName;
            else {
                // fall back;
                result = Mail.UNDEFINED_FROM;
            }
        } // else
        return result;
    } // getFrom

    public String getSubject() {
        String strSubject = null;
        if (field_subject != null) {
            strSubject = UnicodeTools.utf8encodeWord(UnicodeTools
                    .unknownToUTF8(field_subject));
            if (strSubject != null)
                strSubject = strSubject.trim();
        }
        return strSubject;
    }

    private String makeHeader() {
        String header = "";

        // Date
        header += "Date: " + getDateString();

        // From
        header += "\r\nFrom: " + getFrom();

        header += "\r\nSubject: ";
        String strSubject = getSubject();
        if ((strSubject != null) && (!strSubject.equals("")))
            header += strSubject;

        // recipient
        String strRecip = null;
        if (field_recipient != null) {
            strRecip = correctAOLAddress(new String(field_recipient).trim());
        }
        if ((strRecip != null) && (!strRecip.equals(""))) {
            header += "\r\nRecipient: " + strRecip;
        }
        header += formatRecipients("To: ", field_to);

        header += formatRecipients("Cc: ", field_cc);
        header += formatRecipients("Bcc: ", field_bcc);
        // reply
        String strReply = null;
        if (field_reply != null) {
            strReply = correctAOLAddress(new String(field_reply).trim());
        }

        if ((strReply != null) && (!strReply.equals(""))) {
            header += "\r\nReply: " + strReply;
        }
        header += makeOriginalHeader();
        String strOldAdresses = null;
        if (field_oldAdresses != null)
            strOldAdresses = new String(field_oldAdresses).trim();
        if (strOldAdresses != null) {
            BufferedReader in = new BufferedReader(new StringReader(
                    strOldAdresses));
            try {
                String line;
                while (null != (line = in.readLine())) {
                    header += "\r\nX-AOL-ORIGINAL_ADDRESSES: " + line;
                }
            } catch (Exception e) {
                System.err.println("Mail.makeHeader(): " + e);
            }
        }

        Enumeration e = fields.elements();
        while (e.hasMoreElements())
            header += "\r\n" + (String)e.nextElement();

        return header;
    }

    private String createBoundary() {
        String sep;
        if (field_date32 != -1) {
            sep = Long.toHexString(field_date32);
        } else
            sep = "EFCDAB1032547698";
        return "----------------BOUNDARY" + sep;
    }

    private void formatMail(StringBuffer body, boolean useSeparator) {
        String header = makeHeader();

        // Seeding from the header keeps the random numbers the same for this
        // Mail. This makes it possible to find doublettes even after
        // re-extracting from the source archive.
        initRandom(header);

        makeBody(body);

        Enumeration e = mailOldHeaders.elements();
        String oldheader = "";
        while (e.hasMoreElements()) {
            BufferedReader hr = new BufferedReader(new StringReader((String)e
                    .nextElement()));
            try {
                // kopiere Zeile für Zeile
                String line;
                while (null != (line = hr.readLine())) {
                    oldheader += "\r\nX-AOL-OLD_HEADER: " + line;
                }
            } catch (Exception ex) {
                System.err.println("Mail.formatMail() " + ex);
            }
        }
        isPlainText_ = !guessContentTypeIsHTML(body, header, oldheader);
        header += oldheader;

        replaceNewlines(body);

        // we should mask the embed tag
        if (!isPlainText_) {
            // replace EMBED<blank> by IMG<blank>
            // note: this does not cover every possible input; just
            // EMBED<space> is replaced
            for (int pos = body.indexOf("<EMBED "); pos != -1; pos = body
                    .indexOf("<EMBED ")) {
                body.delete(pos, pos + 7);
                body.insert(pos, "<img ");
            }
        }

        maskFromAtBeginningOfLine(body);

        if (isPlainText_)
            contentType_ = "Content-Type: text/plain; charset=utf-8";
        else
            contentType_ = "Content-Type: text/html; charset=utf-8";

        boundary_ = createBoundary();
        hasBoundary_ = false;
        if (!attmList.isEmpty()) {
            hasBoundary_ = true;
            contentType_ = "Content-Type: multipart/mixed; boundary=\""
                    + boundary_ + "\"";
        }

        if (binaryData.size() > 0) {
            contentType_ = "Content-Type: multipart/related; boundary=\""
                    + boundary_ + "\"";
            hasBoundary_ = true;
        }

        // das ist nur die Shareware-Version ...
        if (!hasBoundary_ && (body.length() > 300)
                && (!Registrierung.isRegistered())) {
            int len = body.length() * 2 / 3; // nur 66%
            body.delete(len, body.length());
            if (isPlainText_)
                body.insert(0,"\r\n"
                                + "\r\n"
                                + "=== SHAREWARE-HINWEIS ===\r\n"
                                + "Der Text dieser Nachricht wurde um ein drittel gekuerzt.\r\n"
                                + "Die Nachricht wurde mit der Shareware-Version des\r\n"
                                + "E-Mail-Umzugshelfers erzeugt.\r\n"
                                + "Die Vollversion ist unter\r\n"
                                + "http://www.vendor.example erhaeltlich.\r\n"
                                + "-------------------------\r\n");
            else
                body.insert(
                                0,
                                "\r\n<center><b>=== SHAREWARE-HINWEIS ===</b>\r\n"
                                        + "<br>Der Text dieser Nachricht wurde um ein drittel gek&uuml;rzt.\r\n"
                                        + "<br>Die Nachricht wurde mit der Shareware-Version des E-Mail-Umzugshelfers erzeugt.\r\n"
                                        + "<br>Die Vollversion ist unter <a href=\"http://www.vendor.example\">http://www.vendor.example</a> erh&auml;ltlich.\r\n"
                                        + "</center><hr>\r\n");
        }

        String res = "";

        if (useSeparator)
            res += makeSeparator() + "\r\n";

        res += header + "\r\n" + contentType_ + "\r\n"
                + "MIME-Version: 1.0" + "\r\n"
                + "Content-transfer-encoding: 8bit" + "\r\n\r\n";
        header = null;

        if (hasBoundary_) {
            res += "This is a multipart message in MIME-Format.\r\n\r\n"
                    + "--" + boundary_ + "\r\n";
            if (isPlainText_)
                res += "Content-Type: text/plain; charset=utf-8\r\n\r\n";
            else
                res += "Content-Type: text/html; charset=utf-8\r\n\r\n";
        }

        body.insert(0, res);
        res = null;

        appendBinary(body);

        if (!attmList.isEmpty()) {
            body.append("\r\n" + "--" + boundary_ + "\r\n"
                    + "Content-Type: text/plain; charset=utf-8; name=\"Dateiliste.txt\""
                    + "\r\n"
                    + "Content-Disposition: INLINE; filename=\"Dateiliste.txt\""
                    + "\r\n\r\n" + attmList.toString());
        }
        if (hasBoundary_)
            body.append("\r\n" + "--" + boundary_ + "--");

    } // formatMail

    private void makeBody(StringBuffer body) {
        boolean nowHeaderFollows = false;
        Enumeration e = mailText.elements();
        while (e.hasMoreElements()) {
            byte[] elem = (byte[])e.nextElement();
            if (!elem.equals(SENTINAL_VERSION_INFO_BEGIN)
                    && !elem.equals(SENTINAL_VERSION_INFO_END)) {
                String str = new String(UnicodeTools.unknownToUTF8(elem));
                if (nowHeaderFollows) {
                    mailOldHeaders.addElement(str);
                } else {
                    int pos;
                    if (-1 != (pos = str
                            .indexOf(HEADER_SEPARATOR))) {
                        body.append(str.substring(0, pos));
                        mailOldHeaders.addElement(str.substring(pos));
                        // append the rest to mailOldHeader
                        nowHeaderFollows = true;
                    } else
                        body.append(str);
                }
            }
        } // while

        // dispose the vector
        mailText.clear();

        if (mailZlib.size() > 0) {
            // inflate() -> i.e. decompress
            body.append(inflate(mailZlib));
        }
        // dispose the vector
        mailZlib.clear();

        // Remove U+0000 (Unicode NUL) characters
        int pos = 0;
        String ZERO = "\u0000";
        while (-1 != (pos = body.indexOf(ZERO, pos)))
            body.deleteCharAt(pos);
    }

    private void maskFromAtBeginningOfLine(StringBuffer body) {
        int pos = 0;
        if (body.indexOf("From ") == 0)
            body.insert(0, " ");
        while (-1 != (pos = body.indexOf("\r\nFrom ", pos)))
            body.insert(pos + 2, " ");
        pos = 0;
        while (-1 != (pos = body.indexOf("\nFrom ", pos)))
            body.insert(pos + 1, " ");
        pos = 0;
        while (-1 != (pos = body.indexOf("\rFrom ", pos)))
            body.insert(pos + 1, " ");
    }

    private void appendBinary(StringBuffer mailBody) {
        Object[] elements = binaryData.values().toArray();
        binaryData.clear(); // ...is not longer needed

        // reserve the needed capacity in advance to avoid repeated resizing
        int mem = 0;
        for (int j = 0; j < elements.length; j++) {
            BinaryObject bObj = (BinaryObject)elements[j];
            mem += bObj.getMaxEncodedLength();
        }
        mailBody.ensureCapacity(mem + mailBody.length() + 100 * 1024);

        for (int i = 0; i < elements.length; i++) {
            BinaryObject bObj = (BinaryObject)elements[i];
            append_encodeBinaryObject(bObj, mailBody);
        }
    }

    /**
     * Translate the 0x7f character to Carriage-Return/Line-Feed (CRLF).
     * Outside HTML-Tags (<...>) of an HTML mail, the 0x7f becomes a
     * &lt;br&gt; followed by CRLF, unless the next non-blank character
     * starts a tag.
     *
     * @param text
     *            StringBuffer
     */
    private void replaceNewlines(StringBuffer text) {
        if (isPlainText_)
            replaceASC_0x7F_CRLF_Str(text);
        else {
            int mode = 0; // 0 - im Klartext
            // -1 in Tags
            char ch;
            label1: for (int i = 0; i < text.length(); i++) {
                ch = text.charAt(i);
                if (ch == '<') {
                    mode = -1;

                } else if (ch == '>') {
                    mode = 0;
                } else if (ch == 0x7f) {
                    if (mode == -1) {
                        text.setCharAt(i, '\r');
                        text.insert(i + 1, '\n');
                    } else {
                        for (int j = i + 1; j < text.length();) {
                            ch = text.charAt(j);
                            if (ch != ' ') {
                                // a following tag needs no additional <br>
                                if (ch == '<') {
                                    text.setCharAt(i, '\r');
                                    text.insert(i + 1, '\n');
                                } else {
                                    text.setCharAt(i, '<');
                                    text.insert(i + 1, "br>\r\n");
                                }
                                continue label1;
                            } // if
                            j++;
                        } // for
                    } // else
                } // else if
            } // for
        }
    } // replaceNewlines

    private static void replaceASC_0x7F_CRLF_Str(StringBuffer strData) {
        for (int i = 0; i < strData.length(); i++) {
            if (strData.charAt(i) == 0x7f) {
                strData.setCharAt(i, '\r');
                strData.insert(i + 1, '\n');
            }
        }
    }

    public static byte[] replaceASC_0x7F_CRLF(byte[] data) {
        // Jedes 0x7f wird durch CR LF ersetzt:
        ByteArrayOutputStream out = new ByteArrayOutputStream(
                data.length + 512);
        int len = data.length;
        for (int i = 0; i < len; i++) {
            byte b = data[i];

            if (b == (byte)0x7f) {
                out.write((byte)13);
                out.write((byte)10);
            } else
                out.write(data[i]);
        }// for i
        return out.toByteArray();
    }

    public StringBuffer toStringBuffer(boolean useSeparator) {
        // Do not format twice
        if (mailBodyString_ != null)
            return mailBodyString_;

        mailBodyString_ = new StringBuffer();
        formatMail(mailBodyString_, useSeparator);
        mailBodyString_.append("\r\n\r\n");
        return mailBodyString_;
    }

    public static void main(String[] args) {
        Mail m = new Mail();
        System.out.println(m.getAsctime());
        String s = "dfsjkd\n\n\n";
        System.out.println("---");
        System.out.println(s);
        System.out.println("---");
        System.out.println(s.trim());
        System.out.println("---");
    }

    private String inflate(Vector vec) {
        String result = "";
        // get data from vector to an object-array
        Object[] elements = vec.toArray();
        // clear the array
        vec.clear();
        byte[] data = new byte[0];
        Inflater decompresser = new Inflater(true);
        try {
            byte[] res = new byte[1024 * 128];

            for (int index = 0; index < elements.length; index++) {
                data = (byte[])elements[index]; // typecast
                elements[index] = null; // release memory
                // A lone 0x78 0x9c pair before the last element starts a new
                // zlib stream.
                if ((index < elements.length - 1) && (data.length == 2)
                        && (data[0] == 0x78) && (data[1] == (byte)0x9c)) {
                    decompresser.end(); // the stream must be closed before
                    // being openend again
                    decompresser = new Inflater(true);
                } else { // if
                    decompresser.setInput(data, 0, data.length);
                    int len = 0;
                    do {
                        len = decompresser.inflate(res);
                        result = result
                                + new String(UnicodeTools.unknownToUTF8(res, 0,
                                        len));
                    } while (len > 0);
                }
            } // for
        } catch (Exception en) {
            System.err.println(en);
            result = "\r\n*** FEHLER IN DEN ZLIB-GEPACKTEN DATEN. MAIL KONNTE NICHT ENTPACKT WERDEN. ***";
        } finally {
            decompresser.end(); // releases the native zlib memory
        }
        return result;
    }

    public void addBinary(Hashtable tab) {
        if (tab.isEmpty())
            return;
        Enumeration keys = tab.keys();
        while (keys.hasMoreElements()) {
            String id = (String)keys.nextElement();
            addBinary((BinaryObject)tab.get(id));
        }
    }

    /**
     * Eine neue DATA-Sequenz wird plaziert. Mit dieser DATA-Sequenz wird eine
     * BinaryObject-Instanz erzeugt, welche wiederum an addBinary(BinaryObject)
     * übergeben wird. Diese sorgt dann (via binaryData) für eine spätere
     * Ausgabe.
     *
     * @param data
     *            byte[]
     */
    public void addBinary(byte[] data) throws MailParserException {
        try {
            // the DATA tag starts either at offset 0 or at offset 8
            int p = -1;
            if ((data.length > 5)
                    && (new String(data, 0, 5).equalsIgnoreCase("<DATA"))) {
                p = 4;
            } else {
                if ((data.length > (4 + 5 + 4)) && (new String(data, 8, 5).equalsIgnoreCase("<DATA")))
                    p = 12;
            }

            if (p > -1) {
                int tagStart = p - 4;
                while ((p < data.length) && (data[p] != '>'))
                    p++;
                if (p >= data.length)
                    throw new MailParserException("Fehler beim Verarbeiten von Bin\u00e4rdaten (Mail.addBinary()):\n   DATA-Tag ist nicht abgeschlossen.");
                String dataTag = new String(data, tagStart, p - tagStart + 1);
                int len = BinaryObject.getLengthFromDataTag(dataTag);
                // Without a SIZE the data runs to the end of the item.
                if (len == -1)
                    len = data.length - p - 1;
                if ((len > data.length - p - 1) || (len < -1))
                    throw new MailParserException("Fehler (Mail.addBinary()):\n   Ung\u00fcltige L\u00e4ngenangab"
                                    + "e in Bin\u00e4rdaten. (len=" + len + ")");
                byte[] dt = new byte[len];
                // copy data into the new byte array
                for (int i = 0; i < len; i++) {
                    dt[i] = data[i + p + 1];
                }
                BinaryObject bObj = new BinaryObject(dataTag, dt);
                addBinary(bObj);
            }
        } catch (Exception ex) {
            String msg = "Fehler: Problem mit Bin\u00e4rdaten (allgemeine Exception).\n"
                    + ex.toString();
            System.err.println(msg);
            System.err.println(new String(data));
            System.err.println(AOLParser.hexString(data));
            throw new MailParserException(msg);
        } catch (Throwable ex) {
            String msg = "Fehler: Problem mit Bin\u00e4rdaten (Throwable).\n"
                    + ex.toString();
            System.err.println(msg);
            throw new MailParserException(msg);
        }
    }

    private void addBinary(BinaryObject bObj) {
        if (binaryData.get(bObj.id_) == null)
            binaryData.put(bObj.id_, bObj);
        else {
            BinaryObject bObj2 = (BinaryObject)binaryData.get(bObj.id_);
            bObj2.addBinaryObject(bObj);
        }
    }

    private void append_encodeBinaryObject(BinaryObject bObj,
            StringBuffer mailBody) {
        String filename = bObj.name_;
        // re filename
        if (filename.equals("")) {
            filename = "unknown" + unknownCounter_++;
        }

        String ext = "";
        cid_++;
        String cid = "cid" + cid_
                + Long.toHexString(rnd_.nextLong())
                + Long.toHexString(rnd_.nextLong());

        int[] refTagLimit = extractRefTag(mailBody, bObj.id_, 0);
        String url;
        if (refTagLimit[0] > -1 && refTagLimit[1] > refTagLimit[0]) {
            String refTag = mailBody.substring(refTagLimit[0], refTagLimit[1]);
            url = extractSourceURLFromRefTag(refTag); // "/MAIN/misc/cid:0010"
        } else {
            String refTag = "";
            url = "";
        }

        if (!url.equals("")) {
            String fname = extractFilenameFromSourceURL(url);
            if (!fname.equals("")) {
                filename = fname;
                bObj.name_ = fname;
            }
            do {
                String subStr = mailBody.substring(refTagLimit[0],
                        refTagLimit[1]).toLowerCase();

                int urlIndex = subStr.indexOf(url.toLowerCase());
                int startPos = refTagLimit[0] + urlIndex;
                int endPos = startPos + url.length();
                if (urlIndex > -1) {
                    // Plaziere Content-ID
                    mailBody.delete(startPos, endPos);
                    mailBody.insert(startPos, "cid:" + cid);
                    refTagLimit[1] = startPos + 4;
                }

                refTagLimit = extractRefTag(mailBody, bObj.id_, refTagLimit[1]);
            } while (refTagLimit[0] != -1);
        } // if (!url.equals(""))

        ext = extractExtensionFromFilename(filename);
        // check content-type
        String contentType = MimeTypesList.getMimeType(ext);
        if (contentType == null)
            contentType = "application/octet-stream";

        // append to mail string buffer
        mailBody.append("\r\n" + "--" + boundary_ 
                + "\r\n" + "Content-Type: "
                + contentType
                + "; name=\"" + filename + "\""
                + "\r\n" + "Content-Id: <" + cid + ">"
                + "\r\n" + "Content-Disposition: ATTACHMENT"
                + "\r\n" + "Content-Transfer-Encoding: base64"
                + "\r\n\r\n");
        bObj.appendBase64(mailBody);
    } // append_encodeBinaryObject

    private int[] extractRefTag(StringBuffer body, String id, int startAt) {
        int[] result = { -1, -1 };
        int start = startAt;
        int ausschnitt = 64 * 1024;
        int partEnd = start + 2 * id.length() + ausschnitt;
        int pos = -1;
        while (start < body.length()) {
            if (partEnd > body.length())
                partEnd = body.length();
            String part = body.substring(start, partEnd).toLowerCase();
            pos = part.indexOf("id=\"" + id.toLowerCase() + "\"");
            if (pos != -1) {
                pos += start;
                break; // while
            } else {
                start += ausschnitt;
                partEnd += ausschnitt;
            }
        } // while, suche Id

        if (pos != -1) { // suche umliegendes Tag <..>
            // suche Start des Tags
            int begin = pos;
            int end = pos;
            boolean ok = false;
            while (begin >= startAt) {
                begin--;
                if (body.charAt(begin) == '<') {
                    ok = true;
                    break;
                }
            }
            if (ok) { // suche Ende des Tags
                ok = false;
                while (end < body.length() - 1) {
                    end++;
                    if (body.charAt(end) == '>') {
                        ok = true;
                        break;
                    }
                } // while, suche Ende des Tags
                if (ok) {
                    result[0] = begin;
                    result[1] = end + 1;
                }
            } // if suche Start des Tags
        } // if, suche umliegendes Tag <..>
        return result;
    } // extractRefTag

    /**
     * 1. scan for src= 2. collect the string between the following quotes
     *
     * @param tag
     *            The String of the Ref-Tag
     * @return String ID der Datei, z.B. "/MAIN/misc/cid:002"
     */
    private String extractSourceURLFromRefTag(String tag) {
        String result = "";
        int pos = tag.toLowerCase().indexOf(" src=");
        if (pos == -1)
            pos = tag.toLowerCase().indexOf("\nsrc=");
        if (pos != -1) {
            int i = tag.indexOf("\"", pos + 5);
            if (i != -1) {
                int j = tag.indexOf("\"", i + 1);
                if (j != -1) {
                    result = tag.substring(i + 1, j);
                }
            }
        }
        return result;
    }

    private String extractFilenameFromSourceURL(String url) {
        String result = "";
        // "/MAIN/misc/cid:0010"
        int pos = url.lastIndexOf('/');
        if (pos < url.length() - 1) {
            result = url.substring(pos + 1); // without the slash
        }
        return result;
    }

    private String extractExtensionFromFilename(String filename) {
        String result = "";
        int pos = filename.lastIndexOf('.');
        if ((pos != -1) && (pos < filename.length() - 1)) {
            result = filename.substring(pos);
        }
        return result;
    }

    /**
     * Check, if the mail is HTML or not.
     *
     * @param text
     *            StringBuffer - der Body
     * @param header
     *            String - die "oberen" Header
     * @param oldheader
     *            String - die "unteren" Header, welche manche Mails
     *            zusätzlich haben
     * @return boolean
     */
    private static boolean guessContentTypeIsHTML(StringBuffer text,
            String header, String oldheader) {
        String h = header.toLowerCase();
        String oh = oldheader.toLowerCase();
        boolean isHtml = ((header.indexOf("<BR>") != -1)
                || (h.indexOf("multipart/alternative") != -1)
                || (h.indexOf("text/html") != -1)
                || (oldheader.indexOf("<BR>") != -1)
                || (oh.indexOf("text/html") != -1)
                || (oh.indexOf("multipart/alternative") != -1)
                || (text.indexOf("<HTML ") != -1)
                || (text.indexOf("<html ") != -1)
                || (text.indexOf("<HTML>") != -1)
                || (text.indexOf("<html>") != -1)
                || (text.indexOf("<BR>") != -1)
                );
        return isHtml;
    } // guessContentTypeIsHTML


    /**
     * Die Versionsinformationen des AOL-Parsers werden aus der letzten Mail
     * entfernt.
     */
    public void handleCase260(){
        Vector v = mailText;
        int size = v.size();
        Object obj = null;
        if (size > 1)
            obj = v.get(size - 2);
        if (SENTINAL_VERSION_INFO_BEGIN.equals(obj)) {
            // delete both SENTINALS
            v.remove(size - 1);
            v.remove(size - 2);
        }
    }

} // Klasse
