// Stand-in for RxMarkdown's (com.yydcdut.markdown) MarkdownConfiguration: the look of the rendered Markdown.
package com.yydcdut.markdown;

import android.content.Context;

import com.yydcdut.markdown.callback.OnLinkClickCallback;
import com.yydcdut.markdown.callback.OnTodoClickCallback;
import com.yydcdut.markdown.theme.ThemeSunburst;

public class MarkdownConfiguration {
    final float[] headerSizes = {1, 1, 1, 1, 1, 1};
    int blockQuotesLineColor, horizontalRulesColor, horizontalRulesHeight, codeBgColor, unOrderListColor, linkFontColor;
    boolean linkUnderline = true;
    OnLinkClickCallback onLinkClickCallback;

    private MarkdownConfiguration() {
    }

    public static class Builder {
        private final MarkdownConfiguration c = new MarkdownConfiguration();

        public Builder(Context context) {
        }

        public Builder setHeader1RelativeSize(float size) {
            c.headerSizes[0] = size;
            return this;
        }

        public Builder setHeader2RelativeSize(float size) {
            c.headerSizes[1] = size;
            return this;
        }

        public Builder setHeader3RelativeSize(float size) {
            c.headerSizes[2] = size;
            return this;
        }

        public Builder setHeader4RelativeSize(float size) {
            c.headerSizes[3] = size;
            return this;
        }

        public Builder setHeader5RelativeSize(float size) {
            c.headerSizes[4] = size;
            return this;
        }

        public Builder setHeader6RelativeSize(float size) {
            c.headerSizes[5] = size;
            return this;
        }

        public Builder setBlockQuotesLineColor(int color) {
            c.blockQuotesLineColor = color;
            return this;
        }

        public Builder setHorizontalRulesColor(int color) {
            c.horizontalRulesColor = color;
            return this;
        }

        public Builder setHorizontalRulesHeight(int height) {
            c.horizontalRulesHeight = height;
            return this;
        }

        public Builder setCodeBgColor(int color) {
            c.codeBgColor = color;
            return this;
        }

        public Builder setUnOrderListColor(int color) {
            c.unOrderListColor = color;
            return this;
        }

        public Builder setLinkFontColor(int color) {
            c.linkFontColor = color;
            return this;
        }

        public Builder showLinkUnderline(boolean underline) {
            c.linkUnderline = underline;
            return this;
        }

        public Builder setOnLinkClickCallback(OnLinkClickCallback callback) {
            c.onLinkClickCallback = callback;
            return this;
        }

        // Images, todo lines and code highlighting are not rendered by this stand-in, so these settings are
        // accepted and not used.
        public Builder setDefaultImageSize(int width, int height) {
            return this;
        }

        public Builder setTodoColor(int color) {
            return this;
        }

        public Builder setTodoDoneColor(int color) {
            return this;
        }

        public Builder setTheme(ThemeSunburst theme) {
            return this;
        }

        public Builder setOnTodoClickCallback(OnTodoClickCallback callback) {
            return this;
        }

        public MarkdownConfiguration build() {
            return c;
        }
    }
}
