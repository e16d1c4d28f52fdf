// Stand-in for RxMarkdown's (com.yydcdut.markdown) ThemeSunburst code-highlighting theme; the stand-in does not
// highlight code, so the theme carries nothing.
package com.yydcdut.markdown.theme;

public class ThemeSunburst {
}
