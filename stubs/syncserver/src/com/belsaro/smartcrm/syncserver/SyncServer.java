// Stand-in for the app's sync server, which is not to be had: a small HTTP server on 127.0.0.1 that answers the
// app's sync protocol (login, data sync with CMD_TABGEN steps, push registration, segmented media upload,
// server time, resources) from its data folder (stubs/data: users.txt, server.properties, tables/, resources/)
// and keeps what it receives in its received folder. Plain Java, no libraries; run it on its own with
//   java stubs/syncserver/src/com/belsaro/smartcrm/syncserver/SyncServer.java [dataDir] [port] [receivedDir]
package com.belsaro.smartcrm.syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public class SyncServer {

	public static final String SEP = "|?|";
	private static final String BASE = "/smartcrmserver/";

	private final File dataDir;
	private final File receivedDir;
	private HttpServer http;
	private final AtomicInteger lastSession = new AtomicInteger();
	/** Session id of each CMD_SYNCDATA -> the user and the tabgen rows its CMD_TABGEN steps hand out. */
	private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

	/** A table in the app's line format: T=name, TF=fields, then an RO=opcode and a V=values line per row. */
	public static class Table {
		public final String name;
		public String fields = "";
		public final List<String[]> rows = new ArrayList<>();	// {opcode, values}

		Table(String name) {
			this.name = name;
		}

		void write(StringBuilder sb, int from, int to) {
			sb.append("T=").append(name).append('\n').append("TF=").append(fields).append('\n');
			for (int i = from; i < to; i++) {
				sb.append("RO=").append(rows.get(i)[0]).append('\n').append("V=").append(rows.get(i)[1]).append('\n');
			}
		}
	}

	private static class Session {
		final String user;
		final Table tabgen;

		Session(String user, Table tabgen) {
			this.user = user;
			this.tabgen = tabgen;
		}
	}

	public SyncServer(File dataDir, File receivedDir) {
		this.dataDir = dataDir;
		this.receivedDir = receivedDir;
	}

	/** Listens on 127.0.0.1 at the given port; 0 picks a free one. */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null) http.stop(0);
	}

	/** The address to type in the app's activation dialog. */
	public String getAddress() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public File getReceivedDir() {
		return receivedDir;
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		File received = new File(args.length > 2 ? args[2] : new File(data, "received").getPath());
		SyncServer s = new SyncServer(data, received);
		s.start(port);
		System.out.println("Server di sincronizzazione attivo. Indirizzo da scrivere nell'attivazione: " + s.getAddress());
		System.out.println("Dati: " + data.getAbsolutePath() + "  ricevuti: " + received.getAbsolutePath() + "  (Ctrl+C per fermare)");
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP
	// ---------------------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals(BASE + "syncserver") && ex.getRequestMethod().equals("POST")) {
				reply(ex, 200, command(body));
			} else if (path.equals(BASE + "syncservermediamps") && ex.getRequestMethod().equals("POST")) {
				reply(ex, media(ex.getRequestHeaders().getFirst("Content-Type"), body), new byte[0]);
			} else if (path.equals(BASE + "syncserverntp")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				new DataOutputStream(bos).writeUTF(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				log("NTP");
				reply(ex, 200, bos.toByteArray());
			} else if (path.startsWith(BASE + "resources/") && ex.getRequestMethod().equals("GET")) {
				File f = inside(new File(dataDir, "resources"), path.substring((BASE + "resources/").length()));
				log("GET resources/" + path.substring((BASE + "resources/").length()) + (f != null && f.isFile() ? "" : " (non trovato)"));
				if (f != null && f.isFile()) reply(ex, 200, Files.readAllBytes(f.toPath()));
				else reply(ex, 404, new byte[0]);
			} else {
				reply(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			log("Errore: " + e);
			reply(ex, 500, new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void log(String s) {
		System.out.println("[syncserver] " + s);
	}

	// ---------------------------------------------------------------------------------------------
	// Commands: writeUTF "<CMD>-<app version>-SYV:1", then the command's own fields
	// ---------------------------------------------------------------------------------------------

	private byte[] command(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		String[] head = in.readUTF().split("-");
		String cmd = head[0];
		String appVersion = head.length > 1 ? head[1] : "";
		String user = in.readUTF();
		String pwd = in.readUTF();
		boolean logged = isUser(user, pwd);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		switch (cmd) {
			case "CMD_LOGIN":
				in.readUTF();	// last logged user
				log("CMD_LOGIN " + user + (logged ? " accettato" : " rifiutato"));
				out.writeInt(logged ? 1 : 0);
				break;
			case "CMD_CM_REGISTER":
				String regId = in.readUTF();
				if (logged) append(new File(userDir(user), "cmregister.txt"), regId + "\n");
				log("CMD_CM_REGISTER " + user + " " + regId + (logged ? " registrato" : " rifiutato"));
				out.writeInt(logged ? 40 : 41);
				break;
			case "CMD_SYNCDATA":
				StringBuilder upload = new StringBuilder();
				try {
					while (true) upload.append(in.readUTF());
				} catch (EOFException end) {
				}
				syncData(out, user, logged, upload.toString(), appVersion);
				break;
			case "CMD_TABGEN":
				tabgenStep(out, user, logged, in.readInt(), in.readInt());
				break;
			default:
				throw new IOException("Comando sconosciuto " + cmd);
		}
		out.flush();
		return bos.toByteArray();
	}

	/** Answers login, load (of the upload) and unload (of the data sent) codes, a session id, then the gzip data. */
	private void syncData(DataOutputStream out, String user, boolean logged, String upload, String appVersion) throws IOException {
		if (!logged) {
			log("CMD_SYNCDATA " + user + " rifiutato");
			out.writeInt(0); out.writeInt(11); out.writeInt(21); out.writeInt(0);
			return;
		}
		List<Table> received;
		try {
			received = parseUpload(upload);
		} catch (Exception e) {
			log("CMD_SYNCDATA " + user + ": dati ricevuti non validi (" + e.getMessage() + ")");
			out.writeInt(1); out.writeInt(11); out.writeInt(20); out.writeInt(0);
			return;
		}
		StringBuilder sb = new StringBuilder();
		Table tabgen = null;
		int sentRows = 0;
		try {
			Properties p = settings();
			if ("1".equals(p.getProperty("deleteall", "0").trim())) sb.append("CMD=DELETE_ALL\n");
			File[] files = new File(dataDir, "tables").listFiles((d, n) -> n.endsWith(".txt"));
			Arrays.sort(files);
			for (File f : files) {
				for (Table t : parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))) {
					if (t.name.equalsIgnoreCase("tabgen")) {
						tabgen = t;
					} else {
						t.write(sb, 0, t.rows.size());
						sentRows += t.rows.size();
					}
				}
			}
			String appFile = p.getProperty("appfile", "").trim();
			if (newer(p.getProperty("appversion", "").trim(), appVersion) && appFile.length() > 0 && new File(new File(dataDir, "resources"), appFile).isFile()) {
				sb.append("CMD=UPDATE_APP=").append(getAddress()).append(BASE).append("resources/").append(appFile).append('\n');
			}
		} catch (Exception e) {
			log("CMD_SYNCDATA " + user + ": dati da inviare non leggibili (" + e + ")");
			out.writeInt(1); out.writeInt(10); out.writeInt(21); out.writeInt(0);
			return;
		}
		int recRows = 0;
		for (Table t : received) {
			if (t.rows.isEmpty()) continue;
			StringBuilder rs = new StringBuilder();
			t.write(rs, 0, t.rows.size());
			append(new File(userDir(user), t.name + ".txt"), rs.toString());
			recRows += t.rows.size();
		}
		int session = lastSession.incrementAndGet();
		sessions.put(session, new Session(user, tabgen != null ? tabgen : new Table("tabgen")));
		log("CMD_SYNCDATA " + user + ": ricevute " + recRows + " righe, inviate " + sentRows + " righe, sessione " + session);
		out.writeInt(1); out.writeInt(10); out.writeInt(20); out.writeInt(session);
		writeGzip(out, sb);
	}

	/** Hands out the session's tabgen rows tabgenrowsperstep at a time: 31 while more follow, 30 on the last. */
	private void tabgenStep(DataOutputStream out, String user, boolean logged, int sessionId, int step) throws IOException {
		Session s = sessions.get(sessionId);
		if (!logged || s == null || !s.user.equals(user) || step < 1) {
			log("CMD_TABGEN " + user + " sessione " + sessionId + " passo " + step + " rifiutato");
			out.writeInt(logged ? 1 : 0); out.writeInt(21);
			return;
		}
		int perStep = Math.max(1, Integer.parseInt(settings().getProperty("tabgenrowsperstep", "100").trim()));
		int from = Math.min((step - 1) * perStep, s.tabgen.rows.size());
		int to = Math.min(step * perStep, s.tabgen.rows.size());
		boolean last = to >= s.tabgen.rows.size();
		StringBuilder sb = new StringBuilder();
		s.tabgen.write(sb, from, to);
		if (last) sessions.remove(sessionId);
		log("CMD_TABGEN " + user + " sessione " + sessionId + " passo " + step + ": righe " + from + "-" + to + (last ? " (ultimo)" : ""));
		out.writeInt(1); out.writeInt(last ? 30 : 31);
		writeGzip(out, sb);
	}

	private static void writeGzip(DataOutputStream out, StringBuilder sb) throws IOException {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(gz);
		gos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		gos.close();
		out.writeInt(gz.size());
		out.write(gz.toByteArray());
	}

	/** True when version a (dotted numbers) is above b. */
	static boolean newer(String a, String b) {
		if (a.isEmpty()) return false;
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int xi = i < x.length ? num(x[i]) : 0, yi = i < y.length ? num(y[i]) : 0;
			if (xi != yi) return xi > yi;
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Media: one multipart POST per segment; the last segment joins them into the received file
	// ---------------------------------------------------------------------------------------------

	private int media(String contentType, byte[] body) throws IOException {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) return 400;
		byte[] delim = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> params = new ConcurrentHashMap<>();
		byte[] file = null;
		String fileName = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;	// past the boundary and its CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);	// minus the CRLF before the boundary
			String name = attr(head, "name");
			if (attr(head, "filename") != null) {
				fileName = new File(attr(head, "filename")).getName();
				file = content;
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		String user = params.getOrDefault("useParam", "");
		if (!isUser(user, params.getOrDefault("pwdParam", ""))) {
			log("Media " + fileName + ": utente " + user + " rifiutato");
			return 403;
		}
		if (file == null || fileName.isEmpty()) return 400;
		int tot = num(params.getOrDefault("filesegmenttot", "1"));
		int count = num(params.getOrDefault("filesegmentcount", "1"));
		File dir = new File(userDir(user), "media");
		dir.mkdirs();
		Files.write(new File(dir, fileName + ".part" + count).toPath(), file);
		log("Media " + fileName + " (questionario " + params.get("idqParam") + ", raccolta " + params.get("idgrParam") + ", domanda " + params.get("iddParam") + "): segmento " + count + " di " + tot);
		if (count == tot) {
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			for (int i = 1; i <= tot; i++) {
				File part = new File(dir, fileName + ".part" + i);
				if (!part.isFile()) return 400;
				whole.write(Files.readAllBytes(part.toPath()));
			}
			Files.write(new File(dir, fileName).toPath(), whole.toByteArray());
			for (int i = 1; i <= tot; i++) new File(dir, fileName + ".part" + i).delete();
			log("Media " + fileName + " ricevuto: " + whole.size() + " byte");
		}
		return 200;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------------
	// Data folder
	// ---------------------------------------------------------------------------------------------

	private Properties settings() throws IOException {
		Properties p = new Properties();
		File f = new File(dataDir, "server.properties");
		if (f.isFile()) {
			try (FileInputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	private boolean isUser(String user, String pwd) throws IOException {
		for (Table t : parse(new String(Files.readAllBytes(new File(dataDir, "users.txt").toPath()), StandardCharsets.UTF_8))) {
			List<String> f = split(t.fields);
			for (String[] r : t.rows) {
				List<String> v = split(r[1]);
				if (v.get(f.indexOf("user")).equals(user) && v.get(f.indexOf("password")).equals(pwd)) return true;
			}
		}
		return false;
	}

	private File userDir(String user) {
		File d = inside(receivedDir, user);
		if (d == null || user.isEmpty()) throw new IllegalArgumentException("Utente non valido: " + user);
		d.mkdirs();
		return d;
	}

	private static File inside(File root, String rel) {
		try {
			File f = new File(root, rel).getCanonicalFile();
			return f.getPath().startsWith(root.getCanonicalPath() + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static synchronized void append(File f, String s) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(f, true)) {
			fos.write(s.getBytes(StandardCharsets.UTF_8));
		}
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<>();
		int start = 0, i;
		while ((i = s.indexOf(SEP, start)) >= 0) {
			l.add(s.substring(start, i));
			start = i + SEP.length();
		}
		l.add(s.substring(start));
		return l;
	}

	/** Reads tables in the app's line format; lines starting with # and other lines are skipped. */
	public static List<Table> parse(String text) {
		List<Table> tables = new ArrayList<>();
		Table t = null;
		String op = "1";
		for (String line : text.split("\r?\n")) {
			if (line.startsWith("T=")) {
				t = new Table(line.substring(2));
				tables.add(t);
			} else if (t != null && line.startsWith("TF=")) {
				t.fields = line.substring(3);
			} else if (t != null && line.startsWith("RO=")) {
				op = line.substring(3);
			} else if (t != null && line.startsWith("V=")) {
				t.rows.add(new String[] { op, line.substring(2) });
			}
		}
		return tables;
	}

	/** The app's upload: VERSION=1, then per table TH=name|?|count, T=, TF=, TFT=, TKF=, TKT= and RO=/V=/VK= per row. */
	static List<Table> parseUpload(String text) throws IOException {
		if (text.isEmpty()) return new ArrayList<>();
		if (!text.startsWith("VERSION=1\n")) throw new IOException("manca VERSION=1");
		List<Table> tables = parse(text);
		for (String line : text.split("\n")) {
			if (line.startsWith("TH=")) {
				List<String> th = split(line.substring(3));
				Table t = tables.stream().filter(x -> x.name.equals(th.get(0))).findFirst().orElse(null);
				if (t == null || t.rows.size() != num(th.get(1)) || (!t.rows.isEmpty() && split(t.fields).size() != split(t.rows.get(0)[1]).size())) {
					throw new IOException("tabella " + th.get(0) + " incompleta");
				}
			}
		}
		return tables;
	}
}
