package de.lanvebex.mbox;

import de.lanvebex.aol.MailWriterStatistics;
import de.lanvebex.pop3server.MailStore;
import de.lanvebex.tools.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Splits mbox files into EML files, one per message, and drops messages already stored in the
 * output folder as they are. The counters run on over all files of one instance.
 */
public class MboxToEmlWriter implements MailWriterStatistics
{
    private int countTotal_ = 0, countSkipped_ = 0, countWritten_ = 0;

    /**
     * A message starts at a line beginning with "From "; that separator line is left out and every
     * other line is written unchanged, ended with CRLF. ISO-8859-1 keeps every byte as it is.
     *
     * @return false if the thread was interrupted, true once the whole file was read.
     */
    public boolean mbox2eml(File mboxFile, File outDir) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(mboxFile), StandardCharsets.ISO_8859_1));
        File emlFile = null;
        BufferedWriter out = null;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("From ")) {
                    store(emlFile, out);
                    out = null;
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    emlFile = Tools.getRandomFileName(outDir, ".eml");
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(emlFile), StandardCharsets.ISO_8859_1));
                } else if (out != null) {
                    out.write(line);
                    out.write("\r\n");
                }
            }
            store(emlFile, out);
            out = null;
            return true;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Closes a finished message and gives it its Adler-32 name, or deletes it as a duplicate.
     */
    private void store(File emlFile, BufferedWriter out) throws IOException
    {
        if (out == null) {
            return;
        }
        out.close();
        countTotal_++;
        if (MailStore.moveFile_OrDeleteIfDuplicate(emlFile, MailStore.getAdler32(emlFile)) == null) {
            countSkipped_++;
        } else {
            countWritten_++;
        }
    }

    public int getMailsTotal() { return countTotal_; }

    public int getMailsSkipped() { return countSkipped_; }

    public int getMailsWritten() { return countWritten_; }

    public boolean countsSkippedMails() { return true; }
}
