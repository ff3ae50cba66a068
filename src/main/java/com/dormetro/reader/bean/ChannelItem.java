/*
 * Holds only a name; equals is not overridden, so two items with the same name are different
 * objects.
 */
package com.dormetro.reader.bean;

import java.io.Serializable;

/** A channel of ChannelActivity's grids; a cell shows its name. */
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
