/*
 * Stand-in for the status API and the maker API that api.ApiClient calls, which can't be had here:
 * a plain JDK HTTP server whose replies are computed from a catalog (catalog.tsv beside this file,
 * one "api, category, video" row each) and the request. It also draws the thumbnails and the maker
 * categories' images as solid-colour PNG files.
 */
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ContentServer {
    static final int PAGE_SIZE = 10;

    private final List<String[]> rows = new ArrayList<>();
    private HttpServer server;
    private String base;

    public ContentServer(List<String> catalog) {
        for (String line : catalog) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
    }

    public static List<String> catalog() throws IOException {
        return Files.readAllLines(Path.of("stubs", "catalog.tsv"));
    }

    /** Starts on the given port (0 for a free one) and returns the base URL for api.ApiClient. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/status", this::status);
        server.createContext("/maker/categories", this::makerCategories);
        server.createContext("/maker/videos", this::makerVideos);
        server.createContext("/thumbs/", this::thumb);
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void status(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String type = query.getOrDefault("type", "");
        if (type.equals("category")) {
            reply(exchange, categories("status", name -> name + ".png"));
            return;
        }
        List<String> filter = Arrays.asList(query.getOrDefault("filter", "").split(","));
        List<Map<String, String>> videos = videos("status", row -> (!type.equals("search")
                || row[1].equals(query.get("cat"))) && (filter.contains("") || filter.contains(row[1])));
        reply(exchange, page(videos, query.getOrDefault("page", "1")));
    }

    private void makerCategories(HttpExchange exchange) throws IOException {
        boolean latest = "Latest".equals(body(exchange).get("cat").getAsString());
        reply(exchange, Map.of("msg", latest ? categories("maker", name -> base + "thumbs/" + name + ".png") : List.of()));
    }

    private void makerVideos(HttpExchange exchange) throws IOException {
        JsonObject params = body(exchange);
        String cat = params.get("cat").getAsString();
        List<Map<String, String>> videos = videos("maker", row -> cat.equals("Latest") || row[1].equals(cat));
        reply(exchange, Map.of("msg", page(videos, params.get("page").getAsString())));
    }

    private void thumb(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/thumbs/".length());
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    /** The api's categories in catalog order, each with the image that image() names for it. */
    private List<Map<String, String>> categories(String api, Function<String, String> image) {
        return rows.stream().filter(row -> row[0].equals(api)).map(row -> row[1]).distinct().map(name -> {
            Map<String, String> category = new LinkedHashMap<>();
            category.put("category", name);
            category.put("image_url", image.apply(name));
            return category;
        }).collect(Collectors.toList());
    }

    private List<Map<String, String>> videos(String api, java.util.function.Predicate<String[]> keep) {
        return rows.stream().filter(row -> row[0].equals(api) && keep.test(row)).map(row -> {
            Map<String, String> video = new LinkedHashMap<>();
            video.put("thumbImage", base + "thumbs/" + row[2] + ".png");
            video.put("videoUrl", base + "videos/" + row[2] + ".mp4");
            return video;
        }).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, String page) {
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void reply(HttpExchange exchange, Object json) throws IOException {
        send(exchange, "application/json", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
