/*
 * Stand-in for the company's Odoo-style XML-RPC server (replaces it for runs and tests): HTTP on 127.0.0.1,
 * XML-RPC at POST /xmlrpc/2/common and /xmlrpc/2/object, and plain GETs for pictures (/img/<kind>/<id>.png),
 * receipts (/receipt/<order id>.pdf) and blog pages (/blog/<id>). The records and methods are in Store.
 *
 * Run from the project root: java -cp <classes>:<jars> stubserver.StubServer [port]   (default port from the seed)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern IMG = Pattern.compile("/img/([a-z]+)/(\\d+)\\.png"),
            RECEIPT = Pattern.compile("/receipt/(\\d+)\\.pdf"), BLOG = Pattern.compile("/blog/(\\d+)/?");
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final XmlRpcStreamServer common = rpc(false), object = rpc(true);
    private final ThreadLocal<String> base = new ThreadLocal<>(); // http://<Host of the current request>

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Loads the seed and serves it on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws Exception {
        return new StubServer(Store.load(), port);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Store store = Store.load();
        StubServer s = new StubServer(store, args.length > 0 ? Integer.parseInt(args[0]) : store.d.settings.port);
        Store.User customer = store.d.users.stream().filter(u -> u.id != Store.SERVICE_UID).findFirst().orElse(null);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort() + " (db " + store.d.settings.db + ")");
        if (customer != null) System.out.println("Customer login: " + customer.login + " / " + customer.password);
    }

    /** An XML-RPC endpoint: the library parses the call and writes the reply or the fault; Store does the work. */
    private XmlRpcStreamServer rpc(boolean isObject) {
        XmlRpcStreamServer s = new XmlRpcStreamServer() {
            @Override protected void logError(Throwable t) { System.out.println("[fault] " + t.getMessage()); }
        };
        s.setHandlerMapping(method -> request -> {
            Object[] p = new Object[request.getParameterCount()];
            for (int i = 0; i < p.length; i++) p[i] = request.getParameter(i);
            try {
                return isObject ? store.object(method, p, base.get()) : store.common(method, p);
            } catch (XmlRpcException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new XmlRpcException(1, "Server error in " + method + ": " + e);
            }
        });
        return s;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            base.set("http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host));
            Matcher m;
            if ("POST".equals(ex.getRequestMethod()) && (path.equals("/xmlrpc/2/common") || path.equals("/xmlrpc/2/object"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                (path.endsWith("common") ? common : object).execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                    public InputStream newInputStream() { return ex.getRequestBody(); }
                    public OutputStream newOutputStream() { return out; }
                    public void close() { }
                });
                reply(ex, 200, "text/xml", out.toByteArray());
            } else if (!"GET".equals(ex.getRequestMethod())) {
                reply(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if ((m = IMG.matcher(path)).matches()) {
                File f = new File(new File(store.imgDir, m.group(1)), m.group(2) + ".png");
                reply(ex, f.isFile() ? 200 : 404, "image/png", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            } else if ((m = RECEIPT.matcher(path)).matches()) {
                byte[] pdf = store.receiptPdf(Integer.parseInt(m.group(1)));
                reply(ex, pdf != null ? 200 : 404, "application/pdf", pdf != null ? pdf : new byte[0]);
            } else if ((m = BLOG.matcher(path)).matches()) {
                String html = store.blogHtml(Integer.parseInt(m.group(1)), base.get());
                reply(ex, html != null ? 200 : 404, "text/html; charset=utf-8", (html != null ? html : "not found").getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.out.println("[http] " + ex.getRequestURI() + ": " + e);
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
