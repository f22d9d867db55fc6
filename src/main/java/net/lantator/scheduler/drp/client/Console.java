/*
 * Runs an interactive text console that drives a remote scheduler through a DRPClient. It keeps
 * one VM description (an EmotiveOVF wrapped around an OVFWrapper) and one NUBANetwork as local
 * state, and commands edit that state and then send it. Each pass of the loop reads one line,
 * picks a branch by the line's leading word, acts on the shared state or on the remote side, and
 * then clears the command so the next pass prompts again. Edits made through set, remove, new and
 * net-set stay in memory; only create, destroy, net-create, net-destroy, show all, ls, net-show,
 * cleanup and test talk to the server. Given a host plus more arguments on the command line, it
 * runs that one command and exits.
 */
package net.lantator.scheduler.drp.client;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lantator.nuba.network.NUBANetwork;
import net.lantator.utils.ovf.EmotiveOVF;
import net.lantator.utils.ovf.OVFDisk;
import net.lantator.utils.ovf.OVFNetwork;
import net.lantator.utils.ovf.OVFWrapper;
import net.lantator.utils.ovf.OVFWrapperFactory;
import net.lantator.vrmm.scheduler.VRMMSchedulerException;

public class Console
{
    
    /**
     * The first argument, if any, replaces the default host, and every later argument is joined
     * into one command with a space after each, so the arguments "host show all" run "show all "
     * once. With no arguments the console uses the default host and port and stays interactive
     * until exit.
     */
    public static void main(String[] args)
    {
        // When true, the loop ends after the first command instead of prompting again.
        boolean singlecommand = false;
        // Read only after each command; when true and not in single-command mode, the elapsed
        // milliseconds of that command are printed.
        boolean timestamp = false;
        
        // Shown in the prompt only; no command changes it.
        String path = "~";
        String server = "localhost";        
        int iniport = 8080;
        // An empty string means "prompt for the next line", while a non-empty one is run as it is;
        // this is how a command given on the command line reaches the first pass.
        String command = "";
        
        if (args.length > 0)
        {
            server = args[0];
            
            if (args.length > 1)
            {                                
                for (int i=1; i<args.length; i++)
                {
                    // The trailing space after the last argument is harmless: test and securetest
                    // are compared after trim, and split(" ") drops trailing empty strings.
                    command = command + args[i] + " ";
                }
                singlecommand = true;
            }
        }
        
        // Built before the loop with the start-up port; the server command replaces it, and every
        // remote branch uses whichever instance is current at that moment.
        DRPClient drp = new DRPClient(server, iniport);
        
        // Suffix for default VM names; because of the post-increment, the first description is
        // named Job1 and last becomes 2, so the next "new" gives Job2.
        int last = 1;
        String taskId = null;
        // Starts the editable description with a random id, two zero-capacity disks named home and
        // swap, and an empty network array; the new command repeats the same call, so both paths
        // start from identical settings.
        OVFWrapper ovfDom = OVFWrapperFactory.create(UUID.randomUUID().toString(), 0, 256,
        	new OVFDisk[] {
        		new OVFDisk("home", null, 0L),
        		new OVFDisk("swap", null, 0L)}, new OVFNetwork[] {}, null);
		// Wraps the description so that product properties such as VM.name can be read and
		// written; every later edit goes through this wrapper.
		EmotiveOVF ovfDomEmo = new EmotiveOVF(ovfDom);
		
        ovfDomEmo.setProductProperty("VM.name", "Job" + last++);

        // The network that net-set edits and net-create sends; the new command resets these three
        // fields to the same values.
        NUBANetwork nubaNet = new NUBANetwork();
        nubaNet.setBaseAddress("192.168.12.0");
        nubaNet.setName("NetworkTest");
        nubaNet.setNetmask("255.255.255.0");
                
        boolean exit = false;
        Scanner console = new Scanner(System.in);
        
        while (!exit)
        {
            // Prompts only when no command is pending, so a command passed on the command line
            // runs without reading any input.
            if (command.equals(""))
            {
                System.out.print(server + ":" + path + "$ ");
                command = console.nextLine();
            }
            
            String parsedCMD = command;
            
            // Start time for the optional elapsed-time print at the end of the pass.
            long time = System.currentTimeMillis();

            // Matched against the trimmed line as a whole word, unlike every other branch, which
            // matches by prefix with startsWith. So "exitnow" exits and "lsx" lists, while
            // "testing" falls through to the help text. Branch order matters for prefixes: server
            // is tested before set.
            if (parsedCMD.trim().equals("test") || parsedCMD.trim().equals("securetest"))
            {
                // Creates a batch of test VMs and deletes them again
                DRPClient client = drp;
                // securetest swaps in a DRPSecureClient over HTTPS on the same host at port 8443,
                // loading a keystore file. If building it throws, the error is logged and the
                // plain client is used for the rest of the test.
                if (parsedCMD.trim().equals("securetest")){
                    try {
                        System.out.println("Jurjur");
                        client = new DRPSecureClient(new URL("https://"+drp.getHost()+":8443/DRP"),new FileInputStream("/home/exampleuser/emotiveClientTest.p12"), "KEYSTORE_PASSWORD".toCharArray());
                        System.out.println("Ke pasa aqui tio");
                    } catch (Exception ex) {
                        Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // The current time seeds unique names; at 1000 the seven VMs are named test1000
                // through test1006.
                long vmNumber = System.currentTimeMillis();
                List<OVFWrapper> vms = new ArrayList<OVFWrapper>();
                int machinesNumber = 7;
                System.out.println("Creating "+machinesNumber+" new VMs...");
                // Each VM gets 1 CPU, 256 MB of memory, home and swap disks of capacity 256 and
                // one network named public. A failed create is printed and skipped, so only the
                // VMs that were created end up in vms and are deleted below.
                for (int i=0; i < machinesNumber; i++){
                    try {
                        OVFWrapper o = new EmotiveOVF();
                        // o and e are the same object, so the name set through e is part of what o
                        // sends.
                        EmotiveOVF e = (EmotiveOVF) o;
                        e.setProductProperty("VM.name", "test"+vmNumber);
                        vmNumber++;
                        o.setCPUsNumber(1);
                        o.setMemoryMB(256);
                        o.getDisks().put("home", new OVFDisk("home", null, 256L));
                        o.getDisks().put("swap", new OVFDisk("swap", null, 256L));
                        o.getNetworks().put("public", new OVFNetwork("public", null, null));
                        System.out.println("Creating "+e.getProductProperty("VM.name")+"... ");
                        // createCompute returns the wrapper the server sent back. Keeping that one
                        // gives the delete loop the server's copy, and its VM.sourcehost property
                        // is printed as the host it went to.
                        o = client.createCompute(o);
                        vms.add(o);
                        System.out.println(" Sent to "+new EmotiveOVF(o).getProductProperty("VM.sourcehost")+" with UUID: "+e.getId());
                    } catch (VRMMSchedulerException e) {
                        System.out.println(" FAIL: "+e.getMessage());
                    } 
                }
                // Deletes in creation order; a failed delete is printed and the loop moves on to
                // the next VM.
                for (OVFWrapper o : vms){
                    try {
                        System.out.print("Deleting "+o.getId()+"...");
                        client.deleteCompute(o.getId());
                        System.out.println(" passed!");
                    } catch (VRMMSchedulerException e) {
                        System.out.println(" FAIL: "+e.getMessage());
                    }
                }
            }
            else if(parsedCMD.startsWith("exit"))
            {
                System.out.println("Good bye!");
                exit = true;
            }
            else if(parsedCMD.startsWith("time"))
            {
                System.out.println(System.currentTimeMillis());
            }
            else if(parsedCMD.startsWith("server"))
            {
                // Split on single spaces, so two spaces in a row yield an empty token; "server
                // host" puts an empty string in params[1].
                String[] params = command.split(" ");
                // A missing host or a port that is not a number leaves the current server as it is.
                if ((params.length < 2) || ((params.length >= 3) && !params[2].matches("\\d{1,5}")))
                {
                    System.out.println("ERROR: Invalid arguments. Usage: server hostname [port]");
                }
                else
                {
                    // The host name is stored before the client is rebuilt, so the prompt shows
                    // the new name even when the constructor below throws and the old client stays
                    // in use.
                    server = params[1];
                    // If no port is given, the port falls back to the same default used at start-up.
                    int port = iniport;
                    if (params.length >= 3)
                    {
                        port = Integer.parseInt(params[2]);
                    }
                                                
                    try {
                        drp = new DRPClient(server, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(parsedCMD.startsWith("set"))
            {
                // Property names are matched in mixed ways: id, cpu, taskid, home and swap ignore
                // case, while name, memory, extension, disk and network must be lower case. "set
                // NAME x" therefore prints "Property not implemented."
                String[] cmdArgs = parsedCMD.split(" ");
                // Only "set id" may go without a value; disk and network count their own arguments
                // below. A value that is not a number where one is needed changes nothing.
                try
                {
                    // For example, "set cpu" is rejected here, while "set id" passes and "set
                    // disk" goes on to its own argument count check.
                    if ((cmdArgs.length < 2) || ((cmdArgs.length < 3) && !cmdArgs[1].equalsIgnoreCase("id")
                            && !cmdArgs[1].equals("disk") && !cmdArgs[1].equals("network")))
                    {
                        System.out.println("ERROR: Invalid number of arguments. Usage: set property value");
                    }
                    else if (cmdArgs[1].equals("name"))
                    {
                        // Only the single token after "name" is stored, because the line is split
                        // on spaces; "set name my vm" names the VM "my".
                        ovfDomEmo.setProductProperty("VM.name", cmdArgs[2]);
                    }
                    else if (cmdArgs[1].equalsIgnoreCase("id"))
                    {
                        if (cmdArgs.length >= 3)
                        {
                            ovfDomEmo.setId(cmdArgs[2]);
                        }
                        else
                        {
                            // "set id" with no value gives the description a fresh random UUID.
                            ovfDomEmo.setId(UUID.randomUUID().toString());
                        }
                    }
                    else if (cmdArgs[1].equalsIgnoreCase("cpu"))
                    {
                        // Integer.parseInt throws NumberFormatException on non-numeric text, and
                        // the catch below turns that into an error message. The same holds for
                        // memory and for the disk capacities parsed with Long.parseLong.
                        ovfDomEmo.setCPUsNumber(Integer.parseInt(cmdArgs[2]));
                    }
                    else if (cmdArgs[1].equals("memory"))
                    {
                        ovfDomEmo.setMemoryMB(Integer.parseInt(cmdArgs[2]));
                    }
                    else if (cmdArgs[1].equalsIgnoreCase("taskid"))
                    {
                        // Stored in the local variable only; no other branch sends or shows it.
                        taskId = cmdArgs[2];
                    }
                    else if (cmdArgs[1].equalsIgnoreCase("home"))
                    {
                        if(ovfDomEmo.getDisks() != null)
                        {
                        	// Puts a home disk with the given capacity and no href under the same
                        	// key, so the old entry is replaced; "set home 512" leaves a home disk
                        	// of capacity 512.
                        	ovfDomEmo.getDisks().put("home", 
                        			new OVFDisk("home", null, Long.parseLong(cmdArgs[2])));
                        }
                    }
                    else if (cmdArgs[1].equalsIgnoreCase("swap"))
                    {
                    	// Same as home, for the swap disk.
                    	if(ovfDomEmo.getDisks() != null) 
                        {
                    		ovfDomEmo.getDisks().put("swap",
                    				new OVFDisk("swap", null, Long.parseLong(cmdArgs[2])));
                        }
                    }
                    else if (cmdArgs[1].equals("extension"))
                    {
                    	if(ovfDomEmo.getDisks() != null)
                    	{
                    		// The base image is changed only when the disk map exists.
                    		ovfDomEmo.setBaseImage(cmdArgs[2]);
                    	}
                    }
                    else if (cmdArgs[1].equals("disk"))
                    {
                        //cmdArgs: "set", "disk", "disk_name", "disk_path", "disk_capacity"                    
                        if (cmdArgs.length >= 5)
                        {
                        	// The literal word "null" stands for an empty field: an href of "null"
                        	// becomes a real null and a capacity of "null" becomes 0. "set disk
                        	// data null null" stores disk data with no href and capacity 0,
                        	// replacing any disk of that name.
                        	if (ovfDomEmo.getDisks() != null)
                        	{
                        		if (cmdArgs[3].equals("null"))
            					{
            						cmdArgs[3] = null;
            					}
            					if (cmdArgs[4].equals("null"))
            					{
            						cmdArgs[4] = "0";
            					}
                    		
                        		// The name is used both as the map key and as the disk's id, which
                        		// is what remove disk and the baseimage check below rely on.
                        		ovfDomEmo.getDisks().put(cmdArgs[2], 
                        				new OVFDisk(
                        						cmdArgs[2],
                        						cmdArgs[3],
                        						Long.parseLong(cmdArgs[4])));
                        	}
                        
                        }
                        else
                        {
                            System.out.println("ERROR: Invalid number of arguments. You must specify empty values as \"null\"");
                        }
                    }
                    else if (cmdArgs[1].equals("network"))
                    {
                        //cmdArgs: "set", "network", "net_name", "ip", "mac", "netmask", "gateway"                    
                        if (cmdArgs.length >= 7)
                        {
                            // Each of ip, mac, netmask and gateway given as "null" becomes a real
                            // null; "set network private null null null null" stores a network
                            // named private with all four fields unset.
                            if (ovfDomEmo.getNetworks() != null)
                            {
                                if (cmdArgs[3].equals("null"))
                                {
                                    cmdArgs[3] = null;
                                }
                                if (cmdArgs[4].equals("null"))
                                {
                                    cmdArgs[4] = null;
                                }
                                if (cmdArgs[5].equals("null"))
                                {
                                    cmdArgs[5] = null;
                                }
                                if (cmdArgs[6].equals("null"))
                                {
                                    cmdArgs[6] = null;
                                }
                            
                                // The entry under this name is removed before the new one is put,
                                // so a network of that name is replaced as a whole.
                                ovfDomEmo.getNetworks().remove(cmdArgs[2]);
                            
                                ovfDomEmo.getNetworks().put(cmdArgs[2], new OVFNetwork(
                                        cmdArgs[2],
                                        cmdArgs[3], 
                                        cmdArgs[4], 
                                        cmdArgs[5], 
                                        cmdArgs[6])
                                        );
                            }

                        }
                        else
                        {
                            System.out.println("ERROR: Invalid number of arguments. You must specify empty values as \"null\"");
                        }
                    }
                    else
                    {
                        System.out.println("  Property not implemented.");
                    }
                }
                catch (NumberFormatException e)
                {
                    System.out.println("ERROR: The value must be a number.");
                }
            }
            else if(parsedCMD.startsWith("remove"))
            {
                // Needs a kind and a name, and further tokens are ignored. Removing a name that is
                // not in the map changes nothing.
                String[] cmdArgs = parsedCMD.split(" ");
                if (cmdArgs.length >= 3)
                {
                    if (cmdArgs[1].equals("disk"))
                    {
                        //cmdArgs: "remove", "disk", "disk_name"
                        OVFDisk tmp = ovfDomEmo.getDisks().remove(cmdArgs[2]);
                        // When the removed disk's id equals the VM.baseimage product property,
                        // that property is cleared too, so the description does not name a disk it
                        // no longer holds. The cleared value is then printed.
                        if ((tmp != null) && (tmp.getId().equals(ovfDomEmo.getProductProperty("VM.baseimage")))){
                            ovfDomEmo.setProductProperty("VM.baseimage", null);
                            System.out.println("Value of new baseimage: "+ovfDomEmo.getProductProperty("VM.baseimage"));
                        }
                    }
                    else if (cmdArgs[1].equals("network"))
                    {
                        //cmdArgs: "remove", "network", "net_name"
                        ovfDomEmo.getNetworks().remove(cmdArgs[2]);
                    }

                    else
                    {
                        System.out.println("ERROR: Unknown command.");
                    }
                }
                else
                {
                    System.out.println("ERROR: Invalid number of arguments. Usage: remove disk/network name");
                }
            }
            else if(parsedCMD.startsWith("create"))
            {
                try
                {
                	// A client is built from the host alone only when none is held.
                	if (drp == null)
                		drp = new DRPClient(server);
                	
                    // A name after create first applies a preset. A name starting with webserver
                    // or loadbalancer sets VM.name to it, memory to 1024, a home disk of capacity
                    // 0 and a base image of that same word. Other names change nothing, and the
                    // current description is sent as it stands.
                    String[] params = command.split(" ");
                    
                    if (params.length >= 2)
                    {
                        String vmName = params[1];
                        
                        if (vmName.startsWith("webserver"))
                        {
                            ovfDomEmo.setProductProperty("VM.name", vmName);
                            ovfDomEmo.setMemoryMB(1024);
                            ovfDomEmo.getDisks().put("home", new OVFDisk("home",
                            		null, 0L));
                            
                            if (ovfDomEmo.getDisks() != null){
                            	ovfDomEmo.getDisks().put("home", new OVFDisk("home",
                                		null, 0L));
                                ovfDomEmo.setBaseImage("webserver");
                            }
                        }
                        else if (vmName.startsWith("loadbalancer"))
                        {
                            ovfDomEmo.setProductProperty("VM.name", vmName);
                            ovfDomEmo.setMemoryMB(1024);
                            if (ovfDomEmo.getDisks() != null){
                            	ovfDomEmo.getDisks().put("home", new OVFDisk("home",
                                		null, 0L));
                                ovfDomEmo.setBaseImage("loadbalancer");
                            }
                        }
                    }
                    
                    // Prints every network of the description before sending it, so the addresses
                    // about to go to the server can be checked.
                    System.out.println("***************Networks:");
                    for (OVFNetwork ovfNet : ovfDomEmo.getNetworks().values()){
                            System.out.println("OVFNet name: "+ovfNet.getConnectionName());
                            System.out.println("OVFNet ip: "+ovfNet.getIp());
                            System.out.println("OVFNet mac: "+ovfNet.getMac());
                            System.out.println("OVFNet netmask: "+ovfNet.getNetmask());
                            System.out.println("OVFNet gateway: "+ovfNet.getGateway());                     
                    }                  
                    System.out.println("************End of Networks");

                    // The id printed is that of the wrapper the server returns. Any exception from
                    // building the client, the presets or the call is reported on standard error,
                    // and the loop continues.
                    System.out.println("Environment " + drp.createCompute(ovfDomEmo).getId() + " was created.");
                }     
                catch (Exception e)
                {
                    System.err.println("   DRP Error: " + e.getMessage());
                }
            }
            else if(parsedCMD.startsWith("destroy"))
            {
                try
                {
                	if (drp == null) 
                		drp = new DRPClient(server);
                	
                    // For "destroy x", x is passed straight to deleteCompute as the id. With no
                    // argument the current description's id is used, which matches what create
                    // sent unless set id or new has run since.
                    String[] params = command.split(" ");
                    
                    if (params.length >= 2)
                    {
                        String name = params[1];
                        drp.deleteCompute(name);
                    }
                    else
                    {
                    	drp.deleteCompute(ovfDomEmo.getId());
                    }
                }
                catch (Exception e)
                {
                	System.err.println("   DRP Error: " + e.getMessage());
                }
            }
            else if(parsedCMD.startsWith("new"))
            {
            	// Discards the current description and builds a fresh one the same way as at
            	// start-up, with the next Job name. The network fields are reset as well, while
            	// the client, the server name and taskId stay.
            	ovfDom = OVFWrapperFactory.create(UUID.randomUUID().toString(), 0, 256,
            	new OVFDisk[] {
            		new OVFDisk("home", null, 0L),
            		new OVFDisk("swap", null, 0L)}, new OVFNetwork[] {}, null);
            	
            	ovfDomEmo = new EmotiveOVF(ovfDom);                
                ovfDomEmo.setProductProperty("VM.name", "Job" + last++);
                
                nubaNet.setBaseAddress("192.168.12.0");
                nubaNet.setName("NetworkTest");
                nubaNet.setNetmask("255.255.255.0");
            }
            else if(parsedCMD.startsWith("show"))
            {
                if (drp == null)
                {
                    try {
                        drp = new DRPClient(server);
                    } catch (Exception e) {
                        System.err.println("   DRP Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            	String[] cmdArgs = parsedCMD.split(" ");
                if ((cmdArgs.length >= 2) && (cmdArgs[1].equals("all")))
                {
                    // Fetches every environment from the server and prints its id and VM.name,
                    // then the IP of each of its networks, one per line.
                    List<OVFWrapper> l1 = drp.getAllEnvironments();
                    List<EmotiveOVF> l = new LinkedList<EmotiveOVF>(); 
                    for (OVFWrapper ovf : l1)
                    {
                    	l.add(new EmotiveOVF(ovf));
                    }
                    for (int i = 0; i < l.size(); i++)
                    {
                        System.out.println("\t" + l.get(i).getId() + "\t" + l.get(i).getProductProperty("VM.name"));
                        for (OVFNetwork net : l.get(i).getNetworks().values())
                        {
                            System.out.println("\t\t\t" + net.getIp());
                        }
                    }
                    // The total counts the environments fetched, including those with no networks.
                    System.out.println("       Total: " + l.size() + " Virtual Machines \t  ");
                }
                else if ((cmdArgs.length >= 2) && (cmdArgs[1].equals("ovf")))
                {
                    // ovf and fullovf print the two renderings that EmotiveOVF provides,
                    // toCleanString and toString.
                    System.out.println("\n*************************CURRENT OVF*************************\n");
                    System.out.println(ovfDomEmo.toCleanString());
                    System.out.println("\n*************************************************************\n");
                }
                else if ((cmdArgs.length >= 2) && (cmdArgs[1].equals("fullovf")))
                {
                    System.out.println("\n***********************CURRENT FULL OVF**********************\n");
                    System.out.println(ovfDomEmo.toString());
                    System.out.println("\n*************************************************************\n");
                }
                else
                {
                    // With no sub-word, or an unknown one, a readable summary of the local
                    // description is printed. A null href, capacity, IP, MAC, netmask or gateway
                    // shows as NOT SPECIFIED rather than as null.
                    System.out.println("\n*********************CURRENT OVF CONTENTS********************\n");
                    System.out.println("VM General Attributes\n");
                    System.out.println("\tName:   " + ovfDomEmo.getProductProperty("VM.name"));
                    System.out.println("\tID:     " + ovfDomEmo.getId());
                    System.out.println("\tCPU:    " + ovfDomEmo.getCPUsNumber());
                    System.out.println("\tMemory: " + ovfDomEmo.getMemoryMB());
                    System.out.println();
                    System.out.println("Disk Section\n");
                    System.out.println("\tBase image: " + ovfDomEmo.getBaseImage() + "\n");
                	for (OVFDisk disk : ovfDomEmo.getDisks().values())
                	{
					
                		System.out.println("\tDisk \"" + disk.getId() + "\"");
					
                		if (disk.getHref() == null)
                		{
                			System.out.println("\t\tHref:     NOT SPECIFIED");
                		} else
						{
							System.out.println("\t\tHref:     " + disk.getHref());
						}

						if (disk.getCapacityMB() == null) {
							System.out.println("\t\tCapacity: NOT SPECIFIED");
						} else {
							System.out.println("\t\tCapacity: " + disk.getCapacityMB());
						}
					}
                                
                	System.out.println();
                	System.out.println("Network Section\n");
                	for (OVFNetwork net : ovfDomEmo.getNetworks().values()) {
						System.out.println("\tNetwork \"" + net.getConnectionName() + "\"");

						if (net.getIp() == null) {
							System.out.println("\t\tIP:       NOT SPECIFIED");
						} else {
							System.out.println("\t\tIP:       " + net.getIp());
						}

                		if (net.getMac() == null)
                		{
                			System.out.println("\t\tMAC:      NOT SPECIFIED");
                		} else
						{
							System.out.println("\t\tMAC:      " + net.getMac());
						}

						if (net.getNetmask() == null) {
							System.out.println("\t\tNetmask:  NOT SPECIFIED");
						} else {
							System.out.println("\t\tNetmask:  " + net.getNetmask());
						}

						if (net.getGateway() == null) {
							System.out.println("\t\tGateway:  NOT SPECIFIED");
						} else {
							System.out.println("\t\tGateway:  " + net.getGateway());
						}
					}                    
                    System.out.println();
                    System.out.println("\n*************************************************************\n");
                }  
            }
            else if(parsedCMD.startsWith("net-set"))
            {
                // net-set changes only the local network, and the value is stored as given without
                // checking its form. Unknown properties print "Property not implemented."
                String[] cmdArgs = parsedCMD.split(" ");
                if (cmdArgs.length < 3)
                {
                    System.out.println("ERROR: Invalid number of arguments. Usage: net-set property value");
                }
                else if (cmdArgs[1].equals("name"))
                {
                    nubaNet.setName(cmdArgs[2]);
                }
                else if (cmdArgs[1].equals("address"))
                {
                    nubaNet.setBaseAddress(cmdArgs[2]);
                }
                else if (cmdArgs[1].equals("netmask"))
                {
                    nubaNet.setNetmask(cmdArgs[2]);
                }
                else            
                {
                    System.out.println("  Property not implemented.");
                }
                
            }
            else if(parsedCMD.startsWith("net-create"))
            {
                try
                {
                	if (drp == null)
                		drp = new DRPClient(server);

                    // The text printed is whatever createNetwork returns, joined into the message.
                    System.out.println("Network " + drp.createNetwork(nubaNet)+ " was created.");
                }     
                catch (Exception e)
                {
                    System.err.println("   DRP Error: " + e.getMessage());
                }
            }
            else if(parsedCMD.startsWith("net-destroy"))
            {
                try
                {
                	if (drp == null)
                		drp = new DRPClient(server);
                	
                    String[] params = command.split(" ");
                    
                    // The id is required; without it nothing is sent and an error goes to standard
                    // error.
                    if (params.length >= 2)
                    {
                    	String netId = params[1];
                    	drp.deleteNetwork(netId);
                    	System.out.println("Network " + netId + " was destroyed.");
                    }
                    else
                    {
                    	System.err.println("Error, you must specify the Network's id to be destroyed");
                    }
                }
                catch (Exception e)
                {
                	System.err.println("   DRP Error: " + e.getMessage());
                }
            }
            else if(parsedCMD.startsWith("net-show"))
            {
            	try
                {
                	if (drp == null)
                		drp = new DRPClient(server);
                	
                    String[] params = command.split(" ");
                    
                    // There are three forms. "net-show all" lists the network ids the server
                    // knows, with a count. "net-show x" prints the server's network x. A bare
                    // net-show prints the three fields of the local network.
                    if ((params.length >= 2) && (params[1].equals("all")))
                    {
                    	List<String> netidlist = drp.getNetworks();
                    	System.out.println("\nNetworks present in the system:");
                    	for (String netid : netidlist)
                    	{
                    		System.out.println("\t" + netid);
                    	}
                    	System.out.println("\n\t\tTotal: "+netidlist.size()+" Networks.\n");
                    }
                    else if ((params.length >= 2)&&(!params[1].equals("all")))
                    {
                    	String netId = params[1];
                    	System.out.println(drp.getNetwork(netId).toString());
                    }
                    else
                    {
                    	System.out.println("\n***********************CURRENT NUBANET***********************\n");

						System.out.println("\tName:    " + nubaNet.getName());
						System.out.println("\tAddress: " + nubaNet.getBaseAddress());
						System.out.println("\tNetmask: " + nubaNet.getNetmask());
                    
                    	System.out.println("\n*************************************************************\n");
                    }
                }
                catch (Exception e)
                {
                	System.err.println("   DRP Error: " + e.getMessage());
                }
            }
            
            else if(parsedCMD.startsWith("ls"))
            {
                // Same fetch as "show all", but one line per VM with its position in the list, its
                // id, its name and the IP of its public network, or a note when it has none.
                List<OVFWrapper> l1 = drp.getAllEnvironments();
                List<EmotiveOVF> l = new LinkedList<EmotiveOVF>(); 
                for (OVFWrapper ovf : l1)
                {
                    l.add(new EmotiveOVF(ovf));
                }

                for (int i = 0; i < l.size(); i++)
                {                    
                    EmotiveOVF d = l.get(i);
                    System.out.println(i + "  " + d.getId() + "\t" + d.getProductProperty("VM.name") + "\t" + (d.getPublicNetwork() == null ? "(No public network)" : d.getPublicNetwork().getIp()));
                }
                System.out.println("       Total: " + l.size() + " Virtual Machines \t  ");
            }
            else if(parsedCMD.startsWith("cleanup"))
            {
                // Removes every environment and then every network on the server, one at a time. A
                // failure on one item is logged and the rest still go ahead.
                System.out.println("Starting cleanup procedure.");
                System.out.print("\nRetreiving existing VMs... ");
                if (drp == null)
                {
                    try {
                        drp = new DRPClient(server);
                    } catch (Exception e) {
                        System.err.println("   DRP Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                List<OVFWrapper> l1 = drp.getAllEnvironments();
                List<EmotiveOVF> l = new LinkedList<EmotiveOVF>(); 
                for (OVFWrapper ovf : l1)
                {
                    l.add(new EmotiveOVF(ovf));
                }
                // The count comes from the list fetched before any delete, so it reports what is
                // attempted, not what succeeds.
                System.out.println(l.size()+" VMs to be destroyed.");
                for(int i = 0; i < l.size(); i++)
                {                                          
                    try {
                        System.out.print("\tDestroying VM "+l.get(i).getId()+" known as "+l.get(i).getProductProperty("VM.name")+"... ");
                        // Each VM is deleted by the id read from the fetched copy.
                        drp.deleteCompute(l.get(i).getId());
                        System.out.println(" SUCCESS.");
                    } catch (VRMMSchedulerException ex) {
                        System.out.println(" ERROR.");
                        Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // If the network list cannot be fetched, the error is logged and netidlist stays
                // null. The network phase is then skipped, but the closing message is still
                // printed.
                System.out.print("Retreiving existing Networks... ");
                List<String> netidlist = null;
                try {
                    netidlist = drp.getNetworks();
                } catch (VRMMSchedulerException ex) {
                    System.out.println("Error while retreiving existing Networks.");
                    Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (netidlist != null)
                {
                    System.out.println(netidlist.size()+" Networks to be destroyed.");
                    for (String netid : netidlist)
                    {
                        try {
                            // The network's name is looked up before it is deleted. It is only
                            // shown, so if that lookup throws, the delete still goes out.
                            String name = null;
                            try {
                                name = drp.getNetwork(netid).getName();
                            } catch (VRMMSchedulerException ex) {
                            }
                            System.out.print("\tDestroying Network "+netid+" known as "+name+"... ");
                            drp.deleteNetwork(netid);
                            System.out.println("SUCCESS.");
                        } catch (VRMMSchedulerException ex) {
                            System.out.println("ERROR.");
                            Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                System.out.println("Finished cleanup procedure.");
            }
            else
            {
                // Any line that matches no branch, an empty line included, prints this help and
                // returns to the prompt.
                System.out.println("HELP");
                System.out.println("    server:       change server to connect");
                System.out.println("         \t  \t     + (hostname)");
                System.out.println("COMPUTE__________________________________________________________________________________");
                System.out.println("    create:       create a new ovfDomEmo");
                System.out.println("    destroy:      destroy actual ovfDomEmo");
                System.out.println("         \t  \t     + (name)  destroy a ovfDomEmo with the name");
                System.out.println("    new:          create a new ovfDomEmo");
                System.out.println("    show:   \t  show ovfDomEmo");
                System.out.println("         \t  \t     + all");
                System.out.println("    set:          set a property of the ovfDomEmo");
                System.out.println("                  General VM Attributes:");
                System.out.println("         \t  \t     + (name/id/cpu/memory/taskid(unused)");
                System.out.println("                  Disk Section:");
                System.out.println("                         + (home/swap/extension)");
                System.out.println("                         + disk disk_name disk_href/\"null\" disk_capacity/\"null\"");
                System.out.println("                  Network Section:");
                System.out.println("                         + network net_name ip/\"null\" mac/\"null\" netmask/\"null\" gateway/\"null\"");                
                System.out.println("    ls:           list all domains with their IPs.");
                System.out.println("    remove:        remove a disk/network from the ovfDomEmo");
                System.out.println("         \t  \t     + disk/network name");
                System.out.println("NETWORK__________________________________________________________________________________");
                System.out.println("    net-show:  \t  show nubaNet Object");
                System.out.println("         \t  \t     + (all): show all networks in the DRP");
                System.out.println("         \t  \t     + (id): show particular network in the DRP");
                System.out.println("    net-create:   create a new network");
                System.out.println("    net-destroy:  destroy network");
                System.out.println("    net-set:      set a property of the Network");
                System.out.println("         \t  \t     + (name/address/netmask)");
                System.out.println("    exit:         quit this interactive terminal");
            }
            
            // Clearing the command makes the next pass prompt again; in single-command mode the
            // loop ends here instead, so only the one command runs.
            command = "";
            if (singlecommand)
            {
                exit = true;
            }
            else
            if (timestamp)
            {
                // The elapsed time covers only the command just run, measured from the start time
                // taken before the branches.
                System.out.println("   Time: " + (System.currentTimeMillis() - time) + "ms");
            }          
        }
    }
}
