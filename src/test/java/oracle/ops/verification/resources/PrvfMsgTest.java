/*
 * Loads the PrvfMsg bundle for a language, looks up a message by its id and formats it with the
 * given arguments, then checks Spanish and Japanese texts with and without an argument.
 */
package oracle.ops.verification.resources;

import static org.junit.Assert.assertEquals;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class PrvfMsgTest
{
  private static String message(String language, String id, Object... args)
  {
    // The locale has a language but no country, so the bundle for the language alone is used.
    ResourceBundle bundle = ResourceBundle.getBundle("oracle.ops.verification.resources.PrvfMsg", new Locale(language));
    return MessageFormat.format(bundle.getString(id), args);
  }

  @Test
  public void spanishAndJapaneseTextsByIdWithArguments()
  {
    assertEquals("Oracle Cluster Verification Utility", message("es", "0004"));
    assertEquals("Oracleクラスタ検証ユーティリティ", message("ja", "0004"));
    assertEquals("\"/u01\" no existe.", message("es", "0029", "/u01"));
    assertEquals("Oracleホーム\"/u01\"の存在を確認できません。", message("ja", "0006", "/u01"));
  }
}
