import java.util.Arrays;

import com.daldator.util.PasswordGenerator;
import com.daldator.util.Util;

/**
 * A few of the library's jobs, used as a caller would (see the README for how to run it).
 */
public class Example {
  public static void main(String[] args) {
    System.out.println(Util.join(Arrays.asList("a", "b", "c"), ", "));
    System.out.println(Util.buildID("Élan vital, 2nd edition"));
    System.out.println(Util.formatFileSize(1536L * 1024));
    System.out.println(Util.escapeHtml("<b>Tom & Jerry</b>"));
    System.out.println(PasswordGenerator.generatePronounceablePassword(8));
  }
}
