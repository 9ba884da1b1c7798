package drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in drone for runs and tests on loopback: plays the Wi-Fi camera and the flight controller.
 * - TCP cmdPort (8080): bare JSON commands, replies from its own state (card files, record, flip,
 *   mirror, media attributes, SD space, stream start with rtspname/specialval, file list and
 *   download on extra ports, each record/file as [u32 BE length][bytes]).
 * - UDP ctrlPort (9001): "[Rt>" packets from the app (cmd 0xE0) carrying 0xAA flight frames
 *   (sticks move the drone, commands are acked) or 0x68 HY frames; UDP to the app's appPort (8001):
 *   0xD0 telemetry (0xAA 0x01 status, 0x58 0x8B status, 0x8C position and 0x8F battery frames), 0x11 photo and 0x12 record events
 *   (only when the drone's own buttons are pressed: pressPhotoButton / pressRecordButton).
 * - The drone without GPS: 17-byte 0x66 control packets (cmd 0xE0) are kept in lastCtrl and answered
 *   with a 0x88 type 1 status frame (0xD0): take-off bit flies, land/stop lands, lock bit while flying
 *   gives state 2, speed and headless are echoed, caps 0x07, the voltage state from voltage; pressKey sends a type 2 key frame.
 * - TCP videoPort: the feed for the lxAVPlayer stand-in, after "PLAY <rtspname>\n": records
 *   [u8 kind][u32 w][u32 h][u32 len][bytes], kind 0 JPEG frame (videoWidth x videoHeight), kind 1 the 8-byte tail data.
 * Usage: java drone.DroneSim [cmdPort ctrlPort appPort videoPort]; the app then needs
 * -Dcamera.ip=127.0.0.1 -Dcamera.rtsp=rtsp://127.0.0.1:<videoPort>/
 */
public class DroneSim {
    public final int cmdPort, ctrlPort, appPort, videoPort;
    public final long cardBytes = 8L * 1024 * 1024 * 1024;
    /** A card is in: without one the card commands fail, getsdspace answers errorcode 1 with no size and the video tail shows no card. */
    public volatile boolean card = true;

    // ===== state =====
    public final Map<String, byte[]> photos = new LinkedHashMap<>();
    public final Map<String, byte[]> videos = new LinkedHashMap<>();
    public boolean recording = false, flip = false, mirror = false, streamChecked = false, flying = false, gpsOn = false;
    public String rtspName = null;
    public long streamA, streamB = 0x80E0;
    public final JSONObject media = new JSONObject();
    public double lat = 22.589312, lng = 113.961235, altitude = 0, yaw = 0, speed = 0;
    public int aileron = 128, elevator = 128, throttle = 128, rudder = 128;
    public final List<byte[]> received = new ArrayList<>();
    public volatile byte[] lastCtrl = null;
    long lastPulseMs = 0;
    /** Flight mode commanded by the app (3 return, 4 follow, 5 circle, 6 cruise; 0 = none); fence, radius and return height as last set. */
    public int mode = 0, fenceAltitude = 120, fenceDistance = 100, radius = 10, returnHeight = 30;
    /** Battery voltage (V), satellites in view and throttle hand (1, 2: SetCmd 16 swaps it), HY temperature (°C); locked: motors off on the ground (after a one-key landing too). */
    public double voltage = 11.1, temperature = 2.5;
    public int satellites = 12, throttleHand = 2;
    public boolean locked = false;
    /** Where the drone started: the distance it reports is measured from here. */
    public final double homeLat = lat, homeLng = lng;
    /** Waypoints uploaded for a cruise (UpCruise 0x10..0x15: [lat, lng] in degrees), in arrival order. */
    public final List<double[]> waypoints = new ArrayList<>();
    /** Phone position from the app's GPS info frame (0x01: [4] lng, [8] lat), null until one came; headless toggled by the SetCmd 1 pulse. */
    public double[] phone = null;
    public boolean headless = false;
    /** Hand shown to the camera: 0 none, 3 upright (photo gesture), 2 flat (record gesture). */
    public volatile int hand = 0;
    /** The camera's video size, taller than wide for a portrait camera. */
    public volatile int videoWidth = 160, videoHeight = 90;
    /** From the stick frame's switch byte: motors unlocked and lamp (toggled by a bit's pulse). */
    public boolean motorsOn = false, lamp = false;
    /** The camera's capability bits in its video status: 1 a compact camera, 2 settings with EIS, ISO and white balance, 4 the device flag isMuted. */
    public int capability = 0;
    /** Which telemetry the drone sends (FlightProtocol status / HY position); both unless a run picks one. */
    public volatile boolean speaksFp = true, speaksHy = true;
    private int stickBits = 0;
    /** Ticks (100 ms) of compass calibration left: SetCmd 4 starts it, level step (9) then upright step (10). */
    private int calibration = 0;
    private int lastSetCmd = 0;
    private long lastHeadlessMs = 0, stickMs = 0;   // stickMs: the last stick frame, which the app sends only in app control
    public String lastTime = null;
    /** Bytes of a download the drone's link carries before it stalls until the drone stops (out of range); -1 never. */
    public volatile int stallAfter = -1;
    private int counter = 0, udpSeq = 0;

    private final List<Closeable> sockets = new ArrayList<>();
    private final List<Thread> servers = new ArrayList<>();   // the threads blocked in accept/receive on the fixed ports
    private DatagramSocket udp;
    private volatile boolean running = false;
    private final Random random = new Random();

    public DroneSim(int cmdPort, int ctrlPort, int appPort, int videoPort) {
        this.cmdPort = cmdPort;
        this.ctrlPort = ctrlPort;
        this.appPort = appPort;
        this.videoPort = videoPort;
        try {
            for (String k : new String[]{"saturation", "hue", "brightness", "contrast", "specialeffects", "awb", "iso", "resolution", "sharpness"})
                media.put(k, k.equals("resolution") ? 1 : 50);
            media.put("specialeffects", 0);
            media.put("awb", 0);
        } catch (Exception ignored) { }
    }

    public static void main(String[] args) throws Exception {
        int[] p = {8080, 9001, 8001, 8554};
        for (int i = 0; i < args.length && i < 4; i++) p[i] = Integer.parseInt(args[i]);
        DroneSim sim = new DroneSim(p[0], p[1], p[2], p[3]);
        sim.start();
        System.out.println("DroneSim on 127.0.0.1: cmd " + p[0] + ", ctrl " + p[1] + " -> app " + p[2] + ", video " + p[3]);
        Thread.currentThread().join();
    }

    public synchronized void start() throws Exception {
        running = true;
        final ServerSocket cmd = server(cmdPort);
        final ServerSocket video = server(videoPort);
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ctrlPort));
        sockets.add(udp);
        servers.add(acceptLoop(cmd, false));
        servers.add(acceptLoop(video, true));
        servers.add(thread(new Body() {
            @Override
            public void run() throws Exception {
                serveControl();
            }
        }));
        thread(new Body() {
            @Override
            public void run() throws Exception {
                while (running) { Thread.sleep(100); tick(0.1); }
            }
        });
    }

    public void stop() {
        synchronized (this) {
            running = false;
            for (Closeable c : sockets) {
                try { c.close(); } catch (Exception ignored) { }
            }
            sockets.clear();
        }
        // a port is only free once the thread blocked on it has left accept/receive (bounded wait)
        for (Thread t : servers) try { t.join(2000); } catch (InterruptedException ignored) { }
        servers.clear();
    }

    interface Body { void run() throws Exception; }

    /** Accepts clients until the drone stops, each served on its own thread: the video feed or the camera commands. */
    private Thread acceptLoop(final ServerSocket server, final boolean video) {
        return thread(new Body() {
            @Override
            public void run() throws Exception {
                while (running) {
                    final Socket s = server.accept();
                    sockets.add(s);
                    thread(new Body() {
                        @Override
                        public void run() throws Exception {
                            if (video) serveVideo(s); else serveCommands(s);
                        }
                    });
                }
            }
        });
    }

    private Thread thread(final Body b) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try { b.run(); } catch (Exception ignored) { }
            }
        }, "DroneSim");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private ServerSocket server(int port) throws Exception {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        sockets.add(s);
        return s;
    }

    // ===== camera: JSON over TCP =====
    private void serveCommands(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        StringBuilder buf = new StringBuilder();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
            int depth = 0, start = -1;
            for (int i = 0; i < buf.length(); i++) {
                char c = buf.charAt(i);
                if (c == '{') { if (depth++ == 0) start = i; }
                else if (c == '}' && depth > 0 && --depth == 0) {
                    handle(new JSONObject(buf.substring(start, i + 1)), out);
                    buf.delete(0, i + 1);
                    i = -1;
                }
            }
        }
    }

    private void reply(OutputStream out, JSONObject json) throws Exception {
        synchronized (out) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static JSONObject res(String type) throws Exception {
        return new JSONObject().put("type", type);
    }

    synchronized long usedBytes() {
        long used = 0;
        for (byte[] d : photos.values()) used += d.length;
        for (byte[] d : videos.values()) used += d.length;
        return used;
    }

    void handle(JSONObject cmd, OutputStream out) throws Exception {
        String type = cmd.optString("type");
        switch (type) {
            case "synctime":
                lastTime = String.format("%04d-%02d-%02d %02d:%02d:%02d %s", cmd.getInt("year"), cmd.getInt("month"), cmd.getInt("day"),
                        cmd.getInt("hour"), cmd.getInt("min"), cmd.getInt("sec"), cmd.optString("timezone"));
                reply(out, res("synctime_res"));
                break;
            case "getvideostatus":
                reply(out, res("getvideostatus_res").put("mirror", mirror ? 1 : 0).put("flip", flip ? 1 : 0).put("width", videoWidth)
                        .put("height", videoHeight).put("fps", 10).put("bitrate", 2000).put("resolution", media.getInt("resolution"))
                        .put("capability", capability));
                break;
            case "getsdspace": {
                double freePct = 100.0 * (cardBytes - usedBytes()) / cardBytes;
                reply(out, res("getsdspace_res").put("errorcode", card ? 0 : 1).put("totalspace", card ? 8 : 0).put("totalspace_decimals", 0)
                        .put("sdspace", (int) freePct).put("sdspace_decimals", freePct - (int) freePct));
                break;
            }
            case "getversioninfo":
                reply(out, res("getversioninfo").put("firmware", 1).put("curmodel", "5G_B2"));
                break;
            case "getdeviceparameter":
                reply(out, res("getdeviceparameter_res").put("fwversion", "sim-1.0").put("ptz", 1));
                break;
            case "getmediaattr": {
                JSONObject r = new JSONObject(media.toString()).put("type", "getmediaattr_res");
                reply(out, r);
                break;
            }
            case "setmediaattr":
                for (Iterator<String> it = media.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (cmd.has(k) && cmd.getInt(k) >= 0) media.put(k, cmd.getInt(k));
                }
                reply(out, res("setmediaattr_res"));
                break;
            case "streamvideo":
                rtspName = "live" + (++counter);
                streamChecked = false;
                streamA = 0x1000 + random.nextInt(0xF000);
                reply(out, res("streamvideo_res").put("rtspname", rtspName).put("specialval", streamA + "/" + streamB));
                break;
            case "streamcheck":
                streamChecked = cmd.optString("val").equals(String.valueOf(foldSum(streamA) + foldSum(streamB)))
                        && cmd.optString("customer_id").equals("12" + Long.toHexString(streamB).toUpperCase());
                break;
            case "sendfontfile":
                rtspName = null;
                reply(out, res("streamvideofinish_res"));
                break;
            case "takepicture":
                if (card) takePicture();
                reply(out, res("takepicture_res").put("errorcode", card ? 0 : 1));
                break;
            case "setrecordstatus":
                setRecording(card && cmd.getInt("status") == 1);
                reply(out, res("setrecordstatus_res").put("status", recording ? 1 : 0));
                break;
            case "setflip":
                flip = cmd.getInt("status") == 1;
                reply(out, res("setflip_res").put("status", flip ? 1 : 0));
                break;
            case "setmirror":
                mirror = cmd.getInt("status") == 1;
                reply(out, res("setmirror_res").put("status", mirror ? 1 : 0));
                break;
            case "setsdformat":
                if (card) synchronized (this) { photos.clear(); videos.clear(); }
                reply(out, res("setsdformat_res").put("errorcode", card ? 0 : 1));
                break;
            case "deletefile": {
                String name = cmd.getString("filename");
                boolean gone;
                synchronized (this) { gone = photos.remove(name) != null | videos.remove(name) != null; }
                reply(out, res("deletefile_res").put("filename", name).put("errorcode", gone ? 0 : 1));
                break;
            }
            case "getindexfile": {
                final byte[] list = listRecord(photos);
                reply(out, res("getindexfile_res").put("port", serveOnce(list, -1)));
                break;
            }
            case "getvideolist":
                synchronized (out) {
                    out.write(listRecord(videos));
                    out.flush();
                }
                break;
            case "downloadfile": {
                String name = cmd.getString("filename");
                int ft = cmd.getInt("filetype"), pos = cmd.optInt("pos");
                byte[] data;
                synchronized (this) { data = photos.containsKey(name) ? photos.get(name) : videos.get(name); }
                if (data == null) {
                    reply(out, res("downloadfile_res").put("filename", name).put("errorcode", 1).put("port", 0));
                    break;
                }
                if (ft == 8 || ft == 4) data = frame(32, 18, name.hashCode());   // preview: a small picture
                byte[] body = new byte[4 + Math.max(0, data.length - pos)];
                writeInt(body, 0, data.length);
                System.arraycopy(data, Math.min(pos, data.length), body, 4, body.length - 4);
                reply(out, res("downloadfile_res").put("filename", name).put("filesize", data.length).put("port", serveOnce(body, stallAfter)));
                break;
            }
            case "downloadfilefinish":
                reply(out, res("downloadfilefinish_res").put("filename", cmd.optString("filename")));
                break;
            default:
                reply(out, res(type + "_res").put("errorcode", -1));
        }
    }

    static long foldSum(long x) {
        long sum = 0;
        while ((x >> 8) != 0) { x = (x & 0xFF) + (x >> 8); sum += x; }
        return sum;
    }

    private synchronized byte[] listRecord(Map<String, byte[]> files) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, byte[]> e : files.entrySet()) sb.append(e.getKey()).append(',').append(e.getValue().length).append('\n');
        if (files.isEmpty()) sb.append(",0\n");   // no files: one line without a name, as a record is never empty
        byte[] text = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] rec = new byte[4 + text.length];
        writeInt(rec, 0, text.length);
        System.arraycopy(text, 0, rec, 4, text.length);
        return rec;
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24); b[off + 1] = (byte) (v >> 16); b[off + 2] = (byte) (v >> 8); b[off + 3] = (byte) v;
    }

    /** Opens a one-shot port: the first client gets the bytes (the first limit of them, then nothing until the drone stops, if limit >= 0), then the socket closes. */
    private int serveOnce(final byte[] data, final int limit) throws Exception {
        final ServerSocket s = server(0);
        thread(new Body() {
            @Override
            public void run() throws Exception {
                try (Socket c = s.accept()) {
                    s.setSoTimeout(5000);
                    c.getOutputStream().write(data, 0, limit < 0 ? data.length : Math.min(limit, data.length));
                    c.getOutputStream().flush();
                    while (running && limit >= 0 && limit < data.length) Thread.sleep(10);
                } finally {
                    s.close();
                }
            }
        });
        return s.getLocalPort();
    }

    public void takePicture() throws Exception {
        synchronized (this) { photos.put(String.format("IMG_%04d.jpg", ++counter), frame(160, 90, counter)); }
    }

    public void setRecording(boolean on) throws Exception {
        synchronized (this) {
            if (recording && !on) videos.put(String.format("VID_%04d.mp4", ++counter), frame(160, 90, counter));
            recording = on;
        }
    }

    /** The drone's own camera buttons: the app is told to take a photo / toggle recording. */
    public void pressPhotoButton() throws Exception {
        event(0x11, new byte[]{1});
    }

    public void pressRecordButton() throws Exception {
        event(0x12, new byte[]{(byte) (recording ? 0 : 1)});
    }

    /** The key of the drone without GPS (1 photo, 2 record) as a 0x88 type 2 frame. */
    public void pressKey(int key) throws Exception {
        event(0xD0, fcFrame(2, new byte[]{0, 0, 0, (byte) key, 1, 0}));
    }

    /** A JPEG picture whose shade follows the altitude and the seed. */
    public byte[] frame(int w, int h, int seed) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color((seed * 37) & 0xFF, (int) Math.min(255, Math.max(0, 100 + altitude * 10)), 180));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);   // a hand in view: 3 upright (photo gesture), 2 flat (record gesture)
            if (hand == 3) g.fillRect(w * 2 / 5, h / 4, w / 5, h / 2);
            if (hand == 2) g.fillRect(w / 4, h * 2 / 5, w / 2, h / 5);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // ===== video feed =====
    private void serveVideo(Socket s) throws Exception {
        String line = readLine(s.getInputStream());
        for (int i = 0; i < 50 && !streamChecked; i++) Thread.sleep(20);   // the check may still be on its way
        if (line == null || !line.startsWith("PLAY ") || !line.substring(5).equals(rtspName) || !streamChecked) {
            s.close();
            return;
        }
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        int n = 0;
        while (running && line.substring(5).equals(rtspName)) {
            int w = videoWidth, h = videoHeight;
            byte[] jpg = frame(w, h, n++);
            out.write(0); out.writeInt(w); out.writeInt(h); out.writeInt(jpg.length); out.write(jpg);
            byte[] tail = {0x53, 0x4E, (byte) ((card ? 1 : 0) | (recording ? 2 : 0) | (usedBytes() >= cardBytes ? 4 : 0)), 0, 0, 0, 0, 40};
            out.write(1); out.writeInt(0); out.writeInt(0); out.writeInt(tail.length); out.write(tail);
            out.flush();
            Thread.sleep(100);
        }
        s.close();
    }

    private static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') sb.append((char) c);
        return c < 0 ? null : sb.toString();
    }

    // ===== flight controller: "[Rt>" over UDP =====
    static int checksum(byte[] p, int len) {
        int s = 0;
        for (int i = 0; i < len; i++) if (i != 10) s += p[i] & 0xFF;
        while ((s >> 8) != 0) s = (s & 0xFF) + (s >> 8);
        return ~s & 0xFF;
    }

    public static byte[] packet(int cmd, int seq, byte[] payload) {
        byte[] p = new byte[12 + payload.length];
        p[0] = '['; p[1] = 'R'; p[2] = 't'; p[3] = '>';
        p[4] = (byte) p.length; p[5] = (byte) (p.length >> 8); p[6] = 1; p[7] = (byte) seq;
        p[8] = (byte) cmd; p[9] = (byte) (cmd >> 8);
        System.arraycopy(payload, 0, p, 12, payload.length);
        p[10] = (byte) checksum(p, p.length);
        return p;
    }

    private void event(int cmd, byte[] payload) throws Exception {
        byte[] p;
        synchronized (this) { p = packet(cmd, udpSeq++, payload); }
        if (udp != null && !udp.isClosed())
            udp.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), appPort));
    }

    private void serveControl() throws Exception {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            udp.receive(dp);
            int len = dp.getLength();
            if (len < 12 || buf[0] != '[' || buf[1] != 'R' || buf[2] != 't' || buf[3] != '>') continue;
            if ((buf[10] & 0xFF) != checksum(buf, len) || (buf[8] & 0xFF) != 0xE0) continue;
            byte[] frame = new byte[len - 12];
            System.arraycopy(buf, 12, frame, 0, frame.length);
            synchronized (this) { received.add(frame); }
            if (frame.length > 0 && (frame[0] & 0xFF) == 0xAA) onFlightFrame(frame);
            else if (frame.length > 3 && frame[0] == 0x68) onHyFrame(frame);
            else if (frame.length == 17 && frame[0] == 0x66) onCtrlPacket(frame);
        }
    }

    static int fpSum(byte[] f) {
        int s = 0;
        for (int i = 1; i < f.length; i++) if (i != 3) s += f[i];
        return s & 0xFF;
    }

    private static byte[] fpFrame(int cmd, byte... payload) {
        byte[] f = new byte[4 + payload.length];
        f[0] = (byte) 0xAA; f[1] = (byte) cmd; f[2] = (byte) f.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[3] = (byte) fpSum(f);
        return f;
    }

    void onFlightFrame(byte[] f) throws Exception {
        if (f.length < 4 || f[2] != f.length || (f[3] & 0xFF) != fpSum(f)) return;
        int cmd = f[1] & 0xFF;
        switch (cmd) {
            case 0x1C:   // sticks
                synchronized (this) {
                    aileron = f[4] & 0xFF; elevator = f[5] & 0xFF; throttle = f[6] & 0xFF; rudder = f[7] & 0xFF;
                    if ((f[8] & 1) != 0 && (stickBits & 1) == 0) locked = !(motorsOn = !motorsOn);   // lock bit pulse: unlock / lock
                    if ((f[8] & 16) != 0 && (stickBits & 16) == 0) lamp = !lamp;         // lamp bit pulse
                    stickBits = f[8];
                    stickMs = System.currentTimeMillis();
                }
                break;
            case 0x1D:   // take-off / land pulse
                if ((f[4] & 0xFF) == 8) {   // one-key pulse: repeats within a second count once
                    if (System.currentTimeMillis() - lastPulseMs > 1000) motorsOn = !(locked = !(flying = !flying));   // landed: motors off and locked
                    lastPulseMs = System.currentTimeMillis();
                } else if (f[4] == 16) {   // throttle-hand pulse, counted once like the others
                    if (lastSetCmd != 16 || System.currentTimeMillis() - lastHeadlessMs > 1000) throttleHand = 3 - throttleHand;
                    lastHeadlessMs = System.currentTimeMillis();
                } else if (f[4] == 1) {   // headless pulse: a repeat of the last frame within a second is a retry
                    if (lastSetCmd != 1 || System.currentTimeMillis() - lastHeadlessMs > 1000) headless = !headless;
                    lastHeadlessMs = System.currentTimeMillis();
                } else if (f[4] == 4) {   // compass calibration: 2 s per step
                    calibration = 40;
                }
                lastSetCmd = f[4];
                event(0xD0, fpFrame(0x1D, (byte) 1));
                break;
            case 0x20:
                gpsOn = f[4] == 1;
                event(0xD0, fpFrame(0x20, (byte) 1));
                break;
            case 0x18:   // photo: acked; the camera's takepicture, sent with it, takes the one photo
                event(0xD0, fpFrame(0x18, (byte) 1));
                break;
            case 0x19:
                setRecording(card && f[4] == 1);
                event(0xD0, fpFrame(0x18, (byte) (recording ? 1 : 0)));
                break;
            case 0x04:
                if (gpsOn) mode = 4;
                event(0xD0, fpFrame(cmd, (byte) (gpsOn ? 2 : 0)));
                break;
            case 0x01:
                synchronized (this) { phone = new double[]{le(f, 8) / 1e7, le(f, 4) / 1e7}; }
                break;
            case 0x1E:   // gimbal: its state frame (7 bytes, [4] bit 0) says a check runs while the app asks for one (bit 5)
                event(0xD0, fpFrame(0x1E, (byte) ((f[4] >> 5) & 1), (byte) 0, (byte) 0));
                break;
            case 0x1A:
                break;
            case 0x02:
                synchronized (this) { returnHeight = f[4] & 0xFF; fenceAltitude = f[5] & 0xFF; fenceDistance = (f[6] & 0xFF) | (f[7] & 0xFF) << 8; }
                event(0xD0, fpFrame(cmd, (byte) 1));
                break;
            case 0x03:
                synchronized (this) { radius = (f[4] & 0xFF) | (f[5] & 0xFF) << 8; }
                event(0xD0, fpFrame(cmd, (byte) 1));
                break;
            default:     // circle, cruise, return: accepted, the drone enters (or leaves) the mode
                synchronized (this) {
                    if (cmd == 0x06 || cmd == 0x08 || cmd == 0x16) mode = cmd == 0x06 ? 5 : cmd == 0x08 ? 6 : 3;
                    if (cmd == 0x05 || cmd == 0x07 || cmd == 0x09 || cmd == 0x17) mode = 0;
                    for (int o = cmd == 0x10 ? 5 : 4; cmd >= 0x10 && cmd <= 0x15 && o + 8 <= f.length; o += 8)
                        waypoints.add(new double[]{le(f, o) / 1e7, le(f, o + 4) / 1e7});
                }
                event(0xD0, fpFrame(cmd >= 0x10 && cmd <= 0x15 ? 0x10 : cmd, (byte) 1));
        }
    }

    /** 0x88 frame: [1] type, [2] length, checksum = low 8 bits of the sum of [1]..[n-2]. */
    static byte[] fcFrame(int type, byte[] f) {
        f[0] = (byte) 0x88; f[1] = (byte) type; f[2] = (byte) f.length;
        int s = 0;
        for (int i = 1; i < f.length - 1; i++) s += f[i] & 0xFF;
        f[f.length - 1] = (byte) s;
        return f;
    }

    void onCtrlPacket(byte[] f) throws Exception {
        byte[] st = new byte[9];
        synchronized (this) {
            lastCtrl = f;
            aileron = f[2] & 0xFF; elevator = f[3] & 0xFF; throttle = f[4] & 0xFF; rudder = f[5] & 0xFF;
            if ((f[10] & 1) != 0) flying = true;
            if ((f[10] & 6) != 0) flying = false;
            st[3] = (byte) (flying ? ((f[10] & 0x40) != 0 ? 2 : 1) : 0);
            st[4] = (byte) (f[12] & 0x0F);
            st[5] = (byte) (((f[10] >> 4) & 1) | (recording ? 4 : 0));
            st[6] = 7;
            st[7] = (byte) (voltage < 10.5 ? 2 : voltage < 11 ? 1 : 0);   // very low, low (battery level 0 of the signal byte), ok
        }
        event(0xD0, fcFrame(1, st));
    }

    void onHyFrame(byte[] f) throws Exception {
        int x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        if (f.length != (f[2] & 0xFF) + 4 || (x & 0xFF) != (f[f.length - 1] & 0xFF)) return;
        if (f[1] == 0x01) synchronized (this) {
            aileron = f[3] & 0xFF; elevator = f[4] & 0xFF; throttle = f[5] & 0xFF; rudder = f[6] & 0xFF;
        }
        else if (f[1] == 0x03) event(0xD0, hyFrame(0x83, (byte) 1));
        else if (f[1] == 0x04) event(0xD0, hyFrame(0x84, (byte) 1));
    }

    private static byte[] hyFrame(int cmd, byte... payload) {
        byte[] f = new byte[4 + payload.length];
        f[0] = 0x58; f[1] = (byte) cmd; f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = (byte) x;
        return f;
    }

    /** Moves the drone by its sticks (128 = centre) and sends the telemetry frames. */
    void tick(double dt) throws Exception {
        byte[] status, hyStatus, position, battery;
        synchronized (this) {
            double climb = (throttle - 128) / 127.0 * 3, fwd = (elevator - 128) / 127.0 * 5, side = (aileron - 128) / 127.0 * 5;
            altitude = Math.max(0, altitude + (flying ? climb : -1) * dt);   // not flying in the air: it comes down at 1 m/s
            yaw = ((yaw + (rudder - 128) / 127.0 * 90 * dt) % 360 + 360) % 360;
            speed = Math.hypot(fwd, side);
            double r = Math.toRadians(yaw);
            lat += (fwd * Math.cos(r) - side * Math.sin(r)) * dt / 111320.0;
            lng += (fwd * Math.sin(r) + side * Math.cos(r)) * dt / (111320.0 * Math.cos(Math.toRadians(lat)));
            byte[] p = new byte[26];
            le(p, 0, (int) Math.round(lng * 1e7), 4); le(p, 4, (int) Math.round(lat * 1e7), 4);
            double dist = Math.hypot((lat - homeLat) * 111320, (lng - homeLng) * 111320 * Math.cos(Math.toRadians(lat)));
            le(p, 8, (int) Math.min(32767, Math.round(dist)), 2);
            le(p, 10, fenceDistance, 2); p[12] = (byte) returnHeight; p[13] = (byte) radius; le(p, 14, fenceAltitude, 2);
            boolean ground = !flying && altitude <= 0;
            if (calibration > 0) calibration--;
            p[16] = (byte) Math.round(altitude);   // mode: calibration steps, the app's mode, landing, GPS / altitude hold, on the ground
            p[17] = (byte) (calibration > 20 ? 9 : calibration > 0 ? 10 : mode != 0 ? mode : !ground ? (!flying ? 11 : gpsOn ? 2 : 1) : locked ? (gpsOn ? 13 : 0) : 12);
            p[18] = (byte) Math.round(voltage * 10);
            p[19] = (byte) (satellites | (throttleHand == 1 ? 0x20 : 0)); p[20] = (byte) ((gpsOn ? 3 : 2) | (locked ? 32 : 0) | (headless ? 64 : 0));
            // signal: battery level 0-4 (0.5 V a step from 10.5 V), limits reported (0 = none), link while powered; status2: card recording, lamp, app control
            p[21] = (byte) ((int) Math.max(0, Math.min(4, (voltage - 10.5) / 0.5)) | 8 | (voltage > 0 ? 0x10 : 0));
            p[22] = (byte) Math.round(speed * 10);
            p[23] = (byte) ((recording ? 32 : 0) | (lamp ? 16 : 0) | (System.currentTimeMillis() - stickMs < 1000 ? 4 : 0));
            le(p, 24, (int) Math.round(yaw), 2);
            status = fpFrame(0x01, p);
            byte[] h = new byte[14];   // HY status: yaw, sensors valid (flow not in the level step, lidar not in the upright one), headless, battery warning
            le(h, 4, (int) Math.round(yaw * 100), 2);
            h[6] = (byte) ((gpsOn ? 1 : 0) | (calibration == 0 ? 2 : 0) | 0x3C | (calibration > 20 ? 0 : 0x40) | (calibration > 0 && calibration <= 20 ? 0 : 0x80));
            h[7] = (byte) (headless ? 11 : 0); h[8] = (byte) ((voltage < 11 ? 1 : 0) << 6);   // battery warning: low (the stand-in never returns home by itself)
            // throttle mode (0 locked, 1 ready to take off, 2 in the air), the app's mode (1 return, 2 follow, 3 circle, 4 cruise), satellites, GPS on
            h[9] = (byte) ((ground ? (locked ? 0 : 1) : 2) << 3 | (mode != 0 ? mode - 2 : 0) << 5);
            h[11] = (byte) ((satellites & 31) << 2); h[12] = (byte) (gpsOn ? 0x80 : 0);
            hyStatus = hyFrame(0x8B, h);
            byte[] q = new byte[13];
            le(q, 0, (int) Math.round(lat * 1e7), 4); le(q, 4, (int) Math.round(lng * 1e7), 4);
            int alt = (int) Math.round(altitude * 10) + 1000, spd = (int) Math.round(speed * 10);
            q[8] = (byte) alt; q[9] = (byte) (((alt >> 8) & 15) | ((spd & 15) << 4)); q[10] = (byte) (spd >> 4); q[11] = (byte) ((spd >> 12) & 1);
            q[12] = (byte) Math.round(temperature * 10);
            position = hyFrame(0x8C, q);
            battery = hyFrame(0x8F, new byte[]{0, 0, 0, 0, (byte) (Math.round(Math.max(0, Math.min(100, (voltage - 10.5) / 2 * 100))) << 1), 0, 0, 0});   // status B: charge in % (10.5 V empty, 12.5 V full) in bits 1-7 of byte 4
        }
        if (speaksFp) event(0xD0, status);
        if (speaksHy) event(0xD0, hyStatus);
        if (speaksHy) event(0xD0, position);
        if (speaksHy) event(0xD0, battery);
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | b[off + 3] << 24;
    }

    private static void le(byte[] b, int off, int v, int n) {
        for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> (8 * i));
    }
}
