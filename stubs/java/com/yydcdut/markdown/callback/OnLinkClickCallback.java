// Stand-in for RxMarkdown's (com.yydcdut.markdown) OnLinkClickCallback: a tap on a link.
package com.yydcdut.markdown.callback;

import android.view.View;

public interface OnLinkClickCallback {
    void onLinkClicked(View view, String link);
}
