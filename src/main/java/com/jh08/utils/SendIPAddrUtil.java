/*
 * Builds the byte sequence once in the constructor, then a background thread started by start()
 * sends it in rounds until stop() clears the running flag. get_instance keeps a single sender:
 * asking for a new one stops the old thread first. Each datagram carries one zero byte, so only
 * its destination address and port carry information.
 */
package com.jh08.utils;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * Hands the Wi-Fi name and password to a camera that is not yet on the network. A camera in
 * listening mode can't read the traffic, but it sees the multicast destination addresses, so the
 * data rides in them: every datagram goes to 239.i.a.b, where i is the 1-based index of a byte
 * pair and a, b are the pair's bytes. Pair 0 (239.0.len.type) opens each round.
 * The data is [type][ssid length][ssid][password length][password][sum of the previous bytes].
 * Rounds repeat until stop().
 */
public class SendIPAddrUtil {

	private static final int PORT = 7681;
	private static SendIPAddrUtil _unique_instance = null;

	private final byte[] data;
	private final int type;
	private final int interval;
	private final int copies;
	/**
	 * Read by the sending thread on every step and written under the instance lock by start and
	 * stop; volatile makes a change visible to that thread without locking.
	 */
	private volatile boolean running = false;
	private Thread sendThread;

	/**
	 * @param interval milliseconds between two datagrams
	 * @param copies   how often each datagram is sent in a round
	 * @param type     the camera's security code for the network (100 + enctype)
	 */
	private SendIPAddrUtil(String ssid, String password, int interval, int copies, int type) {
		this.interval = interval;
		// At least one copy is always sent, so a zero or negative count still transmits.
		this.copies = copies < 1 ? 1 : copies;
		this.type = type;
		this.data = pack(ssid, password, type);
	}

	/**
	 * Every call builds a fresh sender with the new settings and stops the previous one; the
	 * caller must still call start().
	 */
	public static synchronized SendIPAddrUtil get_instance(String ssid, String password,
			int interval, int copies, int type) {
		if (_unique_instance != null) {
			_unique_instance.stop();
		}
		_unique_instance = new SendIPAddrUtil(ssid, password, interval, copies, type);
		return _unique_instance;
	}

	private static byte[] pack(String ssid, String password, int type) {
		byte[] s, p;
		try {
			// A null name or password becomes empty, giving a length byte of 0.
			s = (ssid == null ? "" : ssid).getBytes("UTF-8");
			p = (password == null ? "" : password).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = new byte[0];
			p = new byte[0];
		}
		// Four extra bytes hold the type, the two lengths and the checksum.
		byte[] out = new byte[s.length + p.length + 4];
		int i = 0;
		out[i++] = (byte) type;
		// Each length is stored in one byte, so only its low 8 bits are kept.
		out[i++] = (byte) s.length;
		System.arraycopy(s, 0, out, i, s.length);
		i += s.length;
		out[i++] = (byte) p.length;
		System.arraycopy(p, 0, out, i, p.length);
		i += p.length;
		// The checksum is the unsigned sum of all earlier bytes, keeping its low 8 bits. Example:
		// type 103, ssid "ab" and password "xyz" sum to 103+2+97+98+3+120+121+122 = 666, stored as
		// 154, for nine bytes in all.
		int sum = 0;
		for (int k = 0; k < i; k++) {
			sum += out[k] & 0xff;
		}
		out[i] = (byte) sum;
		return out;
	}

	public synchronized void start() {
		// A second start while running does nothing, so only one thread sends.
		if (running) {
			return;
		}
		running = true;
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoop();
			}
		}, "SendIPAddr");
		sendThread.start();
	}

	public synchronized void stop() {
		running = false;
		if (sendThread != null) {
			// Interrupting wakes the thread from its sleep at once; the exception this raises ends
			// sendLoop, and since running is already false nothing is printed.
			sendThread.interrupt();
			sendThread = null;
		}
	}

	private void sendLoop() {
		MulticastSocket socket = null;
		try {
			socket = new MulticastSocket();
			// A time-to-live of 1 keeps the datagrams on the local network segment.
			socket.setTimeToLive(1);
			// The setting camera.lan.interface names the network the rounds go out on (tests: "lo").
			String lan = System.getProperty("camera.lan.interface");
			if (lan != null) {
				socket.setNetworkInterface(NetworkInterface.getByName(lan));
			}
			byte[] body = new byte[] { 0 };
			// Rounding up covers an odd length: the nine-byte example gives five pairs, the last
			// one padded with 0.
			int pairs = (data.length + 1) / 2;
			while (running) {
				send(socket, body, 0, data.length, type);
				// running is checked inside the round as well, so stop() can end a round part way.
				for (int i = 0; i < pairs && running; i++) {
					int a = data[i * 2] & 0xff;
					int b = i * 2 + 1 < data.length ? data[i * 2 + 1] & 0xff : 0;
					send(socket, body, i + 1, a, b);
				}
			}
		} catch (Exception e) {
			// An exception after stop() is the expected way the loop ends, so only errors raised
			// while still running are printed.
			if (running) {
				e.printStackTrace();
			}
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private void send(MulticastSocket socket, byte[] body, int index, int a, int b) throws Exception {
		InetAddress address = InetAddress.getByAddress(new byte[] { (byte) 239, (byte) index,
				(byte) a, (byte) b });
		DatagramPacket packet = new DatagramPacket(body, body.length, address, PORT);
		// Each copy is followed by a pause of interval milliseconds, so a round of n pairs takes
		// about (n+1) × copies × interval.
		for (int c = 0; c < copies && running; c++) {
			socket.send(packet);
			Thread.sleep(interval);
		}
	}
}
