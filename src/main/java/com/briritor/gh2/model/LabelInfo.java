/*
 * Serializable label with a count, exposed only through getters; nothing here sets either field.
 */
package com.briritor.gh2.model;

import java.io.Serializable;

public class LabelInfo implements Serializable {
    private String label;
    private int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
