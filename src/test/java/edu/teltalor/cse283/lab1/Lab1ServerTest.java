/*
 * Tests the UDP server by starting its main method on a daemon thread, sending datagrams on
 * loopback, and checking replies and captured console output; both tests share one running server
 * and one output buffer.
 */
package edu.teltalor.cse283.lab1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

public class Lab1ServerTest {
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void start() throws Exception {
		// Console output is redirected into the shared buffer, so later assertions can search
		// everything the server printed.
		System.setOut(new PrintStream(out, true));
		Thread server = new Thread(new FutureTask<>(() -> { Lab1Server.main(null); return null; }));
		server.setDaemon(true);
		server.start();
		// Polls for up to 100 times 50 ms, about five seconds, until the server reports it is
		// listening.
		for (int i = 0; i < 100 && !out.toString().contains("listening on"); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void answersEachDatagram() throws Exception {
		try (DatagramSocket client = new DatagramSocket()) {
			client.setSoTimeout(5000);
			// An empty payload and four bytes that read as the big-endian int 258 (0x0102) must
			// each get a four-byte reply.
			for (byte[] data : new byte[][] { {}, {0, 0, 1, 2} }) {
				client.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), Lab1Server.PORT));
				DatagramPacket reply = new DatagramPacket(new byte[8], 8);
				client.receive(reply);
				assertEquals(4, reply.getLength());
			}
		}
		String log = out.toString();
		assertTrue(log, log.contains("listening on: ") && log.contains("0 bytes; responded with: ")
				&& log.contains("4 bytes; int: 258"));
	}

	@Test(timeout = 5000)
	public void secondServerFindsPortBusy() throws Exception {
		// The first server already holds the port.
		Lab1Server.main(null);
		assertTrue(out.toString().contains("Could not open socket (is the server already running?)."));
	}
}
