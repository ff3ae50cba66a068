// Stand-in for the Umeng update SDK's answer about a newer version.
package com.umeng.update;

import java.io.Serializable;

/**
 * Every response the agent here builds keeps its defaults: hasUpdate false, and no version or log.
 */
public class UpdateResponse implements Serializable {

    public boolean hasUpdate;
    public String version;
    public String updateLog;
}
