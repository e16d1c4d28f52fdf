// Stand-in for RxMarkdown's (com.yydcdut.markdown) TextFactory: chooses output for a TextView, the only kind
// the MarkdownProcessor stand-in makes.
package com.yydcdut.markdown.syntax.text;

public class TextFactory {
    private TextFactory() {
    }

    public static TextFactory create() {
        return new TextFactory();
    }
}
