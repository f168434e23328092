/*
 * Checks that CssUtil collects the XML in a stylesheet's comments, one per line, and gives an
 * empty string for a missing file.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CssUtilTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void extractsXmlFromEveryComment() throws Exception {
    File css = tmp.newFile("skin.css");
    // Comments between a selector and its block, inside declarations and values, inside a media
    // block and after a syntax error all count; a comment inside a string and a comment without a
    // tag give nothing.
    String sheet = "/* <skin name=\"été\"> */\n"
        + "h1 /* <sel/> */ { color: red; /* <rule/> */ margin: 1px /* <val/> */ 2px; }\n"
        + "p { content: \"/* <in-string/> */\"; /* no tag here */ }\n"
        + "@media print { /* <media/> */ a { b: c } }\n"
        + "div > p { x: y; /* <skipped-rule/> */ }\n"
        + "q { a: ); /* <after-error/> */ }\n"
        + "/* </skin> */";
    Files.write(css.toPath(), sheet.getBytes(StandardCharsets.UTF_8));
    // Each fragment gets its own line ending in a newline, and the UTF-8 text comes back intact.
    assertEquals("<skin name=\"été\">\n<sel/>\n<rule/>\n<val/>\n<media/>\n<skipped-rule/>\n"
        + "<after-error/>\n</skin>\n", CssUtil.extractXMLFromCss(css));
  }

  @Test
  public void missingFileGivesEmptyString() {
    // A missing file gives an empty string rather than an exception.
    assertEquals("", CssUtil.extractXMLFromCss(new File(tmp.getRoot(), "none.css")));
  }
}
