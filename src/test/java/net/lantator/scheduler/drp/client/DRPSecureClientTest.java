/*
 * Runs a create, list and delete round trip over HTTPS. keytool generates a self-signed localhost
 * key pair in a temporary PKCS12 file, and the DRPStandIn HTTPS server presents it.
 * DRPSecureClient both presents and trusts the same keystore.
 */
package net.lantator.scheduler.drp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsServer;

import drp.DRPStandIn;
import net.lantator.utils.ovf.EmotiveOVF;
import net.lantator.utils.ovf.OVFWrapper;

public class DRPSecureClientTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsListsAndDeletesOverHttps() throws Exception
    {
        File keystore = new File(folder.getRoot(), "drp.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "drp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        HttpsServer server = DRPStandIn.secure(0, keystore.getPath(), "secret".toCharArray());
        new DRPStandIn().serve(server);
        try
        {
            DRPClient client = new DRPSecureClient(new URL("https://localhost:" + server.getAddress().getPort() + "/DRP"),
                    new FileInputStream(keystore), "secret".toCharArray());
            // A new EmotiveOVF carries a random UUID id. That id must come back as the only listed
            // environment and be gone after deleteCompute.
            OVFWrapper created = client.createCompute(new EmotiveOVF());
            List<OVFWrapper> listed = client.getAllEnvironments();
            assertEquals(1, listed.size());
            assertEquals(created.getId(), listed.get(0).getId());
            client.deleteCompute(created.getId());
            assertTrue(client.getAllEnvironments().isEmpty());
        }
        finally
        {
            server.stop(0);
        }
    }
}
