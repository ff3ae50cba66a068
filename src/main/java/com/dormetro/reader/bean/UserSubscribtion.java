/*
 * A plain holder for one subscription row with string id, aid and tid. Only aid can be read back;
 * id and tid are write-only here and appear only in toString.
 */
package com.dormetro.reader.bean;

/**
 * One row of the local subscription table: the author aid subscribed under the tag tid.
 */
public class UserSubscribtion {

    private String id;
    private String aid;
    private String tid;

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        // Prints all three fields, with "null" for any that was never set.
        return "UserSubscribtion [id=" + id + ", aid=" + aid + ", tid=" + tid + "]";
    }

}
