// The stand-in servers on this machine (the SDK gateway, its pay gate and H5 pages, the chat socket, the game's web page): port 80 for http, 443 with a self-signed certificate for https (web.example, the gateway and its pay gate). stubs/hosts points the hosts at 127.0.0.1.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServers {

    /** A 1x1 blue PNG: the contact picture, chat pictures and the game's images. */
    static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mOwrr0LAAKMAZYhTdiWAAAAAElFTkSuQmCC", android.util.Base64.DEFAULT);

    public final ChatService chat = new ChatService();
    public final Gateway gateway = new Gateway(chat);
    /** How often the game's web server was asked for each path. */
    public final Map<String, Integer> webRequests = new HashMap<>();

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();

    public StandInServers start() throws Exception {
        chat.setGateway(gateway);
        Dispatcher hosts = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // HTTP/2 (over TLS) names the host in ":authority".
                    String host = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
                    if (host.startsWith("web.example")) {
                        return web(request.getPath());
                    }
                    if (host.startsWith("test.sdk.gateway.paygate.example")) {
                        return PayGate.page(request);
                    }
                    if (request.getPath().startsWith("/chat")) {
                        return chat.upgrade(request);
                    }
                    return gateway.dispatch(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500);
                }
            }
        };
        http.setDispatcher(hosts);
        https.setDispatcher(hosts);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin-key.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https.useHttps(tls.getSocketFactory(), false);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http.start(local, 80);
        https.start(local, 443);
        return this;
    }

    public void shutdown() throws IOException {
        http.shutdown();
        https.shutdown();
    }

    /** The game's web page and its resources. */
    private synchronized MockResponse web(String path) {
        String p = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        webRequests.merge(p, 1, Integer::sum);
        if (p.equals("/menpai/appointment/index.html")) {
            return Gateway.page("<html><head><meta charset=\"utf-8\"><title>我的门派</title>"
                    + "<script src=\"game.json\"></script></head><body><h1>我的门派</h1>"
                    + "<button onclick=\"yofi.login(JSON.stringify({callback:'onLogin'}))\">登录</button></body></html>");
        }
        if (p.equals("/menpai/appointment/game.json")) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"name\":\"我的门派\",\"version\":1}");
        }
        if (p.endsWith(".png")) {
            okio.Buffer body = new okio.Buffer();
            body.write(PNG);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(body);
        }
        return new MockResponse().setResponseCode(404);
    }
}
