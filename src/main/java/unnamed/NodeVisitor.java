package unnamed;

public interface NodeVisitor {
    /**
     * The three visit overloads differ only in the extra argument.
     */
    void visit(TextEditor2 node);

    void visit(TextEditor2 node, int index);

    void visit(TextEditor2 node, String text);

    void leave(TextEditor2 node);
}
