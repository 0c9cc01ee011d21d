/*
 * Puts a licence file with a matching MD5 line but a made-up signature into a temporary home
 * folder. It expects isRegistered to refuse the file and show the "Lizenzdatei ungültig" dialog.
 */
package de.lanvebex.aol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanvebex.tools.Gui;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistrierungTest {

    @TempDir
    Path home;

    @Test
    void licenceFileInHomeIsCheckedAgainstPublicKeyAndRefused() throws Exception {
        String message = "BEGIN\r\nName: Max Mustermann\r\n";
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(message.getBytes())).toString(16);
        // A "1" followed by 160 zeros is a plain number that is no signature of the message.
        String signaturePart = "1" + "0".repeat(160);
        Files.writeString(home.resolve("umzugshelfer.txt"),
                "BEGIN\nName: Max Mustermann\n\n" + md5 + "\n" + signaturePart + "\n" + signaturePart + "\n");
        // Points user.home at the temporary folder so the file written above is the one found
        // there.
        System.setProperty("user.home", home.toString());

        assertFalse(Registrierung.isRegistered());
        JDialog warning = Gui.waitForDialog("Lizenzdatei ung\u00fcltig");
        assertTrue(warning.isShowing());
        warning.dispose();
    }
}
