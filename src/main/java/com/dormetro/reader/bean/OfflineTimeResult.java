/*
 * Wrapper holding a list of OfflineTime entries in the field offlinetime, which stays null until
 * it is set.
 */
package com.dormetro.reader.bean;

import java.util.List;

public class OfflineTimeResult {

    private List<OfflineTime> offlinetime;

    public List<OfflineTime> getOfflinetime() {
        return offlinetime;
    }

    public void setOfflinetime(List<OfflineTime> offlinetime) {
        this.offlinetime = offlinetime;
    }

    @Override
    public String toString() {
        return "OfflineTimeResult [offlinetime=" + offlinetime + "]";
    }

}
