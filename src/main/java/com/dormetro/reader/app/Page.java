/*
 * Wraps the argument map without copying it, so getArgs returns the very map the caller built, and
 * later changes to that map show through.
 */
package com.dormetro.reader.app;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The arguments of an internal link (see InternaljumpSingle), handed to a screen in the "page"
 * extra. Every value is a String.
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A HashMap of Strings keeps the whole object serializable for the intent extra.
     */
    private final HashMap<String, String> args;

    public Page(HashMap<String, String> args) {
        this.args = args;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "Page " + args;
    }

}
