/*
 * Holds a virtual network's name, base address and netmask as plain strings, with no checking;
 * DRPClient sends these fields as key=value lines and rebuilds a network from the server's answer.
 */
package net.lantator.nuba.network;

/**
 * A virtual network: its name, base address and netmask.
 */
public class NUBANetwork
{
    private String name;
    private String baseAddress;
    private String netmask;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getBaseAddress()
    {
        return baseAddress;
    }

    public void setBaseAddress(String baseAddress)
    {
        this.baseAddress = baseAddress;
    }

    public String getNetmask()
    {
        return netmask;
    }

    public void setNetmask(String netmask)
    {
        this.netmask = netmask;
    }

    public String toString()
    {
        // Unset fields print as "null", e.g. a new network shows "Network null: address null,
        // netmask null".
        return "Network " + name + ": address " + baseAddress + ", netmask " + netmask;
    }
}
