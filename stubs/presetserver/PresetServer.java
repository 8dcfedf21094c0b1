// Stand-in for the preset server, which can't be had: serves GET /presets/<archive>.zip for every
// preset of src/main/assets/json/presets.json that is not preloaded, and GET /previews/<archive>.wav
// for every preset. Each archive holds generated tones (Pad_0..29.wav, and Oneshot_0..11.mp3 that
// hold WAV bytes, as PresetManager names them); a preview is a generated tone too.
package presetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PresetServer {

    private HttpServer server;
    private Map<String, byte[]> files = new HashMap<>();

    public void start(int port) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/json/presets.json")),
                StandardCharsets.UTF_8);
        JSONArray presets = new JSONArray(json);
        for (int i = 0; i < presets.length(); i++) {
            JSONObject preset = presets.getJSONObject(i);
            files.put("/previews/" + preset.getString("archive") + ".wav", tone(220 * (i + 1), 2.0));
            if (!preset.getBoolean("isPreload")) {
                files.put("/presets/" + preset.getString("archive") + ".zip", makeArchive(i));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                if (body == null || !exchange.getRequestMethod().equals("GET")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type",
                        exchange.getRequestURI().getPath().endsWith(".wav") ? "audio/wav" : "application/zip");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    // Sent in pieces with short pauses, like a slow network, so progress shows.
                    for (int off = 0; off < body.length; off += 16384) {
                        out.write(body, off, Math.min(16384, body.length - off));
                        out.flush();
                        Thread.sleep(10);
                    }
                } catch (InterruptedException | IOException ignored) {
                    // The client went away (a cancelled download).
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static byte[] makeArchive(int presetNum) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < 30; i++) {
            zip.putNextEntry(new ZipEntry("Pad_" + i + ".wav"));
            zip.write(tone(110 * (presetNum + 1) + 15 * i, 1.0));
            zip.closeEntry();
        }
        for (int i = 0; i < 12; i++) {
            zip.putNextEntry(new ZipEntry("Oneshot_" + i + ".mp3"));
            zip.write(tone(440 + 40 * i, 0.5));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // A fading sine as 16-bit mono 22050 Hz WAV bytes.
    private static byte[] tone(double hz, double seconds) {
        int rate = 22050;
        int samples = (int) (rate * seconds);
        byte[] wav = new byte[44 + samples * 2];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = 1.0 - (double) i / samples;
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 12000 * fade));
        }
        return wav;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new PresetServer().start(port);
        System.out.println("Preset server on http://127.0.0.1:" + port + "/");
    }
}
