// Stand-in for RxMarkdown's (com.yydcdut.markdown) MarkdownTextView: a TextView for the parsed spans.
package com.yydcdut.markdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarkdownTextView extends TextView {
    public MarkdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
