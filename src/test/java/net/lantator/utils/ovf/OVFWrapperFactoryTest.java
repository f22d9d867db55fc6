/*
 * Checks that a descriptor survives writing and parsing in both its full and clean envelope forms,
 * unset (null) values included.
 */
package net.lantator.utils.ovf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class OVFWrapperFactoryTest
{
    @Test
    public void descriptorReadBackFromItsXmlKeepsEveryField() throws Exception
    {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("VM.name", "web1");
        // A null property value is written as "" or left out, and either way parses back as null,
        // which getBaseImage returns.
        properties.put("VM.baseimage", null);
        OVFWrapper ovf = OVFWrapperFactory.create("vm-1", 2, 512,
                new OVFDisk[] {new OVFDisk("home", "/img/home.img", 10L), new OVFDisk("swap", null, null)},
                new OVFNetwork[] {new OVFNetwork("public", "10.0.0.5", null, "255.0.0.0", null)}, properties);
        // Both forms must parse to the same values, although toString writes unset values as empty
        // attributes and toCleanString leaves them out.
        for (String xml : new String[] {ovf.toString(), new EmotiveOVF(ovf).toCleanString()})
        {
            EmotiveOVF back = new EmotiveOVF(OVFWrapperFactory.parse(xml));
            assertEquals("vm-1", back.getId());
            assertEquals(2, back.getCPUsNumber());
            assertEquals(512, back.getMemoryMB());
            assertEquals("web1", back.getProductProperty("VM.name"));
            assertNull(back.getBaseImage());
            // Disks must come back in creation order, which the LinkedHashMap filled by parse
            // preserves.
            assertEquals("[home, swap]", back.getDisks().keySet().toString());
            assertEquals("/img/home.img", back.getDisks().get("home").getHref());
            assertEquals(Long.valueOf(10), back.getDisks().get("home").getCapacityMB());
            assertNull(back.getDisks().get("swap").getHref());
            assertNull(back.getDisks().get("swap").getCapacityMB());
            OVFNetwork net = back.getPublicNetwork();
            assertEquals("10.0.0.5", net.getIp());
            assertNull(net.getMac());
            assertEquals("255.0.0.0", net.getNetmask());
            assertNull(net.getGateway());
        }
    }
}
