// Stand-in for the style server, a neural renderer that cannot be had here. It keeps the picture each uid posts and
// answers POST /<uid>/<styleId>/<package> with a JPEG of the same size computed from that picture, differently for
// each style id; a "nopic" body reuses the uid's kept picture, and with none kept the answer is no picture.
// Run: java -cp target/classes styleserver.StyleServer <port>
package styleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StyleServer {

    public static HttpServer start(int port) throws IOException {
        final Map<String, BufferedImage> pictures = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] path = exchange.getRequestURI().getPath().split("/");
                BufferedImage picture = ImageIO.read(exchange.getRequestBody());
                if (picture != null) {
                    pictures.put(path[1], picture);
                } else {
                    picture = pictures.get(path[1]);
                }
                byte[] answer = picture == null ? "nopic".getBytes() : render(picture, path[2]);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    // Posterizes the picture to a number of levels and blends it with a tint, both taken from the style id
    static byte[] render(BufferedImage picture, String styleId) throws IOException {
        int seed = styleId.hashCode() * 0x9E3779B1;
        int levels = 2 + Math.floorMod(seed, 5);
        BufferedImage art = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < art.getHeight(); y++) {
            for (int x = 0; x < art.getWidth(); x++) {
                int rgb = picture.getRGB(x, y);
                int result = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int level = ((rgb >> shift) & 0xFF) * levels / 256 * 255 / (levels - 1);
                    result |= ((level + ((seed >> shift) & 0xFF)) / 2) << shift;
                }
                art.setRGB(x, y, result);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(art, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Style server stand-in listening on 127.0.0.1:" + args[0]);
    }
}
