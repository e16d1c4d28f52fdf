// Stand-in for RxMarkdown's (com.yydcdut.markdown) OnTodoClickCallback: a tap on a todo line.
package com.yydcdut.markdown.callback;

import android.view.View;

public interface OnTodoClickCallback {
    CharSequence onTodoClicked(View view, String line, int lineNumber);
}
