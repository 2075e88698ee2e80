package com.google.blockly.model;

import com.google.blockly.android.codegen.LanguageDefinition;

/**
 * Stand-in for the block editor library's default blocks (the library is not served by any
 * registry): the JavaScript generator language.
 */
public class DefaultBlocks {
    public static final LanguageDefinition LANGUAGE_DEFINITION = new LanguageDefinition("Blockly.JavaScript");
}
