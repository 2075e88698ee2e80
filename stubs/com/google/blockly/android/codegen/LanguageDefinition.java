package com.google.blockly.android.codegen;

/**
 * Stand-in for the block editor library's generator language (the library is not served by any
 * registry): the name of the generator object whose templates the generator files fill, e.g.
 * "Blockly.JavaScript".
 */
public class LanguageDefinition {
    public final String generatorRef;

    public LanguageDefinition(String generatorRef) {
        this.generatorRef = generatorRef;
    }
}
