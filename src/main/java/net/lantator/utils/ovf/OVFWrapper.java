/*
 * Holds one virtual machine's id, CPU count, memory, and three insertion-ordered maps of disks,
 * networks and product properties. It writes them as an indented OVF envelope, building a DOM and
 * serializing it with a Transformer. toString writes every unset value as an empty attribute,
 * while toXML(true), used by EmotiveOVF.toCleanString, leaves unset values out. OVFWrapperFactory
 * fills the package-private fields directly. A subclass built with the wrapping constructor shares
 * the maps, so an edit made through either object shows in both.
 */
package net.lantator.utils.ovf;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One virtual machine's descriptor. Its text form (toString) is an OVF envelope, which
 * OVFWrapperFactory.parse reads back.
 */
public class OVFWrapper
{
    protected String id;
    protected int cpusNumber;
    protected int memoryMB;
    protected Map<String, OVFDisk> disks;
    protected Map<String, OVFNetwork> networks;
    protected Map<String, String> productProperties;

    /**
     * Package-private, so descriptors come from OVFWrapperFactory or a subclass. The
     * LinkedHashMaps keep insertion order, and that order is the order in which entries are
     * written.
     */
    OVFWrapper()
    {
        disks = new LinkedHashMap<String, OVFDisk>();
        networks = new LinkedHashMap<String, OVFNetwork>();
        productProperties = new LinkedHashMap<String, String>();
    }

    /** Wraps another descriptor: both share the same disks, networks and properties. */
    protected OVFWrapper(OVFWrapper wrapped)
    {
        id = wrapped.id;
        cpusNumber = wrapped.cpusNumber;
        memoryMB = wrapped.memoryMB;
        // The maps are shared, but id, CPUs and memory are copied, so a later setId on one object
        // does not reach the other.
        disks = wrapped.disks;
        networks = wrapped.networks;
        productProperties = wrapped.productProperties;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getCPUsNumber()
    {
        return cpusNumber;
    }

    public void setCPUsNumber(int cpusNumber)
    {
        this.cpusNumber = cpusNumber;
    }

    public int getMemoryMB()
    {
        return memoryMB;
    }

    public void setMemoryMB(int memoryMB)
    {
        this.memoryMB = memoryMB;
    }

    /**
     * Returns the live map, so callers can add or remove disks in place.
     */
    public Map<String, OVFDisk> getDisks()
    {
        return disks;
    }

    public Map<String, OVFNetwork> getNetworks()
    {
        return networks;
    }

    public String toString()
    {
        return toXML(false);
    }

    /** The OVF envelope; unset values are written empty, or left out when clean is true. */
    String toXML(boolean clean)
    {
        try
        {
            // Element order is fixed: DiskSection, NetworkSection, then VirtualSystem holding
            // ProductSection and VirtualHardwareSection. parse searches by tag name, so it does
            // not depend on this order.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element envelope = doc.createElement("Envelope");
            doc.appendChild(envelope);
            envelope.setAttribute("xmlns", "http://schemas.dmtf.org/ovf/envelope/1");

            Element section = add(envelope, "DiskSection");
            for (OVFDisk disk : disks.values())
            {
                Element e = add(section, "Disk");
                set(e, "diskId", disk.getId(), clean);
                set(e, "fileRef", disk.getHref(), clean);
                set(e, "capacityMB", disk.getCapacityMB() == null ? null : disk.getCapacityMB().toString(), clean);
            }

            section = add(envelope, "NetworkSection");
            for (OVFNetwork net : networks.values())
            {
                Element e = add(section, "Network");
                set(e, "name", net.getConnectionName(), clean);
                set(e, "ip", net.getIp(), clean);
                set(e, "mac", net.getMac(), clean);
                set(e, "netmask", net.getNetmask(), clean);
                set(e, "gateway", net.getGateway(), clean);
            }

            Element system = add(envelope, "VirtualSystem");
            set(system, "id", id, clean);
            section = add(system, "ProductSection");
            for (Map.Entry<String, String> property : productProperties.entrySet())
            {
                Element e = add(section, "Property");
                set(e, "key", property.getKey(), clean);
                set(e, "value", property.getValue(), clean);
            }
            section = add(system, "VirtualHardwareSection");
            // Resource types of the OVF standard: 3 is the CPU count, 4 the memory in MB.
            Element cpu = add(section, "Item");
            // Both items are always written, so a CPU count or memory of 0 appears as "0"; neither
            // has an unset form.
            cpu.setAttribute("resourceType", "3");
            cpu.setAttribute("virtualQuantity", String.valueOf(cpusNumber));
            Element memory = add(section, "Item");
            memory.setAttribute("resourceType", "4");
            memory.setAttribute("virtualQuantity", String.valueOf(memoryMB));

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Asks the JDK's built-in transformer to indent nested elements by two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            // Any DOM or transform failure becomes an unchecked exception, so toString declares
            // none.
            throw new IllegalStateException("Cannot write the OVF envelope", e);
        }
    }

    /**
     * Creates the child in the parent's document, appends it as the last child and returns it so
     * attributes can be added.
     */
    private static Element add(Element parent, String name)
    {
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    /**
     * A null value is skipped in clean mode and written as "" otherwise. For example, a disk with
     * no href gets fileRef="" from toString and no fileRef from toCleanString; parse reads both
     * back as null.
     */
    private static void set(Element element, String name, String value, boolean clean)
    {
        if (value != null)
        {
            element.setAttribute(name, value);
        }
        else if (!clean)
        {
            element.setAttribute(name, "");
        }
    }
}
