/*
 * Builds the editor's plain views from assets and from the controller's list of blocks.
 * resetBlockFactory fills the messages map and controller.definitions. reloadToolbox, openFlyout,
 * showWorkspace and setHightLightId look block types up there, so resetBlockFactory must run
 * before them. The playing flag, set through setPlaying, stops blocks from being added, removed or
 * edited. Editing a field writes into the block's fields map and redraws the whole workspace. A
 * bad definitions, toolbox or generator file throws IllegalStateException instead of being
 * skipped.
 */
package com.google.blockly.android;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.codegen.LanguageDefinition;
import com.google.blockly.android.codegen.MulitiLanguageDefine;
import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.model.Block;
import com.google.blockly.model.BlocklySerializerException;
import com.google.blockly.utils.BlockLoadingException;
import com.google.blockly.utils.NumberDialog;
import com.google.blockly.utils.RockerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the block editor library's activity helper (the library is not served by any
 * registry). It loads the block definitions (Blockly's JSON form; labels may name messages as
 * %{BKY_NAME}, from the messages file of the activity's language), the toolbox XML (categories
 * of blocks) and shows them in the activity's views: the categories in R.id.blockly_categories;
 * tapping one opens its blocks in R.id.blockly_flyout; tapping a block there adds it at the end of
 * the workspace, shown in R.id.blockly_workspace. Tapping a number field opens the NumberDialog, a
 * stick field ("field_rocker") the RockerDialog; a long press removes a block. The workspace is
 * saved to and loaded from the app's folder, and its code is generated from the templates the
 * generator files give the language's generator: {id} is the block's id, {NAME} a field's value.
 */
public class BlocklyActivityHelper {
    private static final String TAG = "BlocklyActivityHelper";
    private static final Pattern MESSAGE_REFERENCE = Pattern.compile("%\\{BKY_(\\w+)\\}");
    private static final Pattern MESSAGE_LINE = Pattern.compile("Blockly\\.Msg\\[\"(\\w+)\"\\]\\s*=\\s*\"(.*)\";");
    private static final Pattern ARGUMENT = Pattern.compile("%(\\d+)");
    private static final int HIGHLIGHT_COLOUR = Color.rgb(255, 214, 0);

    private final FragmentActivity activity;
    private final BlocklyController controller;
    private final Map<String, String> messages = new HashMap<>();
    private final ViewGroup categoriesView;
    private final ViewGroup flyoutView;
    private final ViewGroup workspaceView;
    private boolean playing;

    public BlocklyActivityHelper(FragmentActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        controller = new BlocklyController(this);
        categoriesView = activity.findViewById(R.id.blockly_categories);
        flyoutView = activity.findViewById(R.id.blockly_flyout);
        workspaceView = activity.findViewById(R.id.blockly_workspace);
    }

    public BlocklyController getController() {
        return controller;
    }

    // The views here keep no state between the activity's lifecycle steps.
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Reads the messages of the activity's language and the block definitions of the files. */
    public void resetBlockFactory(List<String> blockDefinitionsJsonPaths) {
        messages.clear();
        if (activity instanceof AbstractBlocklyActivity) {
            Matcher line = MESSAGE_LINE.matcher(readAsset(((AbstractBlocklyActivity) activity).getLanguageStr().messagesPath));
            while (line.find()) {
                messages.put(line.group(1), line.group(2));
            }
        }
        controller.definitions.clear();
        for (String path : blockDefinitionsJsonPaths) {
            try {
                JSONArray definitions = new JSONArray(readAsset(path));
                for (int i = 0; i < definitions.length(); i++) {
                    controller.definitions.put(definitions.getJSONObject(i).getString("type"), definitions.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad block definitions in " + path, e);
            }
        }
    }

    // The blocks here have no extensions, mutators or generated categories.
    public void configureExtensions() {
    }

    public void configureMutators() {
    }

    public void configureCategoryFactories() {
    }

    /** Shows the toolbox's categories. */
    public void reloadToolbox(String toolboxContentsXmlPath) {
        categoriesView.removeAllViews();
        try {
            InputStream in = activity.getAssets().open(toolboxContentsXmlPath);
            NodeList categories = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName("category");
            for (int i = 0; i < categories.getLength(); i++) {
                final Element category = (Element) categories.item(i);
                TextView name = text(resolve(category.getAttribute("name")));
                name.setBackgroundColor(hue(category.getAttribute("colour")));
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFlyout(category.getElementsByTagName("block"));
                    }
                });
                categoriesView.addView(name);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad toolbox " + toolboxContentsXmlPath, e);
        }
    }

    private void openFlyout(NodeList blocks) {
        flyoutView.removeAllViews();
        for (int i = 0; i < blocks.getLength(); i++) {
            final String type = ((Element) blocks.item(i)).getAttribute("type");
            TextView block = text(resolve(controller.definitions.get(type).optString("message0")).replaceAll(ARGUMENT.pattern(), "_"));
            block.setBackgroundColor(hue(controller.definitions.get(type).optString("colour")));
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!playing) {
                        try {
                            controller.addBlock(type);
                        } catch (BlockLoadingException e) {
                            Log.e(TAG, "Failed to add block", e);
                        }
                    }
                    onBackToCloseFlyouts();
                }
            });
            flyoutView.addView(block);
        }
        flyoutView.setVisibility(View.VISIBLE);
    }

    /** Closes the open flyout; true if one was open. */
    public boolean onBackToCloseFlyouts() {
        boolean open = flyoutView.getVisibility() == View.VISIBLE;
        flyoutView.setVisibility(View.GONE);
        return open;
    }

    /** Shows the workspace's blocks, one row each, labelled from the block's message. */
    public void showWorkspace() {
        workspaceView.removeAllViews();
        for (final Block block : controller.getBlocks()) {
            JSONObject definition = controller.definitions.get(block.type);
            LinearLayout row = new LinearLayout(activity);
            row.setTag(block.id);
            row.setBackgroundColor(hue(definition.optString("colour")));
            String message = resolve(definition.optString("message0"));
            Matcher argument = ARGUMENT.matcher(message);
            int start = 0;
            while (argument.find()) {
                row.addView(text(message.substring(start, argument.start())));
                row.addView(fieldView(block, definition.optJSONArray("args0").optJSONObject(Integer.parseInt(argument.group(1)) - 1)));
                start = argument.end();
            }
            row.addView(text(message.substring(start)));
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!playing) {
                        controller.removeBlock(block);
                    }
                    return true;
                }
            });
            workspaceView.addView(row);
        }
    }

    private TextView fieldView(final Block block, final JSONObject field) {
        final String name = field.optString("name");
        TextView view = text(block.fields.get(name));
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playing) {
                    editField(block, field);
                }
            }
        });
        return view;
    }

    private void editField(final Block block, final JSONObject field) {
        final String name = field.optString("name");
        if ("field_rocker".equals(field.optString("type"))) {
            RockerDialog dialog = new RockerDialog(activity, stringId(field.optString("left")), stringId(field.optString("right")));
            dialog.setProgress(Integer.parseInt(block.fields.get(name)));
            dialog.setOnClickListener(new RockerDialog.OnClickListener() {
                @Override
                public void onRightClick(int progress) {
                    block.fields.put(name, String.valueOf(progress));
                    showWorkspace();
                }
            });
            dialog.show();
        } else {
            NumberDialog dialog = new NumberDialog(activity);
            dialog.setInputValue(block.fields.get(name));
            dialog.setOnClickListener(new NumberDialog.OnClickListener() {
                @Override
                public void onRightClick(String progress) {
                    if (progress != null) {
                        long value = Math.max(field.optLong("min", Integer.MIN_VALUE),
                                Math.min(field.optLong("max", Integer.MAX_VALUE), Long.parseLong(progress)));
                        block.fields.put(name, String.valueOf(value));
                        showWorkspace();
                    }
                }
            });
            dialog.show();
        }
    }

    /** While playing, blocks can't be changed and are dimmed except the one at work. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        setAllAlphic(playing);
    }

    public void setAllAlphic(boolean alphic) {
        for (int i = 0; i < workspaceView.getChildCount(); i++) {
            workspaceView.getChildAt(i).setAlpha(alphic ? 0.5f : 1f);
        }
        if (!alphic) {
            showWorkspace();
        }
    }

    /** Marks the block with the id as at work, or no longer. */
    public void setHightLightId(String id, boolean hightLight) {
        View row = workspaceView.findViewWithTag(id);
        if (row == null) {
            return;
        }
        Block block = null;
        for (Block candidate : controller.getBlocks()) {
            if (candidate.id.equals(id)) {
                block = candidate;
            }
        }
        row.setBackgroundColor(hightLight ? HIGHLIGHT_COLOUR : hue(controller.definitions.get(block.type).optString("colour")));
        row.setAlpha(hightLight || !playing ? 1f : 0.5f);
    }

    /** Generates the workspace's code from the generator files' templates. */
    public void requestCodeGeneration(LanguageDefinition language, List<String> blockDefinitionsJsonPaths,
                                      List<String> generatorsJsPaths, MulitiLanguageDefine languageStr,
                                      CodeGenerationRequest.CodeGeneratorCallback callback) {
        // In this stub, the code is built from the generator files' templates by plain text
        // replacement and passed to the callback before this method returns. The Blockly library
        // instead runs the generators' JavaScript and hands the code to the callback later.
        Map<String, String> templates = new HashMap<>();
        for (String path : generatorsJsPaths) {
            String source = readAsset(path);
            int at = source.indexOf(language.generatorRef + ".templates");
            try {
                JSONObject object = new JSONObject(new JSONTokener(source.substring(source.indexOf('{', at))));
                for (Iterator<String> types = object.keys(); types.hasNext(); ) {
                    String type = types.next();
                    templates.put(type, object.getString(type));
                }
            } catch (Exception e) {
                throw new IllegalStateException("No templates in " + path, e);
            }
        }
        StringBuilder code = new StringBuilder();
        for (Block block : controller.getBlocks()) {
            String template = templates.get(block.type);
            if (template == null) {
                throw new IllegalStateException("No generator for block " + block.type);
            }
            String line = template.replace("{id}", block.id);
            for (Map.Entry<String, String> field : block.fields.entrySet()) {
                line = line.replace("{" + field.getKey() + "}", field.getValue());
            }
            code.append(line).append('\n');
        }
        callback.onFinishCodeGeneration(code.toString());
    }

    public void saveWorkspaceToAppDir(String filename) throws FileNotFoundException, BlocklySerializerException {
        OutputStream out = activity.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            controller.serializeWorkspace(out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close " + filename, e);
            }
        }
    }

    public boolean saveWorkspaceToAppDirSafely(String filename) {
        try {
            saveWorkspaceToAppDir(filename);
            return true;
        } catch (FileNotFoundException | BlocklySerializerException e) {
            Log.e(TAG, "Failed to save workspace to " + filename, e);
            return false;
        }
    }

    public void loadWorkspaceFromAppDir(String filename) throws IOException, BlockLoadingException {
        try (InputStream in = activity.openFileInput(filename)) {
            controller.loadWorkspaceContents(in);
        }
    }

    public boolean loadWorkspaceFromAppDirSafely(String filename) {
        try {
            loadWorkspaceFromAppDir(filename);
            return true;
        } catch (IOException | BlockLoadingException e) {
            Log.e(TAG, "Failed to load workspace from " + filename, e);
            return false;
        }
    }

    private String readAsset(String path) {
        try (InputStream in = activity.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Missing asset " + path, e);
        }
    }

    private String resolve(String text) {
        Matcher reference = MESSAGE_REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (reference.find()) {
            String message = messages.get(reference.group(1));
            reference.appendReplacement(out, Matcher.quoteReplacement(message == null ? reference.group() : message));
        }
        return reference.appendTail(out).toString();
    }

    private int stringId(String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }

    private TextView text(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(12, 8, 12, 8);
        return view;
    }

    private static int hue(String hue) {
        float value = hue.isEmpty() ? 210 : Float.parseFloat(hue);
        return Color.HSVToColor(new float[]{value, 0.45f, 0.65f});
    }
}
