// Stand-in for the game server's YAML configuration: reads and writes YAML with SnakeYAML, keeping block and inline comments.
package org.bukkit.configuration.file;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;
import java.io.*;
import java.util.*;

public class YamlConfiguration extends FileConfiguration {
    private final Map<String, List<String>> comments = new HashMap<>(), inline = new HashMap<>();

    public List<String> getComments(String path) { return comments.getOrDefault(path, List.of()); }
    /**
     * Comments are kept here even for a path that holds no value, and are written if the key is
     * set later; the server's configuration ignores comments set on a missing path.
     */
    public void setComments(String path, List<String> lines) { if (lines == null || lines.isEmpty()) comments.remove(path); else comments.put(path, new ArrayList<>(lines)); }
    public List<String> getInlineComments(String path) { return inline.getOrDefault(path, List.of()); }
    public void setInlineComments(String path, List<String> lines) { if (lines == null || lines.isEmpty()) inline.remove(path); else inline.put(path, new ArrayList<>(lines)); }

    @Override public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setWidth(4096);
        o.setProcessComments(true);
        Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(o), o);
        Map<String, Object> data = toMap();
        if (data.isEmpty()) return "";
        Node root = yaml.represent(data);
        addComments(root, "");
        StringWriter w = new StringWriter();
        yaml.serialize(root, w);
        return w.toString();
    }

    private void addComments(Node node, String prefix) {
        if (!(node instanceof MappingNode m)) return;
        for (NodeTuple t : m.getValue()) {
            String key = prefix + ((ScalarNode) t.getKeyNode()).getValue();
            List<String> block = comments.get(key), in = inline.get(key);
            if (block != null) t.getKeyNode().setBlockComments(lines(block, CommentType.BLOCK));
            if (in != null) t.getValueNode().setInLineComments(lines(in, CommentType.IN_LINE));
            addComments(t.getValueNode(), key + ".");
        }
    }
    private static List<CommentLine> lines(List<String> text, CommentType type) {
        List<CommentLine> out = new ArrayList<>();
        for (String s : text) out.add(s == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE) : new CommentLine(null, null, " " + s, type));
        return out;
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object o; Node root;
        try {
            LoaderOptions lo = new LoaderOptions();
            lo.setCodePointLimit(Integer.MAX_VALUE);
            lo.setProcessComments(true);
            Yaml yaml = new Yaml(new SafeConstructor(lo));
            root = yaml.compose(new StringReader(contents));
            o = new Yaml(new SafeConstructor(new LoaderOptions() {{ setCodePointLimit(Integer.MAX_VALUE); }})).load(contents);
        } catch (RuntimeException e) { throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e); }
        map.clear(); comments.clear(); inline.clear();
        if (o == null) return;
        if (!(o instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a map", null);
        m.forEach((k, v) -> set(String.valueOf(k), v));
        readComments(root, "");
    }

    private void readComments(Node node, String prefix) {
        if (!(node instanceof MappingNode m)) return;
        for (NodeTuple t : m.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode k)) continue;
            String key = prefix + k.getValue();
            List<String> block = text(k.getBlockComments()), in = text(t.getValueNode().getInLineComments());
            if (in.isEmpty()) in = text(k.getInLineComments());
            // Every block comment goes to its key here, so the comment block at the top of the
            // file becomes the first key's comments; the server's YAML configuration keeps that
            // header apart.
            if (!block.isEmpty()) comments.put(key, block);
            if (!in.isEmpty()) inline.put(key, in);
            readComments(t.getValueNode(), key + ".");
        }
    }
    private static List<String> text(List<CommentLine> lines) {
        List<String> out = new ArrayList<>();
        if (lines != null) for (CommentLine l : lines) {
            if (l.getCommentType() == CommentType.BLANK_LINE) out.add(null);
            else out.add(l.getValue().startsWith(" ") ? l.getValue().substring(1) : l.getValue());
        }
        return out;
    }

    /** Loads the file; a missing or invalid file gives an empty configuration (the error is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        // Printed to standard error here; the server logs the failure through its logger at severe
        // level.
        try { c.load(file); } catch (IOException | InvalidConfigurationException e) { System.err.println("Cannot load " + file + ": " + e.getMessage()); }
        return c;
    }
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try { c.load(reader); } catch (IOException | InvalidConfigurationException e) { System.err.println("Cannot load configuration from stream: " + e.getMessage()); }
        return c;
    }
}
