/*
 * Carries no argument, so a listener learns only that the theme changed.
 */
package com.dormetro.reader.app;

/**
 * Told by ThemeManager when the day/night theme changes.
 */
public interface OnChangeThemeListener {
    void onChangeTheme();
}
