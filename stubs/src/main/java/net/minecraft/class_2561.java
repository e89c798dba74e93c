// Stand-in for Minecraft 1.21.11's Text (class_2561): a literal or translated string with a style and appended
// siblings; getString joins the parts, method_27658 visits each part with its resolved style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class class_2561 {
    private final String content;
    private final boolean translated;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String content, boolean translated) {
        this.content = content;
        this.translated = translated;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, false);
    }

    public static class_2561 method_43473() {
        return method_43470("");
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, true);
    }

    public class_2561 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    public <T> Optional<T> method_27658(StyledVisitor<T> visitor, class_2583 parent) {
        class_2583 own = style.withParent(parent);
        // A translated key resolves only through the bundled English file here, with no arguments,
        // while Minecraft uses the selected language.
        Optional<T> result = visitor.accept(own, translated ? class_2477.translate(content) : content);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).method_27658(visitor, own);
        return result;
    }

    public String getString() {
        StringBuilder text = new StringBuilder();
        method_27658((style, part) -> {
            text.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return text.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2561 t && content.equals(t.content) && translated == t.translated
                && style.equals(t.style) && siblings.equals(t.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, translated, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the joined text in this stub, while Minecraft's MutableText prints a debug form
        // with content, siblings and style.
        return getString();
    }

    public interface StyledVisitor<T> {
        Optional<T> accept(class_2583 style, String part);
    }
}
