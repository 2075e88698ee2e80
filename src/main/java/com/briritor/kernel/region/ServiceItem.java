package com.briritor.kernel.region;

/**
 * The service region the user picked, as kept in the preferences under "service_item_key":
 * info is the string resource that names the region (R.string.region_Mainland_China, ...).
 */
public class ServiceItem {
    /**
     * A resource id, not text; look it up with getString. Until set it is 0, which names no
     * resource.
     */
    private int info;

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }
}
