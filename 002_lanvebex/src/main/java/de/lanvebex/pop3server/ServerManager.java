package de.lanvebex.pop3server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Server-Thread, der alle POP3-Verbindungen asynchron verwaltet und auch für
 * diese einen eigenständigen Thread anlegt.
 * Optional kann die Verbindungsannahme auf eine Loopback-Adresse beschränkt sein.
 */
public class ServerManager extends Thread {

	/**
	 * accept() returns at least every 500 ms so the loop reaches sleep() and notices an interrupt.
	 */
	public static final int SOCKET_TIMEOUT = 500;  // in msec

	private MailStoreProvider mailStoreProvider_;
	private ConcurrentLinkedQueue log_;
	/**
	 * Only touched from run() on this thread, so it is not synchronized.
	 */
	private HashSet threads_ = new HashSet();
	private int port_;
	private ServerSocket serverSocket_;
	private boolean loopbackOnly_;

	/**
	 * The port is bound here, so a port in use makes createServer() fail before any thread starts.
	 */
	private ServerManager(int port, MailStoreProvider mst, ConcurrentLinkedQueue log, boolean loopbackOnly)
									throws IOException {
		// Start mit Port- und Mailbox-Spool
		serverSocket_ = new ServerSocket(port);
		mailStoreProvider_ = mst;
		log_ = log;
		loopbackOnly_ = loopbackOnly;
	}

	/**
	 * main/startup - start POP3-server
	 *
	 * Startet POP3-Server und verwaltet alles weitere. Bei einem Interrupt
	 * werden alle Verbindungs-Threads unterbrochen und der Server beendet.
	 */
	public void run() {
		try {
			log_.add("# POP3-Server gestartet.");
			boolean done = false;
			while ( ! done) {
				try {
					// The only interrupt point: an interrupt that arrives during accept() surfaces
					// here as InterruptedException on the next pass.
					sleep(2);
					serverSocket_.setSoTimeout(SOCKET_TIMEOUT);
					Socket socket = serverSocket_.accept();
					if (loopbackOnly_  // only loop-back address allowed?
										&& ! socket.getInetAddress().isLoopbackAddress()) {
						log_.add("# connection refused: " + socket.getInetAddress().toString());
						socket.close();
					} else {
						log_.add("# connected to " + socket.getRemoteSocketAddress());
						Pop3Server pop = new Pop3Server(socket, mailStoreProvider_, log_);
						threads_.add(pop);
						pop.start();
					}

					// tote Threads aus Liste loeschen
					Iterator it = threads_.iterator();
					// Pruning runs only after accept() returns. A timeout skips it.
					while (it.hasNext()) {
						Pop3Server p = (Pop3Server)it.next();
						if ( ! p.isAlive()) {
							it.remove();
						}
					}
				} catch (SocketTimeoutException ex) {
					// repetition
				} catch (InterruptedException ex) {
					done = true;
				} catch (IOException ex) {
					log_.add(ex);
				}
			}
		} catch (Throwable ex) {
			log_.add("Fehler:");
			log_.add(ex);
		}
		log_.add("# POP3-Server wird beendet...");
		// allen Server-Threads interrupt()-Aufruf senden
		log_.add("# sende Interrupt an alle Threads...");
		// Threads are interrupted but not joined. Each one notices within its own read timeout,
		// then unlocks and closes itself.
		Iterator it = threads_.iterator();
		while (it.hasNext()) {
			Pop3Server p = (Pop3Server)it.next();
			p.interrupt();
		}
		try {
			serverSocket_.close();
			log_.add("# POP3-Server beendet.");
		} catch (IOException ex) {
			log_.add(ex);
		}
	}

	/**
	 * Server erzeugen und Server-Thread starten.
	 * @return POP3-Server-Thread oder null bei Fehler
	 */
	static public ServerManager createServer(MailStoreProvider mst, int port,
			boolean loopbackOnly, ConcurrentLinkedQueue log) {
		ServerManager serverManager;
		try {
			serverManager = new ServerManager(port, mst, log, loopbackOnly);
			serverManager.start();
		} catch (Exception ex) {
			log.add(ex);
			return null;
		}
		// Right after start(), isAlive() is false only if run() has already ended.
		if (serverManager.isAlive()) {
			return serverManager;
		} else {
			log.add("POP3-Server konnte nicht gestartet werden.");
			return null;
		}
	}

}
