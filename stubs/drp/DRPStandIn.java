/*
 * STAND-IN for the DRP scheduler server, which creates real virtual machines and networks on other
 * machines and is not rebuilt here. It keeps in memory what it is sent and answers with it, so that
 * every console command runs against it. Environments are read and written with the project's own
 * OVF classes; network bodies are kept as they came.
 *
 *   java -cp target/classes:target/test-classes drp.DRPStandIn [port [keystore.p12 password [https-port]]]
 *
 * The port defaults to 8080. Given a PKCS12 keystore and its password, the same resources are also
 * served over HTTPS (port 8443 by default), presenting the keystore's key and requiring a client
 * certificate that the keystore trusts.
 */
package drp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import net.lantator.scheduler.drp.client.DRPSecureClient;
import net.lantator.utils.ovf.EmotiveOVF;
import net.lantator.utils.ovf.OVFWrapperFactory;

public class DRPStandIn implements HttpHandler
{
    private final Map<String, String> environments = new LinkedHashMap<String, String>();
    private final Map<String, String> networks = new LinkedHashMap<String, String>();
    private int lastNetwork = 0;

    public static void main(String[] args) throws Exception
    {
        DRPStandIn drp = new DRPStandIn();
        drp.serve(HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0));
        if (args.length > 2)
        {
            drp.serve(secure(args.length > 3 ? Integer.parseInt(args[3]) : 8443, args[1], args[2].toCharArray()));
        }
    }

    /** Serves /DRP on the given server and starts it. */
    public HttpServer serve(HttpServer server)
    {
        server.createContext("/DRP", this);
        server.start();
        System.out.println("DRP stand-in listening on " + (server instanceof HttpsServer ? "https" : "http")
                + " port " + server.getAddress().getPort());
        return server;
    }

    /** An HTTPS server, not yet started, that presents the keystore's key and needs a client certificate. */
    public static HttpsServer secure(int port, String keystore, char[] password) throws Exception
    {
        final SSLContext context = DRPSecureClient.createContext(new FileInputStream(keystore), password);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context)
        {
            public void configure(HttpsParameters params)
            {
                SSLParameters ssl = context.getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        return server;
    }

    // Resources: /DRP/compute and /DRP/network (GET lists ids, POST adds one) and /DRP/{kind}/{id} (GET, DELETE).
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        String kind = path.length > 2 ? path[2] : "";
        String id = path.length > 3 ? path[3] : null;
        Map<String, String> store = kind.equals("compute") ? environments : kind.equals("network") ? networks : null;
        int status = 200;
        String answer;
        if (store == null)
        {
            status = 404;
            answer = "Unknown resource " + kind;
        }
        else if (id == null && method.equals("GET"))
        {
            StringBuilder ids = new StringBuilder();
            for (String key : store.keySet())
            {
                ids.append(key).append('\n');
            }
            answer = ids.toString();
        }
        else if (id == null && method.equals("POST"))
        {
            answer = read(exchange.getRequestBody());
            if (store == environments)
            {
                EmotiveOVF ovf;
                try
                {
                    ovf = new EmotiveOVF(OVFWrapperFactory.parse(answer));
                }
                catch (IOException e)
                {
                    send(exchange, 400, e.getMessage());
                    return;
                }
                id = ovf.getId();
                ovf.setProductProperty("VM.sourcehost", InetAddress.getLocalHost().getHostName());
                answer = ovf.toString();
            }
            else
            {
                id = String.valueOf(++lastNetwork);
            }
            if (store.containsKey(id))
            {
                status = 409;
                answer = "Environment " + id + " already exists";
            }
            else
            {
                store.put(id, answer);
                status = 201;
                answer = store == environments ? answer : id;
            }
        }
        else if (id == null || !store.containsKey(id))
        {
            status = 404;
            answer = "No " + kind + " with id " + id;
        }
        else if (method.equals("GET"))
        {
            answer = store.get(id);
        }
        else if (method.equals("DELETE"))
        {
            store.remove(id);
            answer = kind + " " + id + " deleted";
        }
        else
        {
            status = 405;
            answer = method + " not allowed";
        }
        send(exchange, status, answer);
    }

    private static void send(HttpExchange exchange, int status, String answer) throws IOException
    {
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
