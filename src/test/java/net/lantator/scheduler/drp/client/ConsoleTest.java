/*
 * Drives Console.main end to end. run starts each script with a server command pointing at the
 * DRPStandIn HTTP server, ends it with exit, feeds it on System.in, and returns everything printed
 * to stdout and stderr. Each test gets a fresh server on an OS-chosen port, plus a DRPClient used
 * afterwards to inspect the server's state. Assertions check only that expected fragments appear,
 * not their order.
 */
package net.lantator.scheduler.drp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import drp.DRPStandIn;

/** Runs the console as a user does, against the stand-in DRP server on a free port. */
public class ConsoleTest
{
    private HttpServer server;
    private DRPClient drp;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the OS pick a free port, and the client reads the real port back from the
        // bound address.
        server = new DRPStandIn().serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0));
        drp = new DRPClient("localhost", server.getAddress().getPort());
    }

    @After
    public void stopServer()
    {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void setThenShow()
    {
        // Mixes valid settings with malformed ones. The expected output has home and swap sizes as
        // disks without an href, extension as the base image, and "null" arguments shown as NOT
        // SPECIFIED.
        String out = run("set name web1", "set id vm-1", "set cpu 2", "set memory 512", "set", "set name",
                "set cpu two", "set memory x", "set home 10",
                "set swap 20", "set extension data", "set disk data /img/data.img 30", "set disk bad",
                "set network public 10.0.0.5 null 255.255.255.0 10.0.0.1", "set foo x", "show");
        assertShows(out, "Name:   web1\n\tID:     vm-1\n\tCPU:    2\n\tMemory: 512", "Base image: data",
                "Disk \"home\"\n\t\tHref:     NOT SPECIFIED\n\t\tCapacity: 10", "Disk \"swap\"\n\t\tHref:     NOT SPECIFIED\n\t\tCapacity: 20",
                "Disk \"data\"\n\t\tHref:     /img/data.img\n\t\tCapacity: 30",
                "Network \"public\"\n\t\tIP:       10.0.0.5\n\t\tMAC:      NOT SPECIFIED\n\t\tNetmask:  255.255.255.0\n\t\tGateway:  10.0.0.1",
                "ERROR: Invalid number of arguments", "Property not implemented.", "Usage: set property value",
                "ERROR: The value must be a number.");
    }

    @Test
    public void removeDiskAndNetwork()
    {
        String out = run("set extension data", "set disk data null null", "set network lan null null null null",
                "remove disk", "remove disk data", "remove network lan", "show");
        assertShows(out, "Usage: remove disk/network name", "Value of new baseimage: null", "Base image: null",
                "Disk \"home\"", "Good bye!");
        assertFalse(out.contains("Disk \"data\""));
        assertFalse(out.contains("Network \"lan\""));
    }

    @Test
    public void showOvfLeavesOutUnsetValuesAndFullOvfKeepsThem()
    {
        // Splitting at the full-OVF heading separates the two dumps. The first, clean form omits
        // the unset network values; the second writes them as empty attributes.
        String[] out = run("set network public 10.0.0.5 null null null", "show ovf", "show fullovf").split("CURRENT FULL OVF");
        assertShows(out[0], "<Network ip=\"10.0.0.5\" name=\"public\"/>", "<Property key=\"VM.name\" value=\"Job1\"/>");
        assertShows(out[1], "<Network gateway=\"\" ip=\"10.0.0.5\" mac=\"\" name=\"public\" netmask=\"\"/>");
    }

    @Test
    public void newRestoresDefaultsWithNextJobName()
    {
        String out = run("set name web1", "set cpu 4", "new", "show");
        // After new, the expected state is the next job name, 0 CPUs and 256 MB.
        assertShows(out, "Name:   Job2", "CPU:    0\n\tMemory: 256");
    }

    @Test
    public void createListAndDestroy()
    {
        String out = run("server", "server localhost abc", "set id vm-1", "set name web1",
                "set network public 10.0.0.5 null null null", "create",
                "ls", "show all", "destroy", "ls");
        // A plain destroy is expected to remove the current vm-1, leaving both the console listing
        // and the server empty.
        assertShows(out, "Usage: server hostname [port]", "Environment vm-1 was created.",
                "0  vm-1\tweb1\t10.0.0.5\n       Total: 1 Virtual Machines",
                "\tvm-1\tweb1\n\t\t\t10.0.0.5\n       Total: 1 Virtual Machines", "Total: 0 Virtual Machines");
        assertTrue(drp.getAllEnvironments().isEmpty());
    }

    @Test
    public void testCreatesAndDeletesSevenMachines() throws Exception
    {
        String out = run("test");
        // n occurrences of a marker split the text into n+1 pieces, hence length - 1. The marker
        // names the local host as the sender.
        assertEquals(7, out.split("Sent to " + InetAddress.getLocalHost().getHostName() + " with UUID").length - 1);
        assertEquals(7, out.split("passed!").length - 1);
        assertTrue(drp.getAllEnvironments().isEmpty());
    }

    @Test
    public void networks() throws Exception
    {
        String out = run("net-set", "net-set name", "net-set name lan", "net-set address 10.1.0.0",
                "net-set netmask 255.255.0.0", "net-create", "net-show all");
        // The server assigns the id, so it is read from the output and reused in a second console
        // session against the same server.
        Matcher created = Pattern.compile("Network (\\S+) was created.").matcher(out);
        assertTrue(out, created.find());
        String id = created.group(1);
        assertShows(out, "Usage: net-set property value", "\t" + id + "\n\n\t\tTotal: 1 Networks.");
        out = run("net-show " + id, "net-destroy " + id, "net-destroy", "net-show all");
        assertShows(out, "Network lan: address 10.1.0.0, netmask 255.255.0.0", "Network " + id + " was destroyed.",
                "Error, you must specify the Network's id to be destroyed", "Total: 0 Networks.");
    }

    @Test
    public void cleanupRemovesEveryMachineAndNetwork() throws Exception
    {
        String out = run("set id vm-1", "create", "set id vm-2", "create", "net-create", "cleanup");
        // cleanup is expected to remove both machines and the one network, which the client then
        // confirms.
        assertShows(out, "2 VMs to be destroyed.", "1 Networks to be destroyed.", "Finished cleanup procedure.");
        assertTrue(drp.getAllEnvironments().isEmpty());
        assertTrue(drp.getNetworks().isEmpty());
    }

    @Test
    public void singleCommandRunsOnceWithoutPrompting()
    {
        // With host and command given as arguments, the command runs once and no "$ " prompt is
        // expected in the output.
        String out = console(new String[] {"localhost", "show"}, "");
        assertShows(out, "CURRENT OVF CONTENTS", "Name:   Job1");
        assertFalse(out.contains("$ "));
    }

    @Test
    public void unknownCommandShowsHelp()
    {
        assertShows(run("frobnicate"), "HELP", "net-create:   create a new network");
    }

    @Test
    public void serverErrorsReachTheUser()
    {
        assertShows(run("destroy nope"), "DRP Error: No compute with id nope");
        // Once the server is stopped, each request fails to connect, so the errors carry the HTTP
        // method; ls still prints a zero total.
        server.stop(0);
        assertShows(run("destroy nope", "net-show all", "ls"), "DRP Error: DELETE", "DRP Error: GET",
                "Total: 0 Virtual Machines");
    }

    /**
     * Every script selects the test server first and ends with exit, so the session ends within
     * the script.
     */
    private String run(String... lines)
    {
        StringBuilder script = new StringBuilder("server localhost " + server.getAddress().getPort() + "\n");
        for (String line : lines)
        {
            script.append(line).append('\n');
        }
        return console(new String[0], script.append("exit\n").toString());
    }

    /**
     * Swaps System.in, out and err for the call and restores them in finally even if Console.main
     * throws; stderr shares the buffer, so error messages are captured too.
     */
    private static String console(String[] args, String input)
    {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(captured, true);
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(capture);
        System.setErr(capture);
        try
        {
            Console.main(args);
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return captured.toString();
    }

    private static void assertShows(String out, String... parts)
    {
        for (String part : parts)
        {
            assertTrue("missing: " + part + "\nin:\n" + out, out.contains(part));
        }
    }
}
