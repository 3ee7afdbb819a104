/*
 * A stand-in for the KVM appliance: the network box that the viewer logs in to, which shows a
 * server's screen and passes keyboard and mouse to it (a server that commands other machines, so it
 * is not rebuilt here). It is a plain program for tests and hand runs on 127.0.0.1 that speaks the
 * part of the appliance's protocols the viewer's jobs need:
 *  - APCP set-up on every connection: clear text, or with --tls TLS after the set-up with a
 *    self-signed certificate made by keytool at start; a client asking for certificate login gets
 *    TLS with its client certificate asked for. The primary (type 3) and video (type 4)
 *    connections, both on the one port, are told apart by the type byte;
 *  - AVSP login: accepts the one user and password it was started with (or, for a certificate
 *    login, a client certificate shown in the handshake) and refuses others with status 1; video
 *    channel authentication answered with 0x84; APCP keep-alives on the video stream (10 s);
 *  - video of a test pattern (colour bars over a grey ramp) in DVC15 or RLE raw 24-bit, on the
 *    video connection or on the primary one (the login flags say which), sent when the viewer
 *    enables video and again in full on each screen refresh; input and display resolution,
 *    video set-up and colour mode answers;
 *  - a second login while a session runs asks the first viewer (sharing request) and gets a full,
 *    view-only or refused session from its answer; the server list and power state, power
 *    commands, chat to every session, the user list, the appliance options (smart card,
 *    resolutions), the next-boot device list and choice, the session id and the functional
 *    inventory (APCP spec 260), temporary credentials (its own user and password);
 *  - the host keyboard's lock LEDs: a Caps, Num or Scroll Lock press toggles its LED, and the
 *    LED state goes to every session after each toggle and on request.
 * Every request it receives is printed as one line on standard output (waitForLine finds them).
 *
 * Start: java -cp CLASSPATH appliance.ApplianceStandIn PORT USER PASSWORD [--tls] [--video=dvc15|rle]
 *        [--video-on-primary] [--size=WxH]
 */
package appliance;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ApplianceStandIn {

    static final int MAX_DATA = 30000;

    final int requestedPort;
    final String user;
    final String password;
    boolean tls;
    String video = "dvc15";
    boolean videoOnPrimary;
    int width = 1024;
    int height = 768;
    int keepAliveMs = 10000;
    int powerState = 1;
    String serverId = "server-1";
    String serverName = "Test Server";

    ServerSocket serverSocket;
    SSLContext sslContext;
    X509Certificate certificate;
    // video adjustments by request type (brightness 0x030C, contrast 0x030D, ...), read back by 0x0300
    final int[] videoSetup = new int[0x10];
    volatile boolean running;
    final List<String> lines = new ArrayList<>();
    final List<Socket> sockets = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    final Random random = new Random();
    int frameCount;

    public ApplianceStandIn(int port, String user, String password) {
        this.requestedPort = port;
        this.user = user;
        this.password = password;
    }

    public void setTls(boolean tls) { this.tls = tls; }

    /** "dvc15" or "rle". */
    public void setVideo(String video) { this.video = video; }

    /** True: the login flags put video on the primary connection. */
    public void setVideoOnPrimary(boolean onPrimary) { this.videoOnPrimary = onPrimary; }

    public void setSize(int width, int height) { this.width = width; this.height = height; }

    /** How often an APCP keep-alive goes out on the video stream (default 10 s). */
    public void setKeepAliveInterval(int ms) { this.keepAliveMs = ms; }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ApplianceStandIn PORT USER PASSWORD [--tls] [--video=dvc15|rle] [--video-on-primary] [--size=WxH]");
            System.exit(2);
        }
        ApplianceStandIn a = new ApplianceStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            String o = args[i];
            if (o.equals("--tls")) a.setTls(true);
            else if (o.startsWith("--video=")) a.setVideo(o.substring(8));
            else if (o.equals("--video-on-primary")) a.setVideoOnPrimary(true);
            else if (o.startsWith("--size=")) {
                String[] wh = o.substring(7).split("x");
                a.setSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
            } else {
                System.err.println("unknown option " + o);
                System.exit(2);
            }
        }
        int port = a.start();
        System.out.println("LISTENING port=" + port);
        Thread.currentThread().join();
    }

    public int start() throws IOException {
        if (tls) sslContext();
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        Thread t = new Thread(this::acceptLoop, "appliance-accept");
        t.setDaemon(true);
        t.start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try { s.close(); } catch (IOException e) { /* closing anyway */ }
            }
            sockets.clear();
        }
    }

    /** The first received-request line matching regex (searched with find), or null on time-out. */
    public String waitForLine(String regex, long timeoutMs) {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            int checked = 0;
            while (true) {
                for (; checked < lines.size(); checked++) {
                    if (p.matcher(lines.get(checked)).find()) return lines.get(checked);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                try { lines.wait(left); } catch (InterruptedException e) { return null; }
            }
        }
    }

    /** The logged lines that start with prefix, from index from on. */
    public List<String> lines(String prefix, int from) {
        List<String> result = new ArrayList<>();
        synchronized (lines) {
            for (int i = from; i < lines.size(); i++)
                if (lines.get(i).startsWith(prefix)) result.add(lines.get(i));
        }
        return result;
    }

    public int lineCount() {
        synchronized (lines) {
            return lines.size();
        }
    }

    void log(String line) {
        System.out.println(line);
        synchronized (lines) {
            lines.add(line);
            lines.notifyAll();
        }
    }

    // ------------------------------------------------------------------ connections

    void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                synchronized (sockets) { sockets.add(s); }
                Thread t = new Thread(() -> serve(s), "appliance-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket s) {
        Session session = null;
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // APCP session request: "APCP", int length, short type, short spec, byte protocol type, ...
            byte[] hdr = new byte[8];
            in.readFully(hdr);
            if (!new String(hdr, 0, 4, StandardCharsets.US_ASCII).equals("APCP")) {
                log("BAD_CONNECTION header");
                s.close();
                return;
            }
            byte[] rest = new byte[getInt(hdr, 4) - 8];
            in.readFully(rest);
            int protocolType = rest[4] & 0xFF;
            int clientCaps = getInt(rest, 8);
            // 8: SSL with a client certificate (certificate login), 4: SSL, 1: clear text
            int caps = (clientCaps & 8) != 0 ? 8 : (tls && (clientCaps & 4) != 0) ? 4 : 1;
            log("APCP_SESSION_REQUEST type=" + protocolType + " caps=" + clientCaps + " chosen=" + caps);
            sendApcp(out, 0x8100, sessionSetup(caps));
            Socket conn = s;
            X509Certificate clientCert = null;
            if (caps != 1) {
                SSLSocket ssl = (SSLSocket) sslContext().getSocketFactory().createSocket(s, null, s.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.setWantClientAuth(caps == 8);
                ssl.startHandshake();
                try {
                    clientCert = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
                } catch (SSLPeerUnverifiedException e) {
                    // no client certificate
                }
                log("TLS_HANDSHAKE protocol=" + ssl.getSession().getProtocol()
                        + (clientCert != null ? " client=" + clientCert.getSubjectX500Principal().getName() : ""));
                synchronized (sockets) { sockets.add(ssl); }
                conn = ssl;
                in = new DataInputStream(ssl.getInputStream());
                out = ssl.getOutputStream();
            }
            if (protocolType == 3) {
                session = new Session(conn, out);
                session.clientCert = clientCert;
                session.secure = caps != 1;
                primaryLoop(session, in);
            } else if (protocolType == 4) {
                videoConnection(conn, in, out);
            } else {
                log("APCP_UNKNOWN_PROTOCOL type=" + protocolType);
                conn.close();
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            if (session != null) endSession(session);
            try { s.close(); } catch (IOException e) { /* closing anyway */ }
        }
    }

    /** The 0x8100 session set-up after the APCP header. */
    byte[] sessionSetup(int capabilities) {
        byte[] b = new byte[43];
        setShort(b, 0, 0x0104);  // APCP spec 260: session id and inventory requests after login
        b[2] = 2;
        b[3] = 41;
        setInt(b, 4, capabilities);
        setShort(b, 8, 0);
        byte[] oem = "Appliance stand-in".getBytes(StandardCharsets.US_ASCII);
        b[10] = (byte) oem.length;
        put(b, 11, oem);
        return b;
    }

    /** One client packet: [header(8), payload]; APCP/ASCP framing carries an int length, AVSP a short. */
    static byte[][] readPacket(DataInputStream in) throws IOException {
        byte[] hdr = new byte[8];
        in.readFully(hdr);
        String tag = new String(hdr, 0, 4, StandardCharsets.US_ASCII);
        if (tag.equals("APCP") || tag.equals("ASCP")) {
            int total = getInt(hdr, 4);
            // the type follows the length: read it into a 10-byte header
            byte[] h2 = new byte[10];
            System.arraycopy(hdr, 0, h2, 0, 8);
            in.readFully(h2, 8, 2);
            byte[] payload = new byte[Math.max(0, total - 10)];
            in.readFully(payload);
            return new byte[][] {h2, payload};
        }
        int total = getShort(hdr, 6);
        byte[] payload = new byte[Math.max(0, total - 8)];
        in.readFully(payload);
        return new byte[][] {hdr, payload};
    }

    // ------------------------------------------------------------------ primary connection

    class Session {
        final Socket socket;
        final OutputStream primaryOut;
        volatile OutputStream videoOut;
        X509Certificate clientCert;
        boolean secure;
        String userName;
        int applianceRandom = random.nextInt() & 0x7FFFFFFF;
        int clientId;
        volatile boolean videoEnabled;
        // the display area the client asked for (SetDisplayArea); 0 shows the host's own size
        volatile int areaWidth, areaHeight;
        // the answer (0 time-out, 1 refused, 2 full, 3 view only) of this session's user to a
        // sharing request, by request id
        final java.util.Map<Integer, Integer> shareAnswers = new java.util.HashMap<>();
        Thread keepAlive;

        Session(Socket socket, OutputStream out) {
            this.socket = socket;
            this.primaryOut = out;
        }

        OutputStream videoStream() {
            return videoOut != null ? videoOut : (videoOnPrimary ? primaryOut : null);
        }
    }

    void primaryLoop(Session s, DataInputStream in) throws IOException {
        while (true) {
            byte[][] p;
            try {
                p = readPacket(in);
            } catch (EOFException e) {
                log("PRIMARY_CLOSED user=" + s.userName);
                return;
            }
            byte[] h = p[0];
            byte[] d = p[1];
            String tag = new String(h, 0, 4, StandardCharsets.US_ASCII);
            if (tag.equals("APCP") && getShort(h, 8) == 0x0201) {
                log("INVENTORY_REQUEST client=" + new String(d, 10, getInt(d, 6), StandardCharsets.UTF_8));
                sendApcp(s.primaryOut, 0x8201, inventoryReply());
                continue;
            }
            if (tag.equals("APCP") && getShort(h, 8) == 0x0102) {
                log("SESSION_ID_REQUEST");
                byte[] b = new byte[10];
                setInt(b, 2, s.clientId);
                sendApcp(s.primaryOut, 0x8102, b);
                continue;
            }
            if (tag.equals("APCP") && getShort(h, 8) == 0x0100) {
                // a further session request on the primary: 0x9E management (boot devices), 0x9F server macros
                int protocol = d[2] & 0xFF;
                log("APCP_SESSION_REQUEST type=0x" + hex2(protocol) + " on primary");
                sendApcp(s.primaryOut, 0x8100, new byte[10]);
                if (protocol == 0x9E) writeMgmt(s.primaryOut, 0x9E10, bootDevices());
                continue;
            }
            if (tag.equals("APCP") || tag.equals("ASCP")) {
                int type = getShort(h, 8);
                log(tag + (type == 0x01FF ? " CLOSE_CONNECTION" : " type=0x" + hex4(type)) + " length=" + (d.length + 10));
                continue;
            }
            handleAvsp(s, getShort(h, 4), d);
        }
    }

    static final java.util.Map<Integer, String> NAMES = new java.util.HashMap<>();
    static {
        String[] n = {"0305", "VIDEO_ADJUST noise_threshold",
            "0306", "VIDEO_ADJUST auto", "0307", "VIDEO_ADJUST test_pattern", "0308", "VIDEO_ADJUST width",
            "0309", "VIDEO_ADJUST fine", "030a", "VIDEO_ADJUST vertical_position", "030b", "VIDEO_ADJUST horizontal_position",
            "030c", "VIDEO_ADJUST brightness", "030d", "VIDEO_ADJUST contrast", "030f", "VIDEO_ADJUST priority_threshold",
            "0310", "SET_VIDEO_PARAMETERS", "0320", "SET_CODEC_PARAMETER", "0402", "SET_TRANSMIT_LIMIT",
            "020a", "SET_MOUSE_ACCEL", "020b", "MOUSE_ABS_SYNC", "0414", "EXCLUSIVE_MODE",
            "0420", "GET_AVAILABLE_SERVERS", "0421", "SET_SERVER_NAME", "0422", "GET_SELECTED_SERVER", "0423", "SET_SELECTED_SERVER",
            "0412", "PREEMPTION_RESPONSE", "0416", "PREEMPTION_RESPONSE"};
        for (int i = 0; i < n.length; i += 2) NAMES.put(Integer.parseInt(n[i], 16), n[i + 1]);
    }

    void handleAvsp(Session s, int type, byte[] d) throws IOException {
        switch (type) {
            case 0x0100:
            case 0x0102:
            case 0x0104:
            case 0x0110:
                login(s, type, d);
                break;
            case 0x0200:
                log("KEY usb=0x" + hex2(getShort(d, 2)) + " " + (d[1] == 0 ? "press" : "release"));
                if (d[1] == 0) lockKey(getShort(d, 2));
                break;
            case 0x0201:
                log("MOUSE x=" + getShort(d, 2) + " y=" + getShort(d, 4) + " buttons=" + (d[1] & 0xFF)
                        + " wheel=" + (short) getShort(d, 6));
                break;
            case 0x0209:
                log("MOUSE_DELTA dx=" + (short) getShort(d, 2) + " dy=" + (short) getShort(d, 4)
                        + " buttons=" + (d[1] & 0xFF) + " wheel=" + (short) getShort(d, 6));
                break;
            case 0x0202:
                log("MOUSE_ORIGIN");
                break;
            case 0x0203:
                log("MOUSE_RESET");
                break;
            case 0x0204:
                log("KEYBOARD_LED_REQUEST");
                send(s.primaryOut, 0x8100, ledStatus());
                break;
            case 0x0208:
                log("FOCUS focus=" + d[0]);
                break;
            case 0x0400:
                log("KEEP_ALIVE");
                break;
            case 0x0000:
            case 0x0600:
                log("VIDEO_ACK count=" + (d[0] & 0xFF));
                break;
            case 0x030E:
                s.videoEnabled = d[0] != 0;
                log("VIDEO_ENABLE enable=" + (d[0] & 0xFF));
                if (s.videoEnabled) sendFrame(s);
                break;
            case 0x0301:
                log("REFRESH");
                sendFrame(s);
                break;
            case 0x0302:
                log("SET_DISPLAY_AREA width=" + getShort(d, 0) + " height=" + getShort(d, 2));
                s.areaWidth = getShort(d, 0);
                s.areaHeight = getShort(d, 2);
                sendDisplayResolution(s);
                break;
            case 0x0304:
                log("SET_SCALE_ONE_TO_ONE");
                s.areaWidth = 0;
                s.areaHeight = 0;
                sendDisplayResolution(s);
                break;
            case 0x0303:
                log("GET_INPUT_RESOLUTION");
                sendInputResolution(s);
                break;
            case 0x0305: case 0x0308: case 0x0309: case 0x030A: case 0x030B: case 0x030C: case 0x030D: case 0x030F:
                videoSetup[type - 0x0300] = getShort(d, 0);
                log(NAMES.get(type) + " value=" + getShort(d, 0));
                break;
            case 0x0300:
                log("REQUEST_VIDEO_SETUP");
                byte[] v = new byte[24];
                int[] order = {0x0C, 0x0D, 0x0B, 0x0A, 0x08, 0x09};
                for (int i = 0; i < order.length; i++) setShort(v, i * 2, videoSetup[order[i]]);
                setShort(v, 12, width);
                setShort(v, 14, height);
                setShort(v, 16, videoSetup[0x05]);
                setShort(v, 18, videoSetup[0x0F]);
                send(s.primaryOut, 0x8202, v);
                break;
            case 0x0403:
                log("DVC_COLOR_MODE data=" + hex(d));
                send(s.primaryOut, 0x8204, new byte[] {15, 1, 0, 0, 0, 0, 0, 0});
                break;
            case 0x0424:
                power(s, d);
                break;
            case 0x9E90:
                // the boot-device table back, with the choice: boot once, local device, index
                log("BOOT_DEVICE_SELECT once=" + d[0] + " local=" + d[1] + " index=" + d[2]);
                bootLocal = d[1];
                bootIndex = d[2];
                writeMgmt(s.primaryOut, 0x9E11, new byte[8]);
                break;
            case 0x0428:
                chat(s, d);
                break;
            case 0x0427:
                // temporary credentials (for virtual media): user, then password, each zero-padded to 32 bytes
                log("REQUEST_TEMP_CREDENTIALS data=" + hex(d));
                byte[] c = new byte[64];
                byte[] cu = user.getBytes(StandardCharsets.UTF_8);
                byte[] cp = password.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(cu, 0, c, 0, Math.min(cu.length, 32));
                System.arraycopy(cp, 0, c, 32, Math.min(cp.length, 32));
                send(s.primaryOut, 0x8434, c);
                break;
            case 0x0411:
                log("USER_LIST_REQUEST");
                send(s.primaryOut, 0x8410, userList());
                break;
            case 0x0410:
            case 0x0413:
                int id = type == 0x0413 ? getShort(d, 2) : 0;
                log("SHARING_RESPONSE id=" + id + " answer=" + (d[0] & 0xFF));
                synchronized (sessions) {
                    s.shareAnswers.put(id, d[0] & 0xFF);
                    sessions.notifyAll();
                }
                break;
            default:
                String name = NAMES.get(type);
                log((name != null ? name : "REQUEST type=0x" + hex4(type)) + " data=" + hex(d));
        }
    }

    void login(Session s, int type, byte[] d) throws IOException {
        String u;
        boolean ok;
        int shareMode = 0;
        if (type == 0x0110) {
            // certificate login: the TLS handshake must have shown a client certificate
            u = s.clientCert != null ? s.clientCert.getSubjectX500Principal().getName() : "";
            ok = s.clientCert != null;
        } else {
            String pw;
            if (type == 0x0104) {
                int ul = getShort(d, 0);
                int uo = getShort(d, 2) - 8;
                int pl = getShort(d, 4);
                int po = getShort(d, 6) - 8;
                u = new String(d, uo, ul, StandardCharsets.UTF_8);
                pw = new String(d, po, pl, StandardCharsets.UTF_8);
                shareMode = d[22] & 0xFF;
            } else {
                u = new String(d, 1, d[0] & 0xFF, StandardCharsets.UTF_8);
                pw = new String(d, 98, d[97] & 0xFF, StandardCharsets.UTF_8);
                if (type == 0x0102) shareMode = d[208] & 0xFF;
            }
            ok = user.equals(u) && password.equals(pw);
        }
        log("LOGIN user=" + u + " share=" + shareMode + " " + (ok ? "accepted" : "refused"));
        if (!ok) {
            send(s.primaryOut, 0x8305, loginResponse(1, 0, 0, u));
            return;
        }
        // flags: 1 video on the primary connection, 2 video over SSL
        int flags = (videoOnPrimary ? 1 : 0) | (s.secure ? 2 : 0);
        Session first;
        synchronized (sessions) {
            first = sessions.isEmpty() ? null : sessions.get(0);
        }
        if (first != null) {
            // a session runs already: its user is asked whether to share it
            int id = nextShareId++;
            byte[] n = u.getBytes(StandardCharsets.UTF_8);
            byte[] req = new byte[3 + n.length + 1];
            setShort(req, 0, id);
            req[2] = (byte) SHARE_TIMEOUT_S;
            System.arraycopy(n, 0, req, 3, n.length);
            log("SHARING_REQUEST_SENT id=" + id + " to=" + first.userName + " from=" + u);
            send(first.primaryOut, 0x8401, req);
            int answer = 0;
            long end = System.currentTimeMillis() + SHARE_TIMEOUT_S * 1000L;
            synchronized (sessions) {
                while (!first.shareAnswers.containsKey(id) && System.currentTimeMillis() < end) {
                    try { sessions.wait(end - System.currentTimeMillis()); } catch (InterruptedException e) { break; }
                }
                Integer a = first.shareAnswers.remove(id);
                if (a != null) answer = a;
            }
            if (answer != 2 && answer != 3) {
                int status = answer == 1 ? 15 : 16;  // 0x8305 codes: sharing denied, sharing timed out
                log("LOGIN user=" + u + " sharing " + (answer == 1 ? "denied" : "timed out") + " status=" + status);
                send(s.primaryOut, 0x8305, loginResponse(status, 0, 0, u));
                return;
            }
            flags |= answer == 3 ? 0x60 : 0x20;
            log("LOGIN user=" + u + " shared " + (answer == 3 ? "view-only" : "full"));
        }
        s.userName = u;
        synchronized (sessions) {
            sessions.add(s);
            s.clientId = nextClientId++;
        }
        send(s.primaryOut, 0x8305, loginResponse(0, flags, s.applianceRandom, u));
        if (videoOnPrimary) sendInputResolution(s);
        startKeepAlive(s);
        send(s.primaryOut, 0x8430, serverList());
        send(s.primaryOut, 0x8415, applianceOptions());
        sendUserLists();
    }

    /** Appliance options: smart-card redirection available, and the resolutions it can show. */
    byte[] applianceOptions() {
        int[][] modes = {{width, height}, {800, 600}, {640, 480}};
        byte[] b = new byte[3 + 3 + 2 + modes.length * 4];
        b[2] = 2;
        b[3] = 3;
        b[4] = 1;
        b[5] = 1;
        b[6] = (byte) (2 + modes.length * 4);
        b[7] = 2;
        for (int i = 0; i < modes.length; i++) {
            setShort(b, 8 + i * 4, modes[i][0]);
            setShort(b, 10 + i * 4, modes[i][1]);
        }
        return b;
    }

    /** The user list goes to every session whenever a session comes or goes. */
    void sendUserLists() {
        for (Session x : sessionsCopy()) {
            try {
                send(x.primaryOut, 0x8410, userList());
            } catch (IOException e) {
                // that session is ending
            }
        }
    }

    static final int SHARE_TIMEOUT_S = 30;
    int nextShareId = 1;
    int nextClientId = 1;

    /** 0x8305 payload: status, sharing bits, timeout, pad, appliance random, flags, name length, name. */
    static byte[] loginResponse(int status, int flags, int applianceRandom, String name) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        n = java.util.Arrays.copyOf(n, Math.min(n.length, 96));
        byte[] b = new byte[11 + 96];
        b[0] = (byte) status;
        b[2] = (byte) SHARE_TIMEOUT_S;
        setInt(b, 4, applianceRandom);
        setShort(b, 8, flags);
        b[10] = (byte) n.length;
        System.arraycopy(n, 0, b, 11, n.length);
        return b;
    }

    /** The one server this appliance commands: status word (0x20 power control, low bits power state), id, name. */
    byte[] serverEntry() {
        byte[] id = serverId.getBytes(StandardCharsets.UTF_8);
        byte[] name = serverName.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[2 + 2 + id.length + 2 + name.length];
        setShort(b, 0, 0x20 | powerState);
        setShort(b, 2, id.length);
        put(b, 4, id);
        setShort(b, 4 + id.length, name.length);
        put(b, 6 + id.length, name);
        return b;
    }

    byte[] serverList() {
        byte[] e = serverEntry();
        byte[] b = new byte[2 + e.length];
        setShort(b, 0, 1);
        put(b, 2, e);
        return b;
    }

    int bootLocal = 1;
    int bootIndex = 0;

    /**
     * The next-boot choices: local devices 0 (no override) to 6 by selector, and one partition;
     * 5 header bytes, 16 local devices of 4 bytes, 16 partitions of 4 bytes and an 80-byte name.
     */
    byte[] bootDevices() {
        byte[] b = new byte[5 + 16 * 4 + 16 * 84];
        b[1] = (byte) bootLocal;
        b[2] = (byte) bootIndex;
        b[3] = 7;
        b[4] = 1;
        for (int i = 0; i < 7; i++) {
            b[5 + i * 4] = 1;
            b[6 + i * 4] = (byte) i;
            b[8 + i * 4] = (byte) i;
        }
        int p = 5 + 16 * 4;
        b[p + 1] = 1;
        put(b, p + 4, "Partition 1".getBytes(StandardCharsets.US_ASCII));
        return b;
    }

    /** Management framing: "MGMT", short type, short total length. */
    static void writeMgmt(OutputStream o, int type, byte[] payload) throws IOException {
        synchronized (o) {
            writeFrame(o, "MGMT", type, payload);
        }
    }

    /** SetPowerState: 1 on, 2 off, 3 cycle, 4 reboot, 5 graceful shut-down; the new state goes to every session. */
    void power(Session s, byte[] d) throws IOException {
        int len = getShort(d, 0);
        String id = new String(d, 2, len, StandardCharsets.UTF_8);
        int state = d[2 + len] & 0xFF;
        log("POWER server=" + id + " state=" + state);
        if (!id.equals(serverId)) return;
        powerState = (state == 2 || state == 5) ? 0 : 1;
        for (Session x : sessionsCopy()) send(x.primaryOut, 0x8432, serverEntry());
    }

    /** The host keyboard's lock LEDs: 1 Scroll Lock, 2 Num Lock, 4 Caps Lock (0x8100 byte 0). */
    int leds;

    synchronized byte[] ledStatus() {
        byte[] b = new byte[8];
        b[0] = (byte) leds;
        return b;
    }

    /** A press of Caps (0x39), Num (0x53) or Scroll Lock (0x47) toggles its LED. */
    synchronized void lockKey(int usb) throws IOException {
        int bit = usb == 0x39 ? 4 : usb == 0x53 ? 2 : usb == 0x47 ? 1 : 0;
        if (bit != 0) setKeyboardLeds(leds ^ bit);
    }

    /** Sets the host keyboard's lock LEDs (as the host itself may, e.g. at boot), and tells every session. */
    public synchronized void setKeyboardLeds(int leds) throws IOException {
        this.leds = leds;
        for (Session x : sessionsCopy()) send(x.primaryOut, 0x8100, ledStatus());
    }

    /** A chat line goes to every session, with the sender's client id. */
    void chat(Session s, byte[] d) throws IOException {
        int end = 0;
        while (end < d.length && d[end] != 0) end++;
        String text = new String(d, 0, end, StandardCharsets.UTF_8);
        log("CHAT from=" + s.userName + " text=" + text);
        byte[] b = new byte[260];
        System.arraycopy(d, 0, b, 0, Math.min(end, 256));
        setInt(b, 256, s.clientId);
        for (Session x : sessionsCopy()) send(x.primaryOut, 0x8435, b);
    }

    /** The sessions as attribute lists: user id, name, address, session id, sharing order, end. */
    byte[] userList() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int order = 0;
        for (Session x : sessionsCopy()) {
            attrInt(b, 1, x.clientId);
            attrText(b, 3, x.userName + "\0");
            attrText(b, 4, x.socket.getInetAddress().getHostAddress());
            attrInt(b, 2, x.clientId);
            attrInt(b, 6, order++);
            b.write(0);
        }
        return b.toByteArray();
    }

    static void attrInt(ByteArrayOutputStream b, int type, int v) {
        byte[] x = new byte[6];
        x[0] = (byte) type;
        x[1] = 4;
        setInt(x, 2, v);
        b.write(x, 0, 6);
    }

    static void attrText(ByteArrayOutputStream b, int type, String v) {
        byte[] t = v.getBytes(StandardCharsets.UTF_8);
        b.write(type);
        b.write(t.length);
        b.write(t, 0, t.length);
    }

    List<Session> sessionsCopy() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    void endSession(Session s) {
        boolean was;
        synchronized (sessions) { was = sessions.remove(s); }
        if (s.keepAlive != null) s.keepAlive.interrupt();
        if (was && running) sendUserLists();
    }

    void startKeepAlive(Session s) {
        s.keepAlive = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(keepAliveMs);
                    OutputStream o = s.videoStream();
                    if (o == null) continue;
                    sendApcp(o, 0x0400, new byte[2]);
                }
            } catch (InterruptedException | IOException e) {
                // session over
            }
        }, "appliance-keepalive");
        s.keepAlive.setDaemon(true);
        s.keepAlive.start();
    }

    // ------------------------------------------------------------------ video connection

    void videoConnection(Socket conn, DataInputStream in, OutputStream out) throws IOException {
        byte[][] p = readPacket(in);
        int type = getShort(p[0], 4);
        int clientRandom = getInt(p[1], 0);
        int applianceRandom = getInt(p[1], 4);
        log("VIDEO_AUTH type=0x" + hex4(type) + " clientRandom=" + clientRandom + " applianceRandom=" + applianceRandom);
        Session s = null;
        synchronized (sessions) {
            for (Session x : sessions) if (x.applianceRandom == applianceRandom) s = x;
        }
        if (s == null) {
            send(out, 0x0084, new byte[] {1, 0, 0, 0, 0, 0, 0, 0});
            conn.close();
            return;
        }
        s.videoOut = out;
        send(out, 0x0084, new byte[8]);
        sendInputResolution(s);
        try {
            while (true) {
                p = readPacket(in);
                handleAvsp(s, getShort(p[0], 4), p[1]);
            }
        } catch (EOFException e) {
            log("VIDEO_CLOSED user=" + s.userName);
        } finally {
            s.videoOut = null;
        }
    }

    void sendInputResolution(Session s) throws IOException {
        byte[] b = new byte[8];
        setShort(b, 0, width);
        setShort(b, 2, height);
        b[4] = video.equals("rle") ? (byte) 'P' : (byte) 'D';
        b[5] = video.equals("rle") ? (byte) '3' : (byte) '5';
        send(s.primaryOut, 0x8200, b);
    }

    /** The size the session's video is scaled to: its display area, else the host's own size. */
    void sendDisplayResolution(Session s) throws IOException {
        byte[] r = new byte[8];
        setShort(r, 0, s.areaWidth > 0 ? s.areaWidth : width);
        setShort(r, 2, s.areaHeight > 0 ? s.areaHeight : height);
        send(s.primaryOut, 0x8201, r);
    }

    /** A full frame of the test pattern, at the session's display area, on its video stream. */
    void sendFrame(Session s) throws IOException {
        OutputStream o = s.videoStream();
        if (o == null || !s.videoEnabled) return;
        boolean onPrimary = o == s.primaryOut;
        int w = s.areaWidth > 0 ? s.areaWidth : width;
        int h = s.areaHeight > 0 ? s.areaHeight : height;
        synchronized (o) {
            if (video.equals("rle")) sendRleFrame(o, onPrimary ? 0x860B : 0x8B, w, h);
            else sendDvc15Frame(o, onPrimary ? 0x8601 : 0x81, w, h);
        }
        log("FRAME_SENT " + video + " " + w + "x" + h + (onPrimary ? " primary" : " video") + " n=" + (++frameCount));
    }

    /** The test pattern: eight colour bars over the top three quarters, a grey ramp of 16 steps below. */
    public static int patternColor(int x, int y, int width, int height) {
        if (y < height * 3 / 4) {
            int[] bars = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000};
            return bars[x * 8 / width];
        }
        int g = (x * 16 / width) * 255 / 15;
        return g << 16 | g << 8 | g;
    }

    void sendDvc15Frame(OutputStream o, int type, int width, int height) throws IOException {
        // DVC commands: MP (0x80 | 15-bit colour, 2 bytes), CL copy-left and CA copy-above runs
        // (3-bit command + 5-bit count groups, little-endian, up to 4 bytes).
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<Integer> cuts = new ArrayList<>();
        int[] prev = null;
        int above = 0;
        for (int y = 0; y < height; y++) {
            int[] row = new int[width];
            for (int x = 0; x < width; x++) row[x] = patternColor(x, y, width, height);
            if (prev != null && java.util.Arrays.equals(prev, row) && above + width < (1 << 20)) {
                above += width;
                continue;
            }
            if (above > 0) { run(data, 0x40, above); above = 0; cuts.add(data.size()); }
            int x = 0;
            while (x < width) {
                int c = row[x];
                int c15 = ((c >> 19) & 0x1F) << 10 | ((c >> 11) & 0x1F) << 5 | ((c >> 3) & 0x1F);
                data.write(0x80 | (c15 >> 8));
                data.write(c15 & 0xFF);
                int n = 1;
                while (x + n < width && row[x + n] == c) n++;
                if (n > 1) run(data, 0x20, n - 1);
                x += n;
                cuts.add(data.size());
            }
            prev = row;
        }
        if (above > 0) { run(data, 0x40, above); cuts.add(data.size()); }
        byte[] all = data.toByteArray();
        int start = 0;
        int last = 0;
        for (int cut : cuts) {
            if (cut - start > MAX_DATA) {
                sendDvcPacket(o, type, all, start, last - start, start == 0, false, width, height);
                start = last;
            }
            last = cut;
        }
        sendDvcPacket(o, type, all, start, all.length - start, start == 0, true, width, height);
    }

    static void run(ByteArrayOutputStream data, int command, int count) {
        do {
            data.write(command | (count & 0x1F));
            count >>>= 5;
        } while (count > 0);
    }

    void sendDvcPacket(OutputStream o, int type, byte[] all, int off, int len, boolean bof, boolean eof, int width, int height) throws IOException {
        byte[] b = new byte[12 + len];
        setShort(b, 4, height);
        setShort(b, 6, width);
        // flags: 1 first packet of the frame, 2 last, 4 reference (full) frame
        b[8] = (byte) ((bof ? 1 : 0) | (eof ? 2 : 0) | 4);
        System.arraycopy(all, off, b, 12, len);
        writePacket(o, type, b);
    }

    void sendRleFrame(OutputStream o, int type, int width, int height) throws IOException {
        // Sub-type 4 (raw), 24 bits per pixel, one block covering the screen, then B,G,R per pixel.
        byte[] all = new byte[8 + width * height * 3];
        setShort(all, 0, 0);
        setShort(all, 2, 0);
        setShort(all, 4, height - 1);
        setShort(all, 6, width - 1);
        int i = 8;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = patternColor(x, y, width, height);
                all[i++] = (byte) c;
                all[i++] = (byte) (c >> 8);
                all[i++] = (byte) (c >> 16);
            }
        }
        for (int off = 0; off < all.length; off += MAX_DATA) {
            int len = Math.min(MAX_DATA, all.length - off);
            byte[] b = new byte[12 + len];
            b[0] = 4;
            b[1] = (byte) ((off == 0 ? 1 : 0) | (off + len == all.length ? 2 : 0) | 4);
            setShort(b, 4, height);
            setShort(b, 6, width);
            b[8] = 24;
            b[9] = 1;
            setShort(b, 10, width);
            System.arraycopy(all, off, b, 12, len);
            writePacket(o, type, b);
        }
    }

    // ------------------------------------------------------------------ output

    void send(OutputStream o, int type, byte[] payload) throws IOException {
        synchronized (o) {
            writePacket(o, type, payload);
        }
    }

    /** APCP framing: "APCP", int total length, short type, then the rest. */
    void sendApcp(OutputStream o, int type, byte[] rest) throws IOException {
        byte[] b = new byte[10 + rest.length];
        put(b, 0, "APCP".getBytes(StandardCharsets.US_ASCII));
        setInt(b, 4, b.length);
        setShort(b, 8, type);
        System.arraycopy(rest, 0, b, 10, rest.length);
        synchronized (o) {
            o.write(b);
            o.flush();
        }
    }

    /** The functional inventory (APCP spec 260 and up): JSON at offset 20 of the packet. */
    static byte[] inventoryReply() {
        byte[] json = "{\"protocols\":{\"AVSP\":{\"usb_reset_available\":true}}}".getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[10 + json.length];
        setInt(b, 2, 20);
        setInt(b, 6, json.length);
        System.arraycopy(json, 0, b, 10, json.length);
        return b;
    }

    static void writePacket(OutputStream o, int type, byte[] payload) throws IOException {
        writeFrame(o, "BEEF", type, payload);
    }

    /** A 4-byte tag, short type, short total length, then the payload. */
    static void writeFrame(OutputStream o, String tag, int type, byte[] payload) throws IOException {
        byte[] b = new byte[8 + payload.length];
        put(b, 0, tag.getBytes(StandardCharsets.US_ASCII));
        setShort(b, 4, type);
        setShort(b, 6, b.length);
        System.arraycopy(payload, 0, b, 8, payload.length);
        o.write(b);
        o.flush();
    }

    // ------------------------------------------------------------------ TLS

    synchronized SSLContext sslContext() throws IOException {
        if (sslContext == null) sslContext = makeSslContext();
        return sslContext;
    }

    /** The appliance's self-signed certificate (made on first use). */
    public X509Certificate getCertificate() throws IOException {
        sslContext();
        return certificate;
    }

    /** A key pair and self-signed certificate made by keytool in a temporary key store. */
    SSLContext makeSslContext() throws IOException {
        try {
            File dir = java.nio.file.Files.createTempDirectory("appliance").toFile();
            File ks = new File(dir, "appliance.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "appliance", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=appliance stand-in, O=stand-in, C=US",
                    "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit",
                    "-keypass", "changeit").redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, "changeit".toCharArray());
            }
            ks.delete();
            dir.delete();
            certificate = (X509Certificate) store.getCertificate("appliance");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            // client certificates are taken as they come: the login checks that one was shown
            TrustManager anyClient = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), new TrustManager[] {anyClient}, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ bytes

    static int getInt(byte[] b, int o) {
        return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF);
    }

    static int getShort(byte[] b, int o) {
        return (b[o] & 0xFF) << 8 | (b[o + 1] & 0xFF);
    }

    static void setInt(byte[] b, int o, int v) {
        b[o] = (byte) (v >>> 24);
        b[o + 1] = (byte) (v >>> 16);
        b[o + 2] = (byte) (v >>> 8);
        b[o + 3] = (byte) v;
    }

    static void setShort(byte[] b, int o, int v) {
        b[o] = (byte) (v >>> 8);
        b[o + 1] = (byte) v;
    }

    static void put(byte[] b, int o, byte[] src) {
        System.arraycopy(src, 0, b, o, src.length);
    }

    static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte x : d) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    static String hex2(int v) {
        return String.format("%02x", v);
    }

    static String hex4(int v) {
        return String.format("%04x", v);
    }
}
