// Stand-in for the app's backend server (https://service.example/v1.0), which can't be had here: a
// small working HTTP server that issues codes, "sends" each by printing the SMS, checks them, issues
// user secrets and answers the message list from a JSON data file, re-read on each request.
// Start: java backend.BackendServer PORT DATA_FILE (it listens on 127.0.0.1 only).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final String PATH = "/v1.0";
    private static final int CODE_LENGTH = 4;
    private static final String CODE_PATH = PATH + "/action/code/";

    private final File mDataFile;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> mPushTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> mCodesSent = new ConcurrentHashMap<>();

    public BackendServer(File dataFile) {
        mDataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(new File(args[1]));
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])) + PATH);
    }

    /**
     * Port 0 takes a free one; the port taken is returned.
     */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CODE_PATH, this::handleCode);
        server.createContext(PATH + "/model/message", this::handleMessages);
        server.createContext(PATH + "/logo/", this::handleLogo);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * The code last sent to this phone by SMS, or null.
     */
    public String sentCode(String phone) {
        return mCodes.get(phone);
    }

    public int codesSent(String phone) {
        return mCodesSent.getOrDefault(phone, 0);
    }

    public String pushToken(String phone) {
        return mPushTokens.get(phone);
    }

    private void handleCode(HttpExchange exchange) throws IOException {
        String phone = exchange.getRequestURI().getPath().substring(CODE_PATH.length());
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < CODE_LENGTH; i++) {
                code.append(mRandom.nextInt(10));
            }
            mCodes.put(phone, code.toString());
            mCodesSent.merge(phone, 1, Integer::sum);
            System.out.println("SMS to +" + phone + ": your code is " + code);
            JsonObject length = new JsonObject();
            length.addProperty("length", CODE_LENGTH);
            JsonObject payload = new JsonObject();
            payload.add("code", length);
            answer(exchange, 200, payload);
        } else {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String code = body.has("code") ? body.get("code").getAsString() : null;
            if (code == null || !code.equals(mCodes.get(phone))) {
                answer(exchange, 403, null);
                return;
            }
            mCodes.remove(phone);
            String secret = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
            mSecrets.put(phone, secret);
            if (body.has("push-token") && !body.get("push-token").isJsonNull()) {
                mPushTokens.put(phone, body.get("push-token").getAsString());
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("user-secret", secret);
            answer(exchange, 200, payload);
        }
    }

    private void handleMessages(HttpExchange exchange) throws IOException {
        String secret = exchange.getRequestHeaders().getFirst("User-Secret");
        String phone = exchange.getRequestHeaders().getFirst("User-ID");
        if (phone == null || secret == null || !secret.equals(mSecrets.get(phone))) {
            answer(exchange, 401, null);
            return;
        }
        JsonArray messages = JsonParser.parseString(new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        String logoUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/logo/";
        for (JsonElement message : messages) {
            JsonObject organization = message.getAsJsonObject().getAsJsonObject("organization");
            organization.addProperty("logo", logoUrl + organization.get("logo").getAsString());
        }
        JsonObject payload = new JsonObject();
        payload.add("messages", messages);
        answer(exchange, 200, payload);
    }

    /**
     * Each logo is a plain square in a colour of its own, taken from its name.
     */
    private void handleLogo(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private void answer(HttpExchange exchange, int status, JsonObject payload) throws IOException {
        JsonObject body = new JsonObject();
        if (payload != null) {
            body.add("payload", payload);
        } else {
            body.addProperty("error", status == 401 ? "unknown credentials" : "wrong code");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
