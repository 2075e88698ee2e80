package com.google.blockly.android.codegen;

/**
 * Stand-in for the block editor library's choice of language (the library is not served by any
 * registry): the asset path of the messages file that names blocks and categories.
 */
public class MulitiLanguageDefine {
    public static final MulitiLanguageDefine Multi_LANGUAGE_DEFINITION = new MulitiLanguageDefine("msg/js/en.js");

    public final String messagesPath;

    public MulitiLanguageDefine(String messagesPath) {
        this.messagesPath = messagesPath;
    }
}
