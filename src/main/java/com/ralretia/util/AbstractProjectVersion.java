/*
 * Base for version holders: subclasses fill the two fields, and the full version joins them.
 */
package com.ralretia.util;

public abstract class AbstractProjectVersion implements ProjectVersion{
    
    protected String version;
    protected String buildNumber;
    
    public String getVersion() {
        return version;
    }
    
    public String getBuildNumber() {
        return buildNumber;
    }
    
    public String getFullVersion() {
        // A null or empty build number yields the bare version; "1.2" with "7" gives "1.2-7".
        return getVersion() + ((getBuildNumber() == null || getBuildNumber().length() <= 0) ? "" : ("-" + getBuildNumber()));
    }

}
