package com.google.blockly.android.codegen;

/**
 * Stand-in for the block editor library's code generation request (the library is not served by
 * any registry): only the callback that receives the generated code.
 */
public class CodeGenerationRequest {

    public interface CodeGeneratorCallback {
        /** Called with the JavaScript generated from the workspace's blocks. */
        void onFinishCodeGeneration(String generatedCode);
    }
}
