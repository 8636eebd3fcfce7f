package com.syranor.nhanhnhuchop.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

/**
 * Applies color/style spans to HTML links.
 */
public class LinkStyler {
    /**
     * Colorize the url with linkColor and set the style with urlStyle
     */
    public static SpannableString styleLinks(String url, int linkColor, int urlStyle) {
        // Span positions in the parsed text carry over to the plain copy because toString keeps
        // the same characters. The URLSpans themselves are not copied, so only color and style are
        // applied.
        Spanned spanned = Html.fromHtml(url);
        SpannableString spannableString = new SpannableString(spanned.toString());
        try {
            int end = spanned.length();
            //Loop through the different html text
            for (Object span : spanned.getSpans(0, end, Object.class)) {
                if (span instanceof URLSpan) {//This is a occurrence of url
                    int start = spanned.getSpanStart(span); //start of url
                    int finish = spanned.getSpanEnd(span); //end of url
                    int flag = spanned.getSpanFlags(span);
                    // -1 skips coloring, and linkColor is a color resource id, not a color value.
                    // urlStyle -1 skips styling.
                    if (linkColor != -1) {
                        spannableString.setSpan(new ForegroundColorSpan(UiHelper.getColor(linkColor)), start, finish, flag);//colorise the url
                    }
                    if (urlStyle != -1) {
                        spannableString.setSpan(new StyleSpan(urlStyle), start, finish, flag);//set style text for url
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spannableString;
    }
}
