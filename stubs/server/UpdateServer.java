// Stand-in for the app's server at app.example, run with the JDK alone: an HTTPS server on port 443
// that serves a folder's files under /download/ and keeps the bodies of uploads sent to /upload/NAME
// in FOLDER/uploads/NAME.
// java stubs/server/UpdateServer.java FOLDER KEYSTORE.p12 PASSWORD
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
  public static void main(String[] args) throws Exception {
    Path folder = Path.of(args[0]).toAbsolutePath().normalize();
    char[] password = args[2].toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
      keys.load(in, password);
    }
    KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    managers.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(managers.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/download/", exchange -> {
      Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/download/".length())).normalize();
      if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(folder) || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
          Files.copy(file, out);
        }
      }
      System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getResponseCode());
      exchange.close();
    });
    server.createContext("/upload/", exchange -> {
      Path uploads = folder.resolve("uploads");
      Path file = uploads.resolve(exchange.getRequestURI().getPath().substring("/upload/".length())).normalize();
      if (!file.startsWith(uploads) || file.equals(uploads)) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        Files.createDirectories(uploads);
        Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
        exchange.sendResponseHeaders(200, -1);
      }
      System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getResponseCode());
      exchange.close();
    });
    server.start();
    System.out.println("Serving " + folder + " at https://app.example/ (port 443)");
  }
}
