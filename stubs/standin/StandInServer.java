/*
 * Serves every endpoint from one HttpServer on a cached thread pool: the constructor parses
 * pipe-separated group, channel, song and ad lines from the data file, takes the CRC32 of the
 * whole file as the configuration revision, and handle() routes each request by its path.
 * Playlists, search results, ICY titles and one-colour PNGs are all computed on each request from
 * those lists and the clock, so the only state that changes after start-up is the received log and
 * the stream generation counter.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app talks to, none of which can be had here: remote configuration,
 * channel and playlist feeds, search, the ICY/AAC relay, logos and covers, the full-screen ad
 * service and the analytics collectors. Every answer is computed from the data file
 * (stubs/standin/data.txt) and the clock; what the collectors and ad pings receive is listed at
 * /received.
 *
 * Usage: java standin.StandInServer [port] [data file]; port 8089 and stubs/standin/data.txt by
 * default.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8089;

    private final List<String[]> groups = new ArrayList<>();
    private final List<String[]> channels = new ArrayList<>();
    private final List<String[]> songs = new ArrayList<>();
    private String[] ad;
    private final String revision;
    private final String base;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Streams opened before the last dropStreams() end, as a lost connection would. */
    private volatile int streamGeneration;
    private HttpServer server;

    public StandInServer(int port, String dataFile) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(dataFile));
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split("\\|");
            switch (f[0]) {
                case "group": groups.add(f); break;
                case "channel": channels.add(f); break;
                case "song": songs.add(f); break;
                case "ad": ad = f; break;
                default: break;
            }
        }
        revision = crc(data);
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer s = new StandInServer(port, args.length > 1 ? args[1] : "stubs/standin/data.txt");
        s.start();
        System.out.println("stand-in server on " + s.base);
    }

    public void start() {
        server.start();
    }

    /** Cuts every stream that is open now. */
    public void dropStreams() {
        streamGeneration++;
    }

    /** What the relay, the collectors, the ad pings and the configuration got so far, one "METHOD path?query" a line. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static String crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return Long.toHexString(crc.getValue());
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/relay/")) {
                received.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                int channelId = Integer.parseInt(path.substring(7));
                if (songsOf(channelId).isEmpty()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    stream(ex, channelId);
                }
                return;
            }
            boolean collector = path.startsWith("/hits") || path.startsWith("/stream-hits") || path.startsWith("/ads/hit")
                    || path.startsWith("/ads/click") || path.equals("/landing");
            if (collector || path.equals("/configs")) {
                received.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            if (collector) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/configs")) {
                config(ex);
            } else if (path.equals("/channels.json")) {
                send(ex, 200, "application/json", channelList().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/playlists.json")) {
                send(ex, 200, "application/json", playlists().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/search/")) {
                send(ex, 200, "application/json", search(path.substring(8), query(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/logo/") || path.startsWith("/cover/") || path.startsWith("/ads/banner/")
                    || path.startsWith("/ads/prelanding/")) {
                image(ex, path);
            } else if (path.equals("/ads/fullscreen")) {
                send(ex, 200, "application/json", adJson(query(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/received")) {
                send(ex, 200, "text/plain", String.join("\n", received()).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = status == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** argsHash covers the client's arguments, so another app version or device gets a new one. */
    private void config(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        StringBuilder args = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("revision") && !e.getKey().equals("argsHash") && !e.getKey().equals("setup")) {
                args.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        String argsHash = crc(args.toString().getBytes(StandardCharsets.UTF_8));
        if (revision.equals(q.get("revision")) && argsHash.equals(q.get("argsHash"))) {
            send(ex, 304, "application/json", new byte[0]);
            return;
        }
        String body = "{\"result\":{\"revision\":" + json(revision) + ",\"argsHash\":" + json(argsHash) + ",\"configs\":[{"
                + "\"streams\":{\"relay\":" + json(base + "/relay") + "},"
                + "\"gemius_stream\":{\"tree\":\"openfm\",\"id\":\"stream\",\"hit_collector\":" + json(base + "/stream-hits")
                + ",\"additional\":{\"platform\":\"android\"}},"
                + "\"gemius_traffic\":{\"hit_collector\":" + json(base + "/hits") + "},"
                + "\"search\":{\"url\":" + json(base + "/search") + "},"
                + "\"channels\":{\"list\":" + json(base + "/channels.json") + ","
                + "\"logos\":{\"square\":" + json(base + "/logo/%(id)_%(width)x%(height)_%(version)_%(bgcolor).png") + "},"
                + "\"playlists\":{\"album_cover\":" + json(base + "/cover/%(id)_%(width)x%(height).png") + ","
                + "\"all_channels\":{\"long\":" + json(base + "/playlists.json") + "}}},"
                + "\"ads\":{\"fullscreen_placement\":" + json(base + "/ads/fullscreen") + "}}]}}";
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private String channelList() {
        StringBuilder sb = new StringBuilder("{\"channels\":[");
        for (int i = 0; i < channels.size(); i++) {
            String[] c = channels.get(i);
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(c[1]).append(",\"instance_id\":").append(c[2])
                    .append(",\"name\":").append(json(c[4])).append(",\"group_id\":").append(c[3])
                    .append(",\"params\":{\"attractiveness_prio\":").append(c[7]).append(",\"recommended_prio\":").append(c[8])
                    .append("},\"logo\":{\"date\":").append(c[6]).append(",\"url\":")
                    .append(json(base + "/logo/" + c[1] + "_500x500_" + c[6] + "_black.png")).append("}}");
        }
        sb.append("],\"groups\":[");
        for (int i = 0; i < groups.size(); i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(groups.get(i)[1]).append(",\"name\":")
                    .append(json(groups.get(i)[2])).append('}');
        }
        return sb.append("]}").toString();
    }

    private List<String[]> songsOf(int channelId) {
        List<String[]> list = new ArrayList<>();
        for (String[] s : songs) {
            if (Integer.parseInt(s[1]) == channelId) {
                list.add(s);
            }
        }
        return list;
    }

    /** A track of the channel's endless loop of songs: {id, begin, end} in epoch seconds, and its song. */
    private static final class Slot {
        long id;
        long begin;
        long end;
        String[] song;
    }

    /**
     * The channel plays its songs in a loop that started at the epoch; slot 0 is the one playing
     * at the given time, -1 the one before it.
     */
    private List<Slot> schedule(int channelId, long nowSeconds, int before, int after) {
        List<String[]> list = songsOf(channelId);
        long cycle = 0;
        for (String[] s : list) {
            cycle += Long.parseLong(s[6]);
        }
        long loop = nowSeconds / cycle;
        long start = loop * cycle;
        int index = 0;
        while (start + Long.parseLong(list.get(index)[6]) <= nowSeconds) {
            start += Long.parseLong(list.get(index)[6]);
            index++;
        }
        long number = loop * list.size() + index;
        for (int i = 0; i < before; i++) {
            number--;
            start -= Long.parseLong(list.get((int) (number % list.size()))[6]);
        }
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < before + 1 + after; i++, number++) {
            Slot slot = new Slot();
            slot.song = list.get((int) (number % list.size()));
            slot.id = (number % 20_000_000L) * 100 + channelId;
            slot.begin = start;
            slot.end = start + Long.parseLong(slot.song[6]);
            start = slot.end;
            slots.add(slot);
        }
        return slots;
    }

    /** The playing track, the one before and the next five of each channel; refreshed when the first ends. */
    private String playlists() {
        long now = System.currentTimeMillis() / 1000;
        long refresh = Long.MAX_VALUE;
        StringBuilder sb = new StringBuilder("{\"channels\":[");
        for (int i = 0; i < channels.size(); i++) {
            int id = Integer.parseInt(channels.get(i)[1]);
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(id).append(",\"tracks\":[");
            List<Slot> slots = schedule(id, now, 1, 5);
            refresh = Math.min(refresh, slots.get(1).end - now);
            for (int j = 0; j < slots.size(); j++) {
                Slot t = slots.get(j);
                sb.append(j > 0 ? "," : "").append("{\"id\":").append(t.id).append(",\"begin\":").append(t.begin)
                        .append(",\"end\":").append(t.end).append(",\"song\":{\"title\":").append(json(t.song[3]))
                        .append(",\"artist\":").append(json(t.song[2])).append(",\"album\":{\"year\":").append(t.song[5])
                        .append(",\"title\":").append(json(t.song[4])).append(",\"cover_uri\":")
                        .append(json("album" + Math.abs(t.song[4].hashCode()))).append("}}}");
            }
            sb.append("]}");
        }
        return sb.append("],\"refresh_point\":").append(Math.max(refresh, 1)).append('}').toString();
    }

    private String search(String what, Map<String, String> q) {
        StringBuilder sb = new StringBuilder("{\"result\":{\"status\":0,");
        if (what.equals("channels.json")) {
            String tag = q.getOrDefault("tag", "").toLowerCase(Locale.ROOT);
            List<String> ids = new ArrayList<>();
            for (String[] c : channels) {
                for (String t : c[5].split(",")) {
                    if (!tag.isEmpty() && t.startsWith(tag)) {
                        ids.add(c[1]);
                        break;
                    }
                }
            }
            return sb.append("\"channels\":[").append(String.join(",", ids)).append("]}}").toString();
        }
        boolean bySong = what.equals("most_played/songs.json");
        String name = q.getOrDefault("name", "").toLowerCase(Locale.ROOT);
        Map<String, List<String>> hits = new LinkedHashMap<>();
        Map<String, String[]> first = new LinkedHashMap<>();
        for (String[] s : songs) {
            String key = bySong ? s[2] + "|" + s[3] : s[2];
            boolean match = s[2].toLowerCase(Locale.ROOT).contains(name)
                    || (bySong && s[3].toLowerCase(Locale.ROOT).contains(name));
            if (!name.isEmpty() && match) {
                first.putIfAbsent(key, s);
                List<String> ids = hits.computeIfAbsent(key, k -> new ArrayList<>());
                if (!ids.contains(s[1])) {
                    ids.add(s[1]);
                }
            }
        }
        sb.append(bySong ? "\"most_played_songs\":[" : "\"most_played_artists\":[");
        int i = 0;
        for (Map.Entry<String, List<String>> e : hits.entrySet()) {
            String[] s = first.get(e.getKey());
            sb.append(i++ > 0 ? "," : "").append('{');
            if (bySong) {
                sb.append("\"song_name\":").append(json(s[3])).append(',');
            }
            sb.append("\"artist_name\":").append(json(s[2])).append(",\"channels\":[")
                    .append(String.join(",", e.getValue())).append("]}");
        }
        return sb.append("]}}").toString();
    }

    /** A PNG of one colour, its size from "WxH" in the path (banners: fs=Wx0, portrait 2:3). */
    private void image(HttpExchange ex, String path) throws IOException {
        int width = 100;
        int height = 100;
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(path);
        String params = ex.getRequestHeaders().getFirst("X-MMP-Params");
        Matcher fs = Pattern.compile("fs=(\\d+)x").matcher(params == null ? "" : params);
        if (m.find()) {
            width = Integer.parseInt(m.group(1));
            height = Integer.parseInt(m.group(2));
        } else if (fs.find()) {
            width = Math.max(1, Integer.parseInt(fs.group(1)));
            height = path.contains("portrait") ? width * 3 / 2 : width * 2 / 3;
        }
        BufferedImage image = new BufferedImage(Math.min(width, 2000), Math.min(height, 2000), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private String adJson(Map<String, String> q) {
        String channel = q.getOrDefault("channelid", "0");
        return "{\"adType\":\"standard\",\"hit\":" + json(base + "/ads/hit?channel=" + channel)
                + ",\"click\":" + json(base + "/ads/click?channel=" + channel)
                + ",\"banners\":{\"portrait\":" + json(base + "/ads/banner/portrait.png")
                + ",\"landscape\":" + json(base + "/ads/banner/landscape.png") + "}"
                + ",\"prelanding\":{\"portrait\":" + json(base + "/ads/prelanding/portrait.png")
                + ",\"landscape\":" + json(base + "/ads/prelanding/landscape.png") + "}"
                + ",\"landing\":" + json(base + ad[1]) + ",\"show\":" + ad[2] + ",\"repeat\":" + ad[3]
                + ",\"delay\":" + ad[4] + ",\"close\":" + ad[5] + "}";
    }

    /**
     * ADTS AAC frames (44.1 kHz stereo, silent payload) at about real time, with an ICY metadata
     * block after every METAINT audio bytes naming the song scheduled now on the channel.
     */
    private void stream(HttpExchange ex, int channelId) throws IOException {
        final int metaint = 2048;
        ex.getResponseHeaders().set("Content-Type", "audio/aac");
        ex.getResponseHeaders().set("icy-metaint", String.valueOf(metaint));
        ex.sendResponseHeaders(200, 0);
        byte[] frame = new byte[7 + 200];
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (0x40 | (4 << 2) | 0);
        frame[3] = (byte) (0x80 | ((length >> 11) & 0x03));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 0x07) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        OutputStream out = ex.getResponseBody();
        int untilMeta = metaint;
        long started = System.currentTimeMillis();
        int generation = streamGeneration;
        try {
            for (long sent = 0; generation == streamGeneration; sent++) {
                int offset = 0;
                while (offset < frame.length) {
                    int n = Math.min(frame.length - offset, untilMeta);
                    out.write(frame, offset, n);
                    offset += n;
                    untilMeta -= n;
                    if (untilMeta == 0) {
                        out.write(metadata(channelId));
                        untilMeta = metaint;
                    }
                }
                out.flush();
                long due = started + sent * 1024 * 1000 / 44100 - 1000;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
        ex.close();
    }

    private byte[] metadata(int channelId) {
        long now = System.currentTimeMillis();
        Slot slot = schedule(channelId, now / 1000, 0, 0).get(0);
        String text = "StreamTitle='" + slot.song[2] + " - " + slot.song[3] + "';GGTrackId='" + slot.id
                + "';GGTime='" + String.format(Locale.ROOT, "%.3f", now / 1000.0) + "';";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }
}
