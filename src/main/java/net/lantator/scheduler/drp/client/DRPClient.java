/*
 * Turns each DRP operation into one HTTP call through request. request opens the connection
 * through the overridable open, writes an optional UTF-8 body, and turns any non-2xx status or I/O
 * failure into VRMMSchedulerException. Compute bodies are OVF envelopes, written by
 * OVFWrapper.toString and read by parse. Network bodies are key=value lines, built by hand and
 * read back with Properties. Listings come back as one id per line and are split by lines.
 */
package net.lantator.scheduler.drp.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lantator.nuba.network.NUBANetwork;
import net.lantator.utils.ovf.OVFWrapper;
import net.lantator.utils.ovf.OVFWrapperFactory;
import net.lantator.vrmm.scheduler.VRMMSchedulerException;

/**
 * Speaks HTTP to the DRP scheduler server at http://host:port/DRP. Virtual machines are sent
 * and answered as OVF envelopes under compute/, networks as key=value lines under network/.
 */
public class DRPClient
{
    private final String host;
    private final String baseURL;

    public DRPClient(String host)
    {
        this(host, 8080);
    }

    public DRPClient(String host, int port)
    {
        this(host, "http://" + host + ":" + port + "/DRP");
    }

    /**
     * Protected so a subclass can pass a complete base URL, such as an https one, while host is
     * kept only for getHost.
     */
    protected DRPClient(String host, String baseURL)
    {
        this.host = host;
        this.baseURL = baseURL;
    }

    public String getHost()
    {
        return host;
    }

    /** Sends the descriptor and returns the one the server answers, as it created it. */
    public OVFWrapper createCompute(OVFWrapper ovf) throws VRMMSchedulerException
    {
        return parse(request("POST", "compute", ovf.toString()));
    }

    public void deleteCompute(String id) throws VRMMSchedulerException
    {
        request("DELETE", "compute/" + id, null);
    }

    /** Every environment on the server; a failure is logged and what was read so far returned. */
    public List<OVFWrapper> getAllEnvironments()
    {
        List<OVFWrapper> environments = new ArrayList<OVFWrapper>();
        try
        {
            // The listing is fetched once and each id then costs its own GET, so n machines take
            // n+1 requests.
            for (String id : lines(request("GET", "compute", null)))
            {
                environments.add(parse(request("GET", "compute/" + id, null)));
            }
        }
        catch (VRMMSchedulerException ex)
        {
            Logger.getLogger(DRPClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        return environments;
    }

    /** Sends the network and returns the id the server gave it. */
    public String createNetwork(NUBANetwork network) throws VRMMSchedulerException
    {
        // Values are joined without escaping, and a null field is written as the text "null".
        String body = "name=" + network.getName() + "\nbaseAddress=" + network.getBaseAddress()
                + "\nnetmask=" + network.getNetmask() + "\n";
        // The whole answer is taken as the new id; trim drops its trailing newline.
        return request("POST", "network", body).trim();
    }

    public List<String> getNetworks() throws VRMMSchedulerException
    {
        return lines(request("GET", "network", null));
    }

    public NUBANetwork getNetwork(String id) throws VRMMSchedulerException
    {
        Properties values = new Properties();
        try
        {
            // Properties.load parses the key=value lines, so a key missing from the answer leaves
            // that field null on the returned network.
            values.load(new StringReader(request("GET", "network/" + id, null)));
        }
        catch (IOException e)
        {
            throw new VRMMSchedulerException(e.getMessage());
        }
        NUBANetwork network = new NUBANetwork();
        network.setName(values.getProperty("name"));
        network.setBaseAddress(values.getProperty("baseAddress"));
        network.setNetmask(values.getProperty("netmask"));
        return network;
    }

    public void deleteNetwork(String id) throws VRMMSchedulerException
    {
        request("DELETE", "network/" + id, null);
    }

    /**
     * Every request opens its connection here; DRPSecureClient overrides this to install its TLS
     * socket factory.
     */
    protected HttpURLConnection open(URL url) throws IOException
    {
        return (HttpURLConnection) url.openConnection();
    }

    /** Sends one request and returns the answer's body; a refused request throws with the server's message. */
    private String request(String method, String path, String body) throws VRMMSchedulerException
    {
        try
        {
            HttpURLConnection connection = open(new URL(baseURL + "/" + path));
            connection.setRequestMethod(method);
            // Output is enabled only when there is a body, so GET and DELETE send none.
            if (body != null)
            {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the answer. For a status such as 404
            // the body comes from the error stream, which may be null and is then read as empty.
            int status = connection.getResponseCode();
            boolean refused = status < 200 || status > 299;
            String answer = read(refused ? connection.getErrorStream() : connection.getInputStream());
            if (refused)
            {
                // A refusal with an empty body still reports its code, e.g. "HTTP 500".
                throw new VRMMSchedulerException(answer.length() > 0 ? answer.trim() : "HTTP " + status);
            }
            return answer;
        }
        catch (IOException e)
        {
            throw new VRMMSchedulerException(method + " " + baseURL + "/" + path + " failed: " + e);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives an empty string.
     */
    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null)
        {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Splits on newlines, trims each line and drops blank ones, so "a\n\n b \n" becomes [a, b].
     */
    private static List<String> lines(String text)
    {
        List<String> lines = new ArrayList<String>();
        for (String line : text.split("\n"))
        {
            if (line.trim().length() > 0)
            {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /**
     * Keeps only the message of the parser's IOException.
     */
    private static OVFWrapper parse(String xml) throws VRMMSchedulerException
    {
        try
        {
            return OVFWrapperFactory.parse(xml);
        }
        catch (IOException e)
        {
            throw new VRMMSchedulerException(e.getMessage());
        }
    }
}
