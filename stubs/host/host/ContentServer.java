// Stands in for the app's content server (the building images on two hosts and the offline
// picture pack): an HTTP server on 127.0.0.1 serving the files of a folder, filled at its start with
// plain placeholder images made from the catalogue's ids and the pack zip of the same images.
package host;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentServer {

    /** The settings that point the app at the content server (see Building and OfflineDownloadDialog). */
    public static final String[] SETTINGS = {"builds.host", "builds.mirror", "downloads.host"};

    public final File folder;
    private HttpServer server;

    public ContentServer(File folder) {
        this.folder = folder;
    }

    /** Makes the placeholders from the catalogue, serves them and points the app's settings here. */
    public ContentServer start() throws Exception {
        File images = new File(folder, "builder/images");
        images.mkdirs();
        new File(folder, "BUILDER").mkdirs();
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/document.json").toPath()), StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "BUILDER/test.zip")))) {
            for (int pack = 0; pack <= 10; pack++) {
                JSONArray buildings = catalogue.optJSONArray("pack_" + pack);
                for (int i = 0; buildings != null && i < buildings.length(); i++) {
                    String[] id = buildings.getJSONObject(i).getString("id").split("_");
                    String name = String.format("img_%02d_%03d.jpg", Integer.parseInt(id[0]), Integer.parseInt(id[1]));
                    File image = new File(images, name);
                    placeholder(image, Integer.parseInt(id[0]), Integer.parseInt(id[1]));
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(image.toPath()));
                    zip.closeEntry();
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found && file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!"HEAD".equals(exchange.getRequestMethod())) out.write(body);
            }
        });
        server.start();
        for (String setting : SETTINGS) System.setProperty(setting, address());
        return this;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A solid image in a colour of its own per building. */
    private static void placeholder(File file, int pack, int position) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((pack * 0.29f + position * 0.11f) % 1f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) image.setRGB(x, y, colour.getRGB());
        ImageIO.write(image, "jpg", file);
    }
}
