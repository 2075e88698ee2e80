package com.google.blockly.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the block editor library's block (the library is not served by any registry): its
 * type, its id and its fields' values by name.
 */
public class Block {
    public final String type;
    public final String id;
    public final Map<String, String> fields = new LinkedHashMap<>();

    public Block(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
