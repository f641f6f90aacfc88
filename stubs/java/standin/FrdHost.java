package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FRD host, a Windows program that is not to be had. It listens on 127.0.0.1,
 * waits for "authuser", then sends the picture it is given as the host does: a RESOLUTION packet
 * with the picture's size, then an UPDATEDATA packet with the JPEG at (0, 0). Like the host's,
 * its connections stay open until it is closed.
 * Start: java -cp target/classes standin.FrdHost picture.jpg width height [port, 5555 by default]
 */
public class FrdHost implements Runnable {

	/** The 63 bytes that start every packet. */
	static final byte[] HEADER = { 0x00, 0x01, 0x00, 0x00, 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0c, 0x02, 0x00, 0x00, 0x00, 0x40 };
	static final String HEADER_TEXT = "PacketLib, Version=1.0.0.0, Culture=neutr";

	private final ServerSocket serverSocket;
	private final byte[] jpeg;
	private final int width, height;
	/** Held so that the connections stay open. */
	private final List<Socket> clients = new ArrayList<Socket>();

	public FrdHost(int port, byte[] jpeg, int width, int height) throws IOException {
		this.jpeg = jpeg;
		this.width = width;
		this.height = height;
		serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "FrdHost");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try {
			while (true) {
				Socket client = serverSocket.accept();
				clients.add(client);
				byte[] auth = new byte[8];
				new DataInputStream(client.getInputStream()).readFully(auth);
				if (!new String(auth, "US-ASCII").equals("authuser"))
					continue;
				OutputStream out = client.getOutputStream();
				out.write(resolutionPacket(width, height));
				out.write(updatePacket(0, 0, width, height, jpeg));
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("FrdHost: " + e);
		}
	}

	/** Stops listening and closes the connections, as the host does when it quits. */
	public void close() throws IOException {
		serverSocket.close();
		for (Socket client : clients)
			client.close();
	}

	/** A packet of the given length and type: the header, type at byte 145, 0x0B last. */
	static byte[] packet(int type, int length) throws IOException {
		byte[] packet = new byte[length];
		System.arraycopy(HEADER, 0, packet, 0, HEADER.length);
		byte[] text = HEADER_TEXT.getBytes("US-ASCII");
		System.arraycopy(text, 0, packet, HEADER.length, text.length);
		packet[145] = (byte) type;
		packet[length - 1] = 0x0B;
		return packet;
	}

	static void putShort(byte[] packet, int at, int value) {
		packet[at] = (byte) value;
		packet[at + 1] = (byte) (value >> 8);
	}

	public static byte[] resolutionPacket(int width, int height) throws IOException {
		byte[] packet = packet(0, 166);
		putShort(packet, 161, width);
		putShort(packet, 163, height);
		return packet;
	}

	public static byte[] updatePacket(int x, int y, int width, int height, byte[] jpeg) throws IOException {
		byte[] packet = packet(2, 424 + jpeg.length);
		putShort(packet, 208, x);
		putShort(packet, 210, y);
		putShort(packet, 212, width);
		putShort(packet, 214, height);
		System.arraycopy(jpeg, 0, packet, 423, jpeg.length);
		return packet;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		byte[] jpeg = Files.readAllBytes(Paths.get(args[0]));
		new FrdHost(args.length > 3 ? Integer.parseInt(args[3]) : 5555, jpeg, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		System.out.println("FrdHost: listening, serving " + args[0]);
		// The accept thread is a daemon: this keeps the program alive.
		Thread.currentThread().join();
	}
}
