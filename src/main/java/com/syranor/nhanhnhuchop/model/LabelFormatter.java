/*
 * Joins a label and its state, so "sound" with true gives "sound_on".
 */
package com.syranor.nhanhnhuchop.model;

/**
 * Builds on/off toggle labels.
 */
public class LabelFormatter {
    public static String buildLabel(String label, boolean enabled) {
        return label + "_" + (enabled ? "on" : "off");
    }
}
