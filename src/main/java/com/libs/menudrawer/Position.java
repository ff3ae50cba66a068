/*
 * Menu sides available to MenuDrawer.attach. Only LEFT is defined.
 */
package com.libs.menudrawer;

/**
 * Side of the screen the menu is attached to.
 */
public enum Position {
    LEFT
}
