// Stand-in for the app's backend (SES/MainServer) and the bank gateway (Gateway/MobilePayment):
// one plain JDK HTTP program on 127.0.0.1, serving the encrypted action envelope, the cupMobile XML
// gateway and the downloads (images, card packages, the update APK). State is kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	static final String SERVER_PATH = "/SES/MainServer";
	static final String GATEWAY_PATH = "/Gateway/MobilePayment";
	static final String ALIPAY_NOTIFY_PATH = "/SES/AlipayNotify";

	private static HttpServer server, gateway;
	private static ExecutorService pool;
	private static KeyPair rsa;
	private static final Map<String, byte[]> sessions = new HashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	static String base, gatewayBase;
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("impp.stub.port", "18080"));
		int gatewayPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("impp.stub.gatewayPort", "18081"));
		start(port, gatewayPort);
		System.out.println("[stub-server] backend  -Dimpp.server.url=" + serverUrl());
		System.out.println("[stub-server] gateway  -Dimpp.gateway.url=" + gatewayUrl());
	}

	/** Starts both listeners on 127.0.0.1 (0 picks a free port) with fresh state from the data folder. */
	public static synchronized void start(int port, int gatewayPort) throws Exception {
		stop();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		rsa = generator.generateKeyPair();
		sessions.clear();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", gatewayPort), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		gatewayBase = "http://127.0.0.1:" + gateway.getAddress().getPort();
		File data = new File(System.getProperty("impp.stub.data", "stubs/server/data"));
		Backend.load(new JSONObject(read(new File(data, "catalog.json"))), new JSONObject(read(new File(data, "business.json"))));
		Gateway.load(Backend.business.getJSONObject("accounts"));
		buildFiles();
		server.createContext(SERVER_PATH, StubServer::serve);
		server.createContext("/files/", StubServer::download);
		server.createContext(ALIPAY_NOTIFY_PATH, StubServer::alipayNotify);
		gateway.createContext(GATEWAY_PATH, Gateway::serve);
		server.setExecutor(pool);
		gateway.setExecutor(pool);
		server.start();
		gateway.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			gateway.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	public static String serverUrl() {
		return base + SERVER_PATH;
	}

	public static String gatewayUrl() {
		return gatewayBase + GATEWAY_PATH;
	}

	/** Test hook: the bank gateway pays purchases and loads only after a test's own call sets true. */
	public static void setPaymentsPay(boolean pay) {
		Gateway.pay = pay;
	}

	/** Test hook: the client version that CLIENT_UPDATE_CHECK offers (the data file's until start). */
	public static void setClientVersion(String version) throws Exception {
		synchronized (Backend.class) {
			Backend.business.getJSONObject("client").put("VERSION", version);
		}
	}

	/** Test hook: the last SMS code issued for a phone (also printed to the log). */
	public static String identifyCode(String phone) {
		synchronized (Backend.class) {
			return Backend.codes.get(phone);
		}
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	// ---- main server: envelope, handshake, DES session layer ----

	private static void serve(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String sid = ex.getRequestHeaders().getFirst("SESSIONID");
		String reply;
		try {
			if (body.startsWith("[")) {
				reply = handshake(ex, new JSONArray(body).getJSONObject(0), sid).toString();
			} else {
				byte[] key;
				synchronized (sessions) {
					key = sid == null ? null : sessions.get(sid);
				}
				String plain;
				try {
					plain = new String(des(Cipher.DECRYPT_MODE, key, hexToBytes(body)), StandardCharsets.UTF_8);
				} catch (Exception e) {
					send(ex, null, envelope("", "", "001801", "会话已失效", new JSONObject()));
					return;
				}
				JSONObject req = new JSONArray(plain).getJSONObject(0);
				String text = Backend.handle(req, sid).toString();
				ex.getResponseHeaders().add("CODE", "0");
				reply = bytesToHex(des(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = "[{\"ACTION_NAME\":\"\",\"ACTION_MODULE\":\"\",\"ACTION_RETURN_CODE\":\"999999\",\"ACTION_INFO\":{}}]";
		}
		send(ex, null, reply);
	}

	/** The Alipay stand-in's notice of a payment, posted to the notify_url of the pay info. */
	private static void alipayNotify(HttpExchange ex) throws IOException {
		String notice = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			send(ex, null, Backend.alipayPaid(notice) ? "success" : "fail");
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static JSONArray handshake(HttpExchange ex, JSONObject req, String sid) throws Exception {
		String action = req.getString("ACTION_NAME");
		if (action.equals("GET_RSA_KEY")) {
			byte[] id = new byte[8];
			random.nextBytes(id);
			String newId = bytesToHex(id);
			synchronized (sessions) {
				sessions.put(newId, null);
			}
			ex.getResponseHeaders().add("SESSIONID", newId);
			RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
			JSONObject info = new JSONObject().put("MODULUS", pub.getModulus().toString()).put("PUBLIC", pub.getPublicExponent().toString());
			return envelope(action, "SES", "0", "", info);
		}
		synchronized (sessions) {
			if (action.equals("UPLOAD_SESSION_KEY") && sid != null && sessions.containsKey(sid)) {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
				byte[] hexKey = cipher.doFinal(hexToBytes(req.getJSONObject("ACTION_INFO").getString("SESSION_KEY")));
				sessions.put(sid, hexToBytes(new String(hexKey, StandardCharsets.US_ASCII)));
				return envelope(action, "SES", "0", "", new JSONObject());
			}
		}
		return envelope(action, req.optString("ACTION_MODULE"), "001801", "会话已失效", new JSONObject());
	}

	static JSONArray envelope(String action, String module, String code, String msg, JSONObject info) throws Exception {
		return new JSONArray().put(new JSONObject().put("ACTION_NAME", action).put("ACTION_MODULE", module)
				.put("ACTION_RETURN_CODE", code).put("ACTION_RETURN_MESSAGE", msg).put("ACTION_INFO", info));
	}

	static void send(HttpExchange ex, String type, Object reply) throws IOException {
		byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type != null ? type : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	static String bytesToHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X", x));
		return s.toString();
	}

	static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	// ---- downloads: generated images, card packages, the update APK ----

	static String image(String name) {
		return base + "/files/img/" + name + ".png";
	}

	private static void download(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] bytes = path.startsWith("img/") ? png(path) : files.get(path);
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
	}

	/** A card package as CardStorageManager unpacks it: app.des (CardInfo JSON with FILES), app/..., app.pfx. */
	private static void buildFiles() throws Exception {
		files.clear();
		for (JSONObject app : Backend.apps) {
			JSONObject pack = app.optJSONObject("PACKAGE");
			if (pack == null)
				pack = new JSONObject().put("face.png", "image");
			JSONObject des = Backend.cardInfo(app, null, "");
			des.put("FILES", new JSONArray(pack.keySet()));
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			entry(out, signed, "app.des", des.toString().getBytes(StandardCharsets.UTF_8));
			for (String name : pack.keySet()) {
				Object v = pack.get(name);
				entry(out, signed, "app/" + name, v instanceof JSONObject ? v.toString().getBytes(StandardCharsets.UTF_8) : png(app.getString("APP_ID") + name));
			}
			// Only the maker's key can sign a package; the stand-in ships the plain digest, which the app's check refuses.
			entry(out, null, "app.pfx", java.security.MessageDigest.getInstance("SHA-1").digest(signed.toByteArray()));
			out.close();
			files.put("cards/" + app.getString("APP_ID") + ".zip", zip.toByteArray());
		}
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(apk);
		entry(out, null, "README", ("Stand-in update " + Backend.business.getJSONObject("client").getString("VERSION")).getBytes(StandardCharsets.UTF_8));
		out.close();
		files.put("impp.apk", apk.toByteArray());
	}

	private static void entry(ZipOutputStream out, ByteArrayOutputStream signed, String name, byte[] bytes) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(bytes);
		out.closeEntry();
		if (signed != null)
			signed.write(bytes);
	}

	/** A 48x48 PNG of one solid colour picked from the name, so different images look different. */
	static byte[] png(String name) throws IOException {
		int rgb = (name.hashCode() * 0x9E3779B1) >>> 8, size = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < size; y++) {
			z.write(0);
			for (int x = 0; x < size; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
