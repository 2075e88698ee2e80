package com.briritor.gh2.presenter;

/**
 * One coloured piece of a gimbal fault message: its text and the colour resource it is shown in.
 */
public class FaultItem {

    private final String text;
    /**
     * A resource id, not a colour value; resolve it before painting.
     */
    private final int color;

    public FaultItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    /**
     * @return a colour resource id
     */
    public int getColor() {
        return color;
    }
}
