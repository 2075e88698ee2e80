/*
 * Holds the workspace as one flat list of blocks that addBlock, removeBlock, resetWorkspace and
 * loadWorkspaceContents change, each then calling helper.showWorkspace to redraw it; the snapshot
 * methods carry that list through Blockly XML under a single bundle key.
 */
package com.google.blockly.android.control;

import android.os.Bundle;

import com.google.blockly.android.BlocklyActivityHelper;
import com.google.blockly.model.Block;
import com.google.blockly.model.BlocklySerializerException;
import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the block editor library's controller (the library is not served by any registry):
 * the block definitions and the workspace, a sequence of blocks run from first to last, read and
 * written as Blockly XML: {@code <xml><block type="..." id="..."><field name="...">value</field>
 * <next><block .../></next></block></xml>}. Blocks of several top-level stacks are read in order.
 */
public class BlocklyController {
    private static final String SNAPSHOT_KEY = "blockly_workspace";

    /** Block definitions (Blockly's JSON form) by type. */
    public final Map<String, JSONObject> definitions = new LinkedHashMap<>();
    private final List<Block> blocks = new ArrayList<>();
    private final BlocklyActivityHelper helper;

    public BlocklyController(BlocklyActivityHelper helper) {
        this.helper = helper;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /** Restores the workspace kept by onSaveSnapshot; false when the bundle holds none. */
    public boolean onRestoreSnapshot(Bundle savedInstanceState) {
        String xml = savedInstanceState == null ? null : savedInstanceState.getString(SNAPSHOT_KEY);
        if (xml == null) {
            return false;
        }
        try {
            loadWorkspaceContents(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (BlockLoadingException e) {
            return false;
        }
    }

    public void onSaveSnapshot(Bundle outState) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            serializeWorkspace(out);
            outState.putString(SNAPSHOT_KEY, out.toString("UTF-8"));
        } catch (Exception e) {
            outState.remove(SNAPSHOT_KEY);
        }
    }

    public void closeFlyouts() {
        helper.onBackToCloseFlyouts();
    }

    public void resetWorkspace() {
        blocks.clear();
        helper.showWorkspace();
    }

    /** A new block of the type, with its fields' default values, at the end of the workspace. */
    public Block addBlock(String type) throws BlockLoadingException {
        Block block = newBlock(type, UUID.randomUUID().toString().replace("-", ""));
        blocks.add(block);
        helper.showWorkspace();
        return block;
    }

    public void removeBlock(Block block) {
        blocks.remove(block);
        helper.showWorkspace();
    }

    private Block newBlock(String type, String id) throws BlockLoadingException {
        JSONObject definition = definitions.get(type);
        if (definition == null) {
            throw new BlockLoadingException("Unknown block type: " + type);
        }
        Block block = new Block(type, id);
        JSONArray args = definition.optJSONArray("args0");
        for (int i = 0; args != null && i < args.length(); i++) {
            JSONObject arg = args.optJSONObject(i);
            // Every args0 entry, input or field alike, becomes a text field whose default is its
            // "value" or "0", unlike Blockly, which builds fields and inputs by their declared
            // type.
            block.fields.put(arg.optString("name"), arg.optString("value", "0"));
        }
        return block;
    }

    /** Replaces the workspace with the blocks of the XML. */
    public void loadWorkspaceContents(InputStream in) throws BlockLoadingException {
        List<Block> loaded = new ArrayList<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element top : children(root, "block")) {
                for (Element element = top; element != null; element = next(element)) {
                    Block block = newBlock(element.getAttribute("type"), element.getAttribute("id"));
                    for (Element field : children(element, "field")) {
                        if (!block.fields.containsKey(field.getAttribute("name"))) {
                            throw new BlockLoadingException("No field " + field.getAttribute("name") + " in " + block.type);
                        }
                        block.fields.put(field.getAttribute("name"), field.getTextContent().trim());
                    }
                    loaded.add(block);
                }
            }
        } catch (BlockLoadingException e) {
            throw e;
        } catch (Exception e) {
            throw new BlockLoadingException(e);
        }
        blocks.clear();
        blocks.addAll(loaded);
        helper.showWorkspace();
    }

    /** Writes the workspace as one stack of blocks. */
    public void serializeWorkspace(OutputStream out) throws BlocklySerializerException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element parent = (Element) document.appendChild(document.createElement("xml"));
            for (Block block : blocks) {
                Element element = document.createElement("block");
                element.setAttribute("type", block.type);
                element.setAttribute("id", block.id);
                for (Map.Entry<String, String> field : block.fields.entrySet()) {
                    Element fieldElement = document.createElement("field");
                    fieldElement.setAttribute("name", field.getKey());
                    fieldElement.setTextContent(field.getValue());
                    element.appendChild(fieldElement);
                }
                if (parent != document.getDocumentElement()) {
                    parent = (Element) parent.appendChild(document.createElement("next"));
                }
                parent.appendChild(element);
                parent = element;
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            throw new BlocklySerializerException("Failed to write the workspace", e);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName())) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static Element next(Element block) {
        List<Element> next = children(block, "next");
        if (next.isEmpty()) {
            return null;
        }
        List<Element> inner = children(next.get(0), "block");
        return inner.isEmpty() ? null : inner.get(0);
    }
}
