/*
 * Two unit-system choices, JAP and USA, with no data attached.
 */
package com.briritor.x9.model;

public enum UnitSystem{
    JAP,
    USA;
}
