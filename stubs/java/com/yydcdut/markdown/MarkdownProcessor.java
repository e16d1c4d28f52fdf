// Stand-in for RxMarkdown's (com.yydcdut.markdown) MarkdownProcessor: commonmark parses the text and each node
// becomes Android spans (headings, emphasis, lists, links, code, quotes and rules) in the configured look.
package com.yydcdut.markdown;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

import com.yydcdut.markdown.syntax.text.TextFactory;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.Code;
import org.commonmark.node.Document;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;

public class MarkdownProcessor {
    private final int indent;
    private MarkdownConfiguration config;

    public MarkdownProcessor(Context context) {
        indent = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /** Text for a TextView is the only output there is. */
    public void factory(TextFactory factory) {
    }

    public void config(MarkdownConfiguration config) {
        this.config = config;
    }

    public CharSequence parse(CharSequence text) {
        final MarkdownConfiguration c = config;
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        Parser.builder().build().parse(text.toString()).accept(new AbstractVisitor() {
            /** A block starts on a new line, after an empty one at the top level; a list item's first block stays on the item's line. */
            private void open(Node block) {
                if (sb.length() == 0 || block.getParent() instanceof ListItem && block.getPrevious() == null) return;
                if (sb.charAt(sb.length() - 1) != '\n') sb.append('\n');
                if (block.getParent() instanceof Document) sb.append('\n');
            }

            private void span(int start, Object... spans) {
                if (sb.length() > start) {
                    for (Object s : spans) sb.setSpan(s, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            private void code(String literal) {
                int start = sb.length();
                sb.append(literal);
                span(start, new TypefaceSpan("monospace"), new BackgroundColorSpan(c.codeBgColor));
            }

            @Override
            public void visit(Text t) {
                sb.append(t.getLiteral());
            }

            @Override
            public void visit(SoftLineBreak b) {
                sb.append(' ');
            }

            @Override
            public void visit(HardLineBreak b) {
                sb.append('\n');
            }

            @Override
            public void visit(Paragraph p) {
                open(p);
                visitChildren(p);
            }

            @Override
            public void visit(Heading h) {
                open(h);
                int start = sb.length();
                visitChildren(h);
                span(start, new RelativeSizeSpan(c.headerSizes[h.getLevel() - 1]), new StyleSpan(Typeface.BOLD));
            }

            @Override
            public void visit(StrongEmphasis e) {
                int start = sb.length();
                visitChildren(e);
                span(start, new StyleSpan(Typeface.BOLD));
            }

            @Override
            public void visit(Emphasis e) {
                int start = sb.length();
                visitChildren(e);
                span(start, new StyleSpan(Typeface.ITALIC));
            }

            @Override
            public void visit(Code code) {
                code(code.getLiteral());
            }

            @Override
            public void visit(FencedCodeBlock b) {
                open(b);
                code(b.getLiteral().replaceAll("\n$", ""));
            }

            @Override
            public void visit(IndentedCodeBlock b) {
                open(b);
                code(b.getLiteral().replaceAll("\n$", ""));
            }

            @Override
            public void visit(BlockQuote q) {
                open(q);
                int start = sb.length();
                visitChildren(q);
                span(start, new QuoteSpan(c.blockQuotesLineColor));
            }

            @Override
            public void visit(ThematicBreak t) {
                open(t);
                int start = sb.length();
                sb.append(' ');
                span(start, (LineBackgroundSpan) (canvas, paint, left, right, top, baseline, bottom, s, st, en, line) -> {
                    int color = paint.getColor();
                    paint.setColor(c.horizontalRulesColor);
                    int y = (top + bottom - c.horizontalRulesHeight) / 2;
                    canvas.drawRect(left, y, right, y + c.horizontalRulesHeight, paint);
                    paint.setColor(color);
                });
            }

            @Override
            public void visit(ListItem item) {
                open(item);
                int start = sb.length();
                Object margin;
                if (item.getParent() instanceof OrderedList) {
                    OrderedList list = (OrderedList) item.getParent();
                    int number = list.getMarkerStartNumber();
                    for (Node n = item.getPrevious(); n != null; n = n.getPrevious()) number++;
                    sb.append(String.valueOf(number)).append(list.getMarkerDelimiter()).append(' ');
                    margin = new LeadingMarginSpan.Standard(indent);
                } else {
                    margin = new BulletSpan(indent / 2, c.unOrderListColor);
                }
                visitChildren(item);
                span(start, margin);
            }

            @Override
            public void visit(Link link) {
                int start = sb.length();
                visitChildren(link);
                final String url = link.getDestination();
                span(start, new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (c.onLinkClickCallback != null) c.onLinkClickCallback.onLinkClicked(view, url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(c.linkFontColor);
                        ds.setUnderlineText(c.linkUnderline);
                    }
                });
            }
        });
        return sb;
    }
}
