/*
 * create copies given values into a new OVFWrapper, keying disks by id and networks by connection
 * name. parse searches the whole document for each tag name, and get turns empty or missing
 * attributes into null. As a result, envelopes from toString and from toXML(true) parse to the
 * same values.
 */
package net.lantator.utils.ovf;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds descriptors from their values, or from the OVF envelope that OVFWrapper.toString writes.
 */
public class OVFWrapperFactory
{
    public static OVFWrapper create(String id, int cpus, int memoryMB, OVFDisk[] disks,
            OVFNetwork[] networks, Map<String, String> productProperties)
    {
        OVFWrapper ovf = new OVFWrapper();
        ovf.id = id;
        ovf.cpusNumber = cpus;
        ovf.memoryMB = memoryMB;
        // The disk and network arrays must not be null. A repeated id or name keeps the later
        // object in the first one's position.
        for (OVFDisk disk : disks)
        {
            ovf.disks.put(disk.getId(), disk);
        }
        for (OVFNetwork net : networks)
        {
            ovf.networks.put(net.getConnectionName(), net);
        }
        if (productProperties != null)
        {
            ovf.productProperties.putAll(productProperties);
        }
        return ovf;
    }

    public static OVFWrapper parse(String xml) throws IOException
    {
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException("Not an OVF envelope: " + e.getMessage());
        }
        OVFWrapper ovf = new OVFWrapper();
        NodeList systems = root.getElementsByTagName("VirtualSystem");
        // Only the first VirtualSystem supplies the id; without one the id stays null.
        if (systems.getLength() > 0)
        {
            ovf.id = get((Element) systems.item(0), "id");
        }
        NodeList list = root.getElementsByTagName("Disk");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            String capacity = get(e, "capacityMB");
            // A present capacityMB must be a whole number, e.g. "10" gives 10L; a missing one
            // gives null.
            ovf.disks.put(get(e, "diskId"), new OVFDisk(get(e, "diskId"), get(e, "fileRef"),
                    capacity == null ? null : Long.valueOf(capacity)));
        }
        list = root.getElementsByTagName("Network");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            ovf.networks.put(get(e, "name"), new OVFNetwork(get(e, "name"), get(e, "ip"),
                    get(e, "mac"), get(e, "netmask"), get(e, "gateway")));
        }
        list = root.getElementsByTagName("Property");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            ovf.productProperties.put(get(e, "key"), get(e, "value"));
        }
        // Items are told apart by resourceType: 3 sets the CPUs, 4 sets the memory, and any other
        // type is ignored. virtualQuantity is parsed before that check, so every Item needs an
        // integer there. A later Item of the same type overwrites an earlier one.
        list = root.getElementsByTagName("Item");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            int quantity = Integer.parseInt(e.getAttribute("virtualQuantity"));
            if ("3".equals(e.getAttribute("resourceType")))
            {
                ovf.cpusNumber = quantity;
            }
            else if ("4".equals(e.getAttribute("resourceType")))
            {
                ovf.memoryMB = quantity;
            }
        }
        return ovf;
    }

    /** An attribute's value; an empty or missing one is unset (null). */
    private static String get(Element element, String name)
    {
        String value = element.getAttribute(name);
        return value.length() == 0 ? null : value;
    }
}
