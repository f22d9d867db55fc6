package net.lantator.utils.ovf;

/**
 * A disk of a virtual machine descriptor; href and capacity may be unset (null).
 */
public class OVFDisk
{
    private final String id;
    private final String href;
    private final Long capacityMB;

    public OVFDisk(String id, String href, Long capacityMB)
    {
        this.id = id;
        this.href = href;
        this.capacityMB = capacityMB;
    }

    public String getId()
    {
        return id;
    }

    public String getHref()
    {
        return href;
    }

    public Long getCapacityMB()
    {
        return capacityMB;
    }
}
