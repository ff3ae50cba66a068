/*
 * Common base of the Gson reply classes; c and m have no setters and are filled by Gson.
 */
package com.dormetro.reader.bean;

/**
 * Reply envelope {"c":0,"m":"...","r":...}; c is 0 on success and m carries the server's message.
 * Subclasses map "r" to their payload.
 */
public class BaseResult {

    /**
     * Stays 0 when "c" is missing, which reads as success.
     */
    private int c;
    private String m;

    public int getC() {
        return c;
    }

    public String getM() {
        return m;
    }

    @Override
    public String toString() {
        return "BaseResult [c=" + c + ", m=" + m + "]";
    }

}
