/*
 * Checks that the whole string is 6 to 16 ASCII letters or digits; "abc12" fails and "abc123"
 * passes.
 */
package lphutils;

public class RegexValidateUtil {

    /**
     * 6-16 位字母或数字
     */
    public static boolean checkCharacter(String str) {
        return str.matches("[A-Za-z0-9]{6,16}");
    }
}
