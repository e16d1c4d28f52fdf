/*
 * Opens PrivacyPolicyActivity and checks the markdown rendered into txt_md_show_rx. The header is
 * enlarged 1.6 times, a numbered item carries a leading margin, and a link is drawn blue without
 * underline, with its markdown link syntax gone from the text.
 */
package com.fennoto.newlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;

import com.fennoto.c.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PrivacyPolicyTest extends AppCase {

    @Test
    public void thePageRendersItsMarkdownWithHeadersListsAndLinks() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)).setup().get();
        Spanned text = (Spanned) ((android.widget.TextView) activity.findViewById(R.id.txt_md_show_rx)).getText();
        String plain = text.toString();

        assertTrue(plain.startsWith("Sample Privacy Policy\n"));
        // Spans over the first character belong to the opening header line.
        RelativeSizeSpan[] header = text.getSpans(0, 1, RelativeSizeSpan.class);
        assertEquals(1.6f, header[0].getSizeChange(), 0);

        int item = plain.indexOf("1. 1.Security Safeguard");
        // The item > 0 check also fails when indexOf returns -1, so a missing list item fails here
        // instead of reading spans at a bad offset.
        assertTrue(item > 0 && text.getSpans(item, item + 1, LeadingMarginSpan.class).length > 0);

        int link = plain.indexOf("contact us");
        ClickableSpan[] links = text.getSpans(link, link + 1, ClickableSpan.class);
        TextPaint paint = new TextPaint();
        // updateDrawState applies the span's styling to a fresh paint, so colour and underline can
        // be read without drawing anything.
        links[0].updateDrawState(paint);
        assertEquals(0xFF0000FF, paint.getColor());
        assertEquals(false, paint.isUnderlineText());
        assertTrue(plain.contains("Sample takes users' information") && !plain.contains("](https"));
    }
}
