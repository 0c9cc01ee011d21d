package de.lanvebex.pop3server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * POP3-Server für eine {@link MailStore} Middleware.
 * Dabei wird nur der minimal notwendige Umfang implementiert.
 *
 * Vor dem Transaktion-Mode wird das {@link MailStore} für diese POP3-Session
 * gesperrt.
 *
 * Der Inhalt einer Nachricht ({@link Message}) wird als
 * {@link BufferedReader} gelesen.
 */
public class Pop3Server extends Thread {

	/**
	 * Shared by all connections and only incremented inside the class lock in the constructor, so
	 * the first session gets ID 1.
	 */
	private static int nextThreadId = 0;  // POP3-Server-Thread
	/**
	 * A blocked read wakes at least this often to check for interrupt(), because an interrupt does
	 * not end a blocking socket read.
	 */
	public static final int SOCKET_TIMEOUT = 100;  // check for interrupts every ms
	public static final String CRLF = "\r\n";  // Carriage-Return + Line-Feed

	/**
	 * Order matters: session() advances with state++, so GREETING, AUTH_0, AUTH_1 and TRANSACTION
	 * must stay consecutive.
	 */
	public static final int STATE_GREETING = 0;
	public static final int STATE_AUTH_0 = 1;  // not logged in
	public static final int STATE_AUTH_1 = 2;  // not logged in
	public static final int STATE_TRANSACTION = 3;  // logged in


	private ConcurrentLinkedQueue log_;
	private int thread_ID;

	private Socket socket_;
	private MailStore mailStore_;
	private MailStoreProvider mailStoreProvider_;  // Mailbox-Spool
	private boolean loggedIn_ = false;

	private Reader in_;
	private BufferedWriter out_;


	/**
	 * Konstruktor für eine POP3-Verbindung (mit log-Fenster).
	 *
	 * @param socket Verbindungs-Socket zum POP3-Client
	 * @param msProvider Maildrop-Spool
	 * @param log Log-Fenster
	 * @throws IOException
	 */
	public Pop3Server(Socket socket, MailStoreProvider msProvider, ConcurrentLinkedQueue log)
									throws IOException {
		socket_ = socket;
		mailStoreProvider_ = msProvider;
		log_ = log;
		// POP3-Server-Thread-ID
		synchronized (getClass()) {
			thread_ID = ++nextThreadId;
		}
	}

	/**
	 * main/startup - start POP3-server-thread communicating with client.
	 */
	public void run() {
		// Catches everything so the unlock and socket close below still run after any failure. The
		// maildrop is unlocked only if lock() succeeded, which loggedIn_ records.
		try {
			// Socket-Streams
			try {
				// ISO-8859-1 maps each char to one byte, so mails are sent as their files hold them.
				in_ = new BufferedReader(new InputStreamReader(
						socket_.getInputStream(), "ISO-8859-1"));
				out_ = new BufferedWriter(new OutputStreamWriter(
						socket_.getOutputStream(), "ISO-8859-1"));
				// POP3-Session starten
				session();
				log("     connection closed.");
			} catch (IOException ex) {
				log(ex);
				log("     connection interrupted.");
			}
		} catch (Throwable ex) {
			System.err.println(ex);
		}

		// Transaction-state
		if (mailStore_ != null  // Maildrop war tatsächlich erzeugt worden?
									&& loggedIn_)  // we were mailbox-locked before?
		{
			// Maildrop entsperren
			mailStore_.unlock();
			log("     unlock maildrop.");
		}
		try {
			socket_.close();
		} catch (IOException ex) {
			log(ex);
		}
		log("     thread finished.");
	}


	/**
	 * POP3-Session. Unbekannte oder dem aktuellen Zustand inadäquate
	 * Kommandos werden mit "-ERR" beantwortet.
	 */
	private void session() throws IOException {
		// Kept between USER and PASS. A failed PASS drops back to AUTH_0, so the client must send
		// USER again.
		String theUser = "";

		// Starts empty so the first pass takes the GREETING branch without reading from the
		// client.
		String receivedCmdLine = "";
		loggedIn_ = false;

		// state
		int state = STATE_GREETING;
		boolean done = false;
		do {
			// Kommando- und Parameterzeile separieren
			String cmd = receivedCmdLine;
			// Splits at the first space only: "TOP 3 10" gives cmd "TOP" and argument "3 10". A
			// line without a space gives an empty argument.
			int spaceIndex = cmd.indexOf(' ');
			if (spaceIndex != -1) {
				cmd = cmd.substring(0, spaceIndex);
				receivedCmdLine = receivedCmdLine.substring(spaceIndex + 1);
			} else {
				receivedCmdLine = "";
			}

			switch (state) {
			case STATE_GREETING:
				ok_("ready. Speak friend and enter.");
				state++;
				break;

			case STATE_AUTH_0: {
				if (cmd.equalsIgnoreCase("USER")
										&& ! receivedCmdLine.equals("")) {
					theUser = receivedCmdLine;
					ok_("USER " + theUser + " set.");
					state++;
				} else if (cmd.equalsIgnoreCase("QUIT")
										&& receivedCmdLine.equals("")) {
					ok_("Quit.");
					done = true;
				} else {
					err_("");  // unknown command
				}
				break; }

			case STATE_AUTH_1:
				if (cmd.equalsIgnoreCase("PASS")) {
					// PASS with an empty argument is still passed to get(). A null result is
					// answered as rejected credentials.
					mailStore_ = mailStoreProvider_.get(theUser, receivedCmdLine);
					if (mailStore_ != null) {
						log("     lock maildrop of user '" + theUser + "'.");
						if (mailStore_.lock(this)) {
							// Set only after lock() succeeded. run() relies on this flag to decide
							// whether to unlock.
							loggedIn_ = true;
							ok_("transaction mode.");
							state++;
						} else {
							err_("unable to lock maildrop");
							state = STATE_AUTH_0;
						}
					} else {
						state = STATE_AUTH_0;
						err_("invalid user or password.");
					}
				} else if (cmd.equalsIgnoreCase("QUIT")
										&& receivedCmdLine.equals("")) {
					ok_("Quit.");
					done = true;
				} else {
					err_("");  // unknown command
				}
				break;

			case STATE_TRANSACTION:
				if (cmd.equalsIgnoreCase("QUIT")
										&& receivedCmdLine.equals("")) {
					// Marked messages are removed only on QUIT in this state. The unlock follows
					// in run().
					if (mailStore_.deleteFiles()) {
						ok_("Quit.");
					} else {
						err_("some deleted messages not removed");
					}
					done = true;
					break;
				}

				if (cmd.equalsIgnoreCase("STAT")) {
					ok_(mailStore_.count() + " " + mailStore_.getSize());
				} else if (cmd.equalsIgnoreCase("LIST")) {
					if (receivedCmdLine.equals("")) {  // LIST: Alle Nachrichten
						// Alle Nummern/Groessen-Paare zurückgeben
						String header = "+OK Mailbox scan listing follows";
						// This multi-line header bypasses ok_(), so nothing is flushed until the
						// final dot line.
						out_.write(header + CRLF);
						log(header);
						Vector messages = mailStore_.getMessages();
						Enumeration elements = messages.elements();
						int num = 0;
						while (elements.hasMoreElements()) {
							// Counts every message, deleted or not, so the numbers stay the store
							// positions. With three messages and the second deleted, the listing
							// shows 1 and 3.
							num++;
							Message message = (Message)elements.nextElement();
							// Gelöschte Nachrichten nicht in Liste aufnehmen!
							if ( ! message.isDeleted()) {
								out_.write(num + " " + message.getSize() + CRLF);
							}
						}
						// Ende
						out_.write("." + CRLF);
						out_.flush();
					} else {  // LIST <msgNo>
						int num;
						try {
							// An unparsable argument becomes -1 and gets the same reply as any
							// number getMessage() does not find.
							num = Integer.parseInt(receivedCmdLine.trim());
						} catch (NumberFormatException ex) {
							num = -1;
						}
						Message msg = mailStore_.getMessage(num);
						if (msg == null) {
							err_("invalid message number.");
						} else {
							ok_(num + " " + msg.getSize());
						}
					}
				} else if (cmd.equalsIgnoreCase("RETR")) {
					// Parameter: Nummer der Nachricht oder -1, falls nicht
					// interpretierbar
					int num;
					try {
						num = Integer.parseInt(receivedCmdLine.trim());
					} catch (NumberFormatException ex) {
						num = -1;  // ungültige Nummer
					}
					Message msg = mailStore_.getMessage(num);
					if (msg == null) {
						err_("no such message.");
					} else {
						// Absolut alles ausgeben
						writeMessage(msg);
					}
				} else if (cmd.equalsIgnoreCase("TOP")
										&& ! receivedCmdLine.equals("")) {
					// first 'n' lines of a message num 'm'
					// Parameter: Nummer der Nachricht oder -1, falls nicht
					// interpretierbar
					int num = -1;
					int numberOfLines = -1;
					// If the first token fails to parse, the second is never read. A missing or
					// bad line count leaves numberOfLines at -1, and both cases end in a bare
					// -ERR.
					try {
						StringTokenizer tok = new StringTokenizer(receivedCmdLine);
						if (tok.hasMoreTokens()) {
							num = Integer.parseInt(tok.nextToken().trim());
						}
						if (tok.hasMoreTokens()) {
							numberOfLines = Integer.parseInt(tok.nextToken().trim());
						}
					} catch (NumberFormatException ex) {
						// muss unbedingt zur zweckdienlichen Fehlerantwort führen
					}
					Message msg = mailStore_.getMessage(num);
					// A line count of 0 is accepted and sends the headers plus the blank separator
					// line.
					if (msg == null || numberOfLines < 0) {
						err_("");
					} else {
						// Header und die ersten Zeilen des Bodys ausgeben
						writeMessagePart(msg, numberOfLines);
					}
				} else if (cmd.equalsIgnoreCase("DELE")) {
					// Parameter: Nummer der Nachricht oder -1, falls nicht
					// interpretierbar
					int num;
					try {
						num = Integer.parseInt(receivedCmdLine.trim());
					} catch (NumberFormatException ex) {
						num = -1;  // ungültige Nummer
					}
					// A false result covers unknown numbers, including -1 from a bad argument.
					if (mailStore_.markDeleted(num)) {
						ok_("message deleted");
					} else {
						err_("no such message.");
					}
				} else if (cmd.equalsIgnoreCase("NOOP")) {
					ok_("*snooze*");
				} else if (cmd.equalsIgnoreCase("RSET")) {
					mailStore_.undelete();
					ok_("reset.");
				} else if (cmd.equalsIgnoreCase("UIDL")) {
					if (receivedCmdLine.equals("")) {
						// Alle Nummern/Hash-Code-Paare zurückgeben
						String header = "+OK Unique-ID listing follows";
						out_.write(header + CRLF);
						log(header);
						Vector messages = mailStore_.getMessages();
						Enumeration elements = messages.elements();
						// Same numbering as LIST: positions include deleted messages.
						int num = 0;
						while (elements.hasMoreElements()) {
							num++;
							Message message = (Message)elements.nextElement();
							// Gelöschte Nachrichten nicht in Liste aufnehmen!
							if ( ! message.isDeleted()) {
								out_.write(num + " " + message.getHash() + CRLF);
							}
						}
						// Ende
						out_.write("." + CRLF);
						out_.flush();
					} else {
						// Dem Auftrag entsprechend einzelnen Hash-Code mit
						// der Nummer des empfangenen Paramters zurückgeben.
						// Parameter: Nummer der Nachricht oder -1, falls nicht
						// interpretierbar
						int num;
						try {
							num = Integer.parseInt(receivedCmdLine.trim());
						} catch (NumberFormatException ex) {
							num = -1;  // ungültige Nummer
						}
						Message msg = mailStore_.getMessage(num);
						if (msg == null) {
							err_("invalid message number.");
						} else {
							ok_(num + " " + msg.getHash());
						}
					}
				} else {
					err_("");  // unknown command
				}
				break;
			}

			if (! done) {
				// nächstes POP3-Kommando empfangen
				receivedCmdLine = interruptableReadline(in_);
				// null means EOF or interrupt. The loop ends without a reply and run() does the
				// cleanup.
				if (receivedCmdLine == null) {
					done = true;
				} else if (receivedCmdLine.regionMatches(true, 0, "PASS", 0, 4)) {
					// Passwort nicht protokollieren
					log("C: PASS ****");
				} else {
					// Only lines whose first four characters match PASS in any case are masked.
					// Every other line is logged verbatim.
					log("C: " + receivedCmdLine);
				}
			}
		} while ( ! done);
	}

	/**
	 * Zeilenweises Lesen aus einem Reader. Dabei wird der Lesevorgang
	 * alle {@link #SOCKET_TIMEOUT} ms unterbrochen und überprüft, ob
	 * inzwischen ein interrupt-Aufruf stattgefunden hat.
	 * Interrupt und Unterbrechung des Lesevorgangs haben den gleichen
	 * Effekt: null wird zurückgegeben.
	 *
	 * @return Die Zeile ohne den Zeilenumbruch. Dieser hat immer die
	 *         Form "\r\n".
	 *         Bei Interrupt und bei EOF wird null zurückgeliefert.
	 */
	private String interruptableReadline(Reader in) throws IOException {
		StringBuffer line = new StringBuffer();

		// curChar is appended only when the next character arrives, so the '\r' of a CRLF never
		// enters the line. For "AB\r\n", A is appended on reading B and B on reading '\r', then
		// '\n' after '\r' returns "AB".
		int nextChar, curChar = -1;
		do {  // lese beliebiges, ggf. auch "nicht-druckbares" Zeichen
			try {
				// sleep() is the interrupt point: if interrupt() was already called, it throws at
				// once and the method returns null.
				sleep(2);
				socket_.setSoTimeout(SOCKET_TIMEOUT);
				// Characters are decoded as ISO-8859-1, as the InputStreamReader in run() names.
				nextChar = in.read();
			} catch (SocketTimeoutException ex) {
				if (isInterrupted()) {  // hat interrupt-Aufruf stattgefunden?
					return null;
				}
				continue;  // read-Aufruf wiederholen
			} catch (InterruptedException ex) {
				return null;
			}
			// A partial line that has no CRLF before EOF is dropped.
			if (nextChar == -1) {  // EOF (Unterbrechung durch z.B. Socket-Close)
				return null;
			}

			int preChar = curChar;
			curChar = nextChar;

			// Only CRLF ends a line. A lone '\n' or '\r' stays in the line text.
			if (curChar == '\n' && preChar == '\r') {
				// Zeilenumbruch
				return line.toString();
			}

			// Zur Zeile hinzufuegen.
			if (preChar != -1) {
				line.append((char)preChar);
			}
		} while (true);
	}
	/**
	 * -ERR
	 */
	private void err_(String msg) throws IOException {
		log("S: -ERR " + msg);
		// An empty msg gives a bare "-ERR". The flush makes the reply reach the client before the
		// next blocking read.
		out_.write("-ERR");
		if ( ! msg.equals("")) {
			out_.write(" " + msg);
		}
		out_.write(CRLF);
		out_.flush();
	}
	/**
	 * +OK
	 */
	private void ok_(String msg) throws IOException {
		log("S: +OK " + msg);
		// An empty msg gives a bare "+OK", flushed for the same reason as in err_().
		out_.write("+OK");
		if ( ! msg.equals("")) {
			out_.write(" " + msg);
		}
		out_.write(CRLF);
		out_.flush();
	}
	/**
	 * Inhalt der Nachricht zeilenweise ausgeben lassen.
	 * @see #writeMessagePart(Message, int)
	 */
	private void writeMessage(Message msg) throws IOException {
		// MAX_VALUE as the line limit means the whole body is sent.
		writeMessagePart(msg, Integer.MAX_VALUE);
	}

	/**
	 * Teilinhalt der Nachricht zeilenweise ausgeben lassen, wobei der Header
	 * komplett übertragen wird.
	 */
	private void writeMessagePart(Message msg, int numberOfLines)
									throws IOException {
		boolean headerDone = false;
		int count = 0;
		BufferedReader msgIn = msg.getContent();
		// The file is closed on every way out, also when the client has gone and a write fails.
		try {
			// The size comes from getSize(), not from the lines sent, so for TOP it states the full
			// message size.
			String header = "+OK " + msg.getSize() + " octets";
			out_.write(header + CRLF);
			log(header);
			String msgLine;
			while ((msgLine = msgIn.readLine()) != null) {
				if (headerDone) {
					// Counting starts after the blank separator, which is itself never counted. With
					// numberOfLines 2, the headers, the blank line and two body lines go out, and the
					// third body line triggers the break.
					count++;  // Zeile des Bodys
				}
				if (count > numberOfLines) {
					break;
				}
				if (msgLine.equals("")) {
					headerDone = true;  // alles Folgende gehört nun zum Body
				}

				// Line may be sent inserting the character '.'
				if (msgLine.startsWith(".")) {
					// A multi-line reply ends at a line holding only a dot, so a leading dot in the
					// message is doubled.
					out_.write('.');
				}
				// readLine() strips the line ending, so CRLF is appended to every line.
				out_.write(msgLine);
				out_.write(CRLF);
			}
		} finally {
			msgIn.close();
		}

		// End.
		out_.write("." + CRLF);
		out_.flush();
	}

	/**
	 * Protokolliert eine Meldung mit der Thread-ID, entweder in das
	 * Log oder, falls keines vorhanden ist, nach System.err.
	 */
	private void log(Object message) {
		// Without a log queue the message goes to System.err.
		message = "(THREAD " + thread_ID + ")  " + message;
		if (log_ == null) {
			System.err.println(message);
		} else {
			log_.add(message);
		}
	}
}
