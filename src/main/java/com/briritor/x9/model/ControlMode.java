/*
 * Two control modes, ENTITY and GRAVITY, with no data or behaviour attached.
 */
package com.briritor.x9.model;

public enum ControlMode {
    ENTITY, GRAVITY;
}
