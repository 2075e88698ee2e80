/*
 * Runs a Blockly graphical programming screen. It gives the base activity its block definition
 * files, toolbox XML, message file, workspace save and autosave names and generator scripts, then
 * runs the generated JavaScript on the connected device. Generated code arrives through
 * codeCallback, which resets the play button on the main thread and, under the activity lock,
 * starts the invoker and hands the script to GraphWebController. Results, status codes and
 * messages from the controller come back through the Listener methods and are posted to the
 * handler before any view or dialog is touched. The state queries dereference invokerPresenter, so
 * they depend on onCreate having built it, and onSessionEnd shares the activity lock with script
 * start.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.presenter.GraphCodePresenter;
import com.briritor.x9.presenter.GraphWebController;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.codegen.LanguageDefinition;
import com.google.blockly.android.codegen.MulitiLanguageDefine;
import com.google.blockly.android.enums.GrapInvokerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class X9GraphicProgrammingActivity extends GraphicProgrammingActivity implements GraphWebController.Listener {

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper;
     * controller callbacks post through it so view and dialog work runs there.
     */
    private final Handler handler = new Handler();
    private GraphWebController presenter;
    /**
     * Arrays.asList gives a fixed-size list, and getGeneratorsJsPaths returns this same shared
     * instance each time.
     */
    private static final List<String> generatorsJsPaths = Arrays.asList(
            "custom_javascript_generators.js"
    );
    /**
     * Created on first need and reused on later calls of showHintIfNeeded.
     */
    private GraphicHintDialog hintDialog;
    private GraphCodePresenter invokerPresenter;
    private DialogManager connectDialog;
    private DialogManager errorDialog;

    // Shows the hint dialog on the first two launches only.
    private void showHintIfNeeded() {
        // Trace: first launch reads 0, stores 1 and shows; second reads 1, stores 2 and shows;
        // third reads 2 and returns.
        int count = AppPreferences.getDefault().getInt("x9_grahpic_hint", 0);
        if (count > 1) {
            return;
        }
        AppPreferences.getDefault().putInt("x9_grahpic_hint", ++count);
        if (hintDialog == null) {
            hintDialog = new GraphicHintDialog(this, 0);
        }
        hintDialog.setConfirmListener(new GraphicHintDialog.ConfirmListener() {
            @Override
            public void onClick() {

            }
        });
        hintDialog.show();
    }

    /**
     * Called from isConnectDevice when the handshake has not finished; the dialog is built once
     * and reused.
     */
    public void showNoConnectDialog() {
        if (connectDialog == null) {
            connectDialog = new DialogManager(this, this.getString(R.string.x9_graphic_no_connect_title), this.getString(R.string.x9_graphic_no_connect_message), this.getString(R.string.ensure));
        }
        // The listener is set again on every call, and both button callbacks are empty.
        connectDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

            }
        });
        connectDialog.showDialog();
    }

    @Override
    @NonNull
    protected List<String> getBlockDefinitionsJsonPaths() {
        // Seven default block sets come first, then the custom block file whose path is kept in a
        // string resource.
        List<String> paths = new ArrayList<>();
        paths.add("default/colour_blocks.json");
        paths.add("default/logic_blocks.json");
        paths.add("default/loop_blocks.json");
        paths.add("default/math_blocks.json");
        paths.add("default/text_blocks.json");
        paths.add("default/variable_blocks.json");
        paths.add("default/procedures.json");
        paths.add(getResources().getString(R.string.block_custom_blocks));
        return paths;
    }

    @Override
    @NonNull
    protected String getToolboxContentsXmlPath() {
        return getResources().getString(R.string.block_toolboxml);
    }

    @Override
    @NonNull
    protected MulitiLanguageDefine getLanguageStr() {
        // The block message file path also comes from a string resource.
        return new MulitiLanguageDefine(getResources().getString(R.string.block_msg_js));
    }

    @Override
    @NonNull
    protected LanguageDefinition getBlockGeneratorLanguage() {
        // Uses the base activity's generator language unchanged.
        return super.getBlockGeneratorLanguage();
    }

    @Override
    @NonNull
    protected String getWorkspaceSavePath() {
        // Explicit saves and autosaves use two separate file names.
        return "simple_workspace.xml";
    }

    @Override
    @NonNull
    protected String getWorkspaceAutosavePath() {
        return "simple_workspace_temp.xml";
    }

    @Override
    @NonNull
    protected List<String> getGeneratorsJsPaths() {
        return generatorsJsPaths;
    }

    @Override
    public boolean isConnectDevice() {
        // Besides answering, this shows the no-connection dialog as a side effect whenever the
        // handshake is not finished.
        boolean isConnect = HandshakeContext.isHandshakeFinished();
        if (!isConnect) {
            showNoConnectDialog();
        }
        return isConnect;
    }

    @Override
    public boolean isRunJs() {
        // Both queries read the invoker's state directly; JSWOKING means a script is running.
        return invokerPresenter.getState() == GrapInvokerState.JSWOKING;
    }

    @Override
    public boolean isGraphInvokerIdle() {
        return invokerPresenter.getState() == GrapInvokerState.IDLE;
    }

    @Override
    public void onResult(final String id, final boolean hightLight) {
        // The id and flag are captured as finals and applied on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mBlocklyActivityHelper.setHightLightId(id, hightLight);
            }
        });
    }

    @Override
    public void onStatus(final int type) {
        Log.i("SimpleActivity", "onTimeOut: type:" + type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Type 1 selects the no-flight dialog; any other value selects the timeout dialog.
                // Each call builds a new DialogManager and replaces errorDialog.
                if (type == 1) {
                    X9GraphicProgrammingActivity.this.errorDialog = new DialogManager(X9GraphicProgrammingActivity.this, X9GraphicProgrammingActivity.this.getString(R.string.x9_graphic_no_flight_title), X9GraphicProgrammingActivity.this.getString(R.string.x9_graphic_no_flight_message), X9GraphicProgrammingActivity.this.getString(R.string.ensure));
                } else {
                    X9GraphicProgrammingActivity.this.errorDialog = new DialogManager(X9GraphicProgrammingActivity.this, X9GraphicProgrammingActivity.this.getString(R.string.x9_graphic_timeout_title), X9GraphicProgrammingActivity.this.getString(R.string.x9_graphic_timeout_message), X9GraphicProgrammingActivity.this.getString(R.string.ensure));
                }

                errorDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

                    }

                    @Override
                    public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

                    }
                });
                errorDialog.showDialog();
            }
        });
    }

    @Override
    public void onMessage(String message) {
        Log.i("SimpleActivity", "onErrorMessage: ");
        // Only the exact string "SyntaxError" shows a dialog; any other message is only logged.
        if ("SyntaxError".equals(message)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    X9GraphicProgrammingActivity.this.errorDialog = new DialogManager(X9GraphicProgrammingActivity.this, X9GraphicProgrammingActivity.this.getString(R.string.x9_graphic_syntaxerror_title), X9GraphicProgrammingActivity.this.getString(R.string.x9_graphic_syntaxerror), X9GraphicProgrammingActivity.this.getString(R.string.ensure));
                    errorDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

                        }

                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

                        }
                    });
                    errorDialog.showDialog();
                }
            });
        }
    }

    @Override
    public void onGeneratorMessage(String message) {
    }

    @Override
    public void onWorkspaceReady() {

    }

    @Override
    public void onWorkspaceMessage(String message) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pending reset flag clears the workspace once, then is stored false so later launches
        // keep the saved workspace.
        boolean needReset = AppPreferences.getInstance(PreferenceKeys.shareName).getBoolean(PreferenceKeys.graphicReset, false);
        if (needReset){
            onClearWorkspace();
            AppPreferences.getInstance(PreferenceKeys.shareName).putBoolean(PreferenceKeys.graphicReset, false);
        }
        // The invoker presenter is built first because the web controller takes it as a
        // constructor argument.
        invokerPresenter = new GraphCodePresenter(this);
        presenter = new GraphWebController(X9GraphicProgrammingActivity.this, invokerPresenter);
        presenter.setListener(this);
        showHintIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is stopped and the invoker reset before the spinner animation is cancelled.
        invokerPresenter.stopTask();
        releaseWorkThread();
        spinAnimation.cancel();
    }

    /**
     * Code generation ends here; the result is handled on the handler thread.
     */
    private final CodeGenerationRequest.CodeGeneratorCallback codeCallback = new CodeGenerationRequest.CodeGeneratorCallback() {
        @Override
        public void onFinishCodeGeneration(final String generatedCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayBtn.setBackgroundResource(R.drawable.blockly_playing);
                    spinAnimation.cancel();
                    Log.i("X9GraphCode", "generatedCode" + generatedCode);
                    // Locks on the activity, the same lock onSessionEnd holds, so a script
                    // cannot start while a disconnect is resetting the invoker state.
                    synchronized (X9GraphicProgrammingActivity.this) {
                        // The handshake is checked again inside the lock, so if onSessionEnd ran
                        // during code generation no script is started.
                        if (HandshakeContext.isHandshakeFinished()) {
                            // startJsRun is called before executeScript, so the invoker state is
                            // updated before the script begins.
                            invokerPresenter.startJsRun();
                            presenter.executeScript(generatedCode);
                        }
                    }
                }
            });
        }
    };

    /**
     * Posted to the handler so the playing flag, block transparency, play icon and spinner are
     * reset on the UI thread.
     */
    @Override
    public void onFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mBlocklyActivityHelper.setPlaying(false);
                mBlocklyActivityHelper.setAllAlphic(false);
                mPlayBtn.setBackgroundResource(R.drawable.x9_graph_play);
                spinAnimation.cancel();
            }
        });
    }

    @Override
    public void releaseWorkThread() {
        // Also called from onDestroy after stopTask.
        invokerPresenter.reset();
    }

    @Override
    public void setX9GraphInvokerState(GrapInvokerState state) {
        // Forwards the state to the invoker presenter, where isRunJs and isGraphInvokerIdle read
        // it.
        invokerPresenter.setState(state);
    }

    @Override
    public void onSessionEnd(String message) {
        // Takes the same lock as the code callback, so the IDLE reset and the base disconnect
        // handling cannot interleave with a script start.
        synchronized (X9GraphicProgrammingActivity.this) {
            invokerPresenter.setState(GrapInvokerState.IDLE);
            super.disConnectInterrupted();
        }
    }

    @Override
    public void onConnected() {

    }


    @Override
    @NonNull
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback() {
        // The same codeCallback instance is returned each time.
        return codeCallback;
    }
}
