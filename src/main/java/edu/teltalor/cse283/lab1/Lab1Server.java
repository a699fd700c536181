/*
 * A UDP server that loops forever on a fixed port, receiving each datagram, logging its sender,
 * byte count and leading int if present, then replying to that sender with one random 4-byte int.
 */
package edu.teltalor.cse283.lab1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;

public class Lab1Server {
	/**
	 * Datagrams longer than this are truncated by receive, so at most 256 bytes are counted.
	 */
	public static final int BUFFER_SIZE = 256;
	public static final int PORT = 4242; //Server port.
	public static void main(String[] args) throws IOException {
		DatagramSocket serverSocket = null;
		Random r = new Random();
		
		try {
			serverSocket = new DatagramSocket(PORT);
			System.out.println("Lab1Server listening on: " + serverSocket.getLocalSocketAddress());
			System.out.println("Lab1Server listening on: " + InetAddress.getLocalHost().getHostAddress() + ":" + serverSocket.getLocalPort());
			while(true) {
				// A fresh buffer per datagram keeps each receive at the full 256-byte capacity.
				byte[] inBuffer = new byte [BUFFER_SIZE];
				DatagramPacket packet = new DatagramPacket(inBuffer, inBuffer.length);
				serverSocket.receive(packet);
				// Only read the bytes actually received, not the whole buffer
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
				System.out.print(packet.getSocketAddress() 
						+ " says \"Hello, network world!\"; sent: " + in.available() + " bytes");
				// Only the first four bytes are read, as a big-endian int; a 3-byte datagram logs
				// no int.
				if(in.available() >= Integer.BYTES) {
					System.out.print("; int: " + in.readInt() );
				}
				ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(outByteStream);
				int response = r.nextInt();
				out.writeInt(response);
				out.flush();
				// The reply's destination is taken from the received packet before the variable is
				// reused.
				packet = new DatagramPacket(outByteStream.toByteArray(), outByteStream.size(), packet.getSocketAddress());
				serverSocket.send(packet);
				System.out.println("; responded with: " + response);
			}
		} catch (SocketException e) {
			System.out.println("Could not open socket (is the server already running?).");
		} finally {
			// The loop never ends normally, so this runs only after an exception.
			if (serverSocket != null) {
				serverSocket.close();
			}
		}
	}

}
