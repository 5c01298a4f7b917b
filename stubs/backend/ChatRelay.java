/*
 * Stand-in for the album backend's chat server (which can't be had): a UDP relay on 127.0.0.1
 * speaking the packets of msg/thread/SendDataThread and ReceiveDataThread. It remembers each
 * user's address from its login (6) or heartbeat (1) and answers a login with {type 3, stype 6}.
 * A chat (2) from uid to fuid is stored, acknowledged to the sender with {type 3, stype 2, md5}
 * and forwarded to fuid as a type 2 packet, again (until a receipt names its md5: type 4, stype 2, whatever its uid) only
 * at fuid's next login or first heartbeat from a new address, not while a receipt may be on its way.
 * Notices the HTTP side records (comments, likes, follows, group invitations and
 * applications: kind "notice") go out as one type 5 batch per heartbeat until the receipt (type 4, stype 5, lasttime) comes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRelay extends Thread {

	private final Store store;
	private final DatagramSocket socket;
	private final Map<Integer, SocketAddress> online = new HashMap<Integer, SocketAddress>();

	private ChatRelay(Store store, DatagramSocket socket) {
		super("backend-chat");
		setDaemon(true);
		this.store = store;
		this.socket = socket;
	}

	static ChatRelay start(Store store, int port) {
		try {
			DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
			ChatRelay relay = new ChatRelay(store, s);
			relay.start();
			return relay;
		} catch (Exception e) {
			System.err.println("backend: chat port " + port + ": " + e);
			return null;
		}
	}

	void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				JsonObject m = JsonParser.parseString(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
				synchronized (store) {
					handle(m, in.getSocketAddress());
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					System.err.println("backend chat: " + e);
				}
			}
		}
	}

	private void handle(JsonObject m, SocketAddress from) throws Exception {
		int type = Store.num(m, "type");
		int uid = Store.num(m, "uid");
		String md5 = Store.str(m, "md5");
		if (type == 1 || type == 6) {
			boolean back = !from.equals(online.put(uid, from)) || type == 6;
			if (type == 6) {
				send(from, ack(6, md5));
			}
			deliver(uid, back ? store.find("chat", "fuid", uid, "delivered", 0) : new ArrayList<JsonObject>());
		} else if (type == 2) {
			JsonObject chat = m.deepCopy();
			chat.remove("id");
			chat.addProperty("delivered", 0);
			store.add("chat", chat);
			send(from, ack(2, md5));
			deliver(Store.num(m, "fuid"), Collections.singletonList(chat));
		} else if (type == 4) {
			if (Store.num(m, "stype") == 2) {
				for (JsonObject c : store.find("chat", "md5", md5)) {
					c.addProperty("delivered", 1);
				}
			} else {
				int last = Store.num(m, "lasttime");
				for (JsonObject n : store.find("notice", "touid", uid)) {
					if (Store.num(n, "id") <= last) {
						n.addProperty("delivered", 1);
					}
				}
			}
		}
	}

	private static JsonObject ack(int stype, String md5) {
		JsonObject a = new JsonObject();
		a.addProperty("type", 3);
		a.addProperty("stype", stype);
		a.addProperty("md5", md5);
		return a;
	}

	/** Sends a user, if its address is known, the given chats and the notices still undelivered to it. */
	private void deliver(int uid, List<JsonObject> chats) throws Exception {
		SocketAddress to = online.get(uid);
		if (to == null) {
			return;
		}
		for (JsonObject c : chats) {
			send(to, c);
		}
		JsonArray datas = new JsonArray();
		int last = 0;
		for (JsonObject n : store.find("notice", "touid", uid, "delivered", 0)) {
			datas.add(n);
			last = Math.max(last, Store.num(n, "id"));
		}
		if (datas.size() > 0) {
			JsonObject b = new JsonObject();
			b.addProperty("type", 5);
			b.addProperty("code", 1);
			b.addProperty("md5", Api.md5("5-" + uid + "-" + last));
			b.addProperty("lasttime", last);
			b.addProperty("userimgpath", Api.USERIMG);
			b.add("datas", datas);
			send(to, b);
		}
	}

	private void send(SocketAddress to, JsonObject m) throws Exception {
		byte[] b = m.toString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length, to));
	}
}
