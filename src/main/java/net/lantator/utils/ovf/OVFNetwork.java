/*
 * Immutable record of one network connection of a descriptor. OVFWrapper keys its networks by the
 * connection name and writes each value as an attribute of a Network element.
 */
package net.lantator.utils.ovf;

/**
 * A network connection of a virtual machine descriptor; every value but the name may be unset (null).
 */
public class OVFNetwork
{
    private final String connectionName;
    private final String ip;
    private final String mac;
    private final String netmask;
    private final String gateway;

    /**
     * Netmask and gateway stay null: toString writes them as empty attributes and the clean form
     * leaves them out.
     */
    public OVFNetwork(String connectionName, String ip, String mac)
    {
        this(connectionName, ip, mac, null, null);
    }

    public OVFNetwork(String connectionName, String ip, String mac, String netmask, String gateway)
    {
        this.connectionName = connectionName;
        this.ip = ip;
        this.mac = mac;
        this.netmask = netmask;
        this.gateway = gateway;
    }

    public String getConnectionName()
    {
        return connectionName;
    }

    public String getIp()
    {
        return ip;
    }

    public String getMac()
    {
        return mac;
    }

    public String getNetmask()
    {
        return netmask;
    }

    public String getGateway()
    {
        return gateway;
    }
}
