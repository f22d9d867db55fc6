package net.lantator.utils.ovf;

import java.util.UUID;

/**
 * A descriptor seen through its product properties: the VM's name, base image, source host and so on.
 */
public class EmotiveOVF extends OVFWrapper
{
    public EmotiveOVF()
    {
        id = UUID.randomUUID().toString();
    }

    public EmotiveOVF(OVFWrapper wrapped)
    {
        super(wrapped);
    }

    public String getProductProperty(String key)
    {
        return productProperties.get(key);
    }

    public void setProductProperty(String key, String value)
    {
        productProperties.put(key, value);
    }

    public String getBaseImage()
    {
        return getProductProperty("VM.baseimage");
    }

    public void setBaseImage(String baseImage)
    {
        setProductProperty("VM.baseimage", baseImage);
    }

    /** The network connection named "public", or null. */
    public OVFNetwork getPublicNetwork()
    {
        return networks.get("public");
    }

    /** The OVF envelope with every unset value left out. */
    public String toCleanString()
    {
        return toXML(true);
    }
}
