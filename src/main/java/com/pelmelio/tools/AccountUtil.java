/*
 * Validates account names, passwords and e-mail addresses against fixed rules and reports each
 * failure by throwing one of the nested checked exceptions rather than by returning false. The
 * public check methods combine the private length test and regular-expression tests in a fixed
 * order, so the first rule broken decides which exception the caller sees. Each method returns
 * true only when every check passes.
 */
package com.pelmelio.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帐号管理类
 * 
 */
public class AccountUtil {

    /**
     * The length is tested before the characters, so a too-short string with bad characters raises
     * the length exception. A null account fails with a NullPointerException from length().
     */
    public static boolean checkAccount(String account,int lengthMin,int lengthMax) throws IllegalAccountLengthExpression, IllegalAccountCharExpression {
        if (!checkLength(account,lengthMin,lengthMax)) {
            throw new IllegalAccountLengthExpression("Account Length Exception");
        }
        if (!checkChar(account)) {
            throw new IllegalAccountCharExpression("Account Char Exception");
        }
        return true;
    }

    /**
     * 只允许字母和数字
     * 
     * @param charSequence
     * @return
     */
    private static boolean checkChar(String charSequence) {
        // matches() needs the whole string to be ASCII letters or digits, and "+" needs at least
        // one, so "" and "abc_1" both fail. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
        Matcher matcher = pattern.matcher(charSequence);
        return matcher.matches();
    }

    public static boolean checkEmail(String email) throws IllegalEmailExpression {
        if(!checkEmailChar(email)){
            throw new IllegalEmailExpression("Email Exception");
        }
        return true;
    }

    private static boolean checkEmailChar(String charSequence) {
        // The local part must end in a letter or digit just before "@". Each domain label may hold
        // one inner hyphen, and the last label needs two or more letters, so "a.b@x-y.com"
        // matches.
        Pattern pattern = Pattern.compile("^([a-z0-9A-Z_-]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher matcher = pattern.matcher(charSequence);
        return matcher.matches();
    }

    /**
     * 判断是否符合长度
     * 
     * @param charSequence
     * @return
     */
    private static boolean checkLength(String charSequence,int lengthMin,int lengthMax) {
        // Both bounds are inclusive: with min 6 and max 16, "abc" (length 3) fails and a
        // 16-character string passes.
        return charSequence.length() >= lengthMin && charSequence.length() <= lengthMax;
    }

    /**
     * Same rules as checkAccount, but the failures are reported with the password exception types.
     */
    public static boolean checkPassword(String nPassString,int lengthMin,int lengthMax) throws IllegalPasswordLengthExpression, IllegalPasswordCharExpression {
        if (!checkLength(nPassString,lengthMin,lengthMax)) {
            throw new IllegalPasswordLengthExpression("Password Length Exception");
        }
        if (!checkChar(nPassString)) {
            throw new IllegalPasswordCharExpression("Password Char Exception");
        }
        return true;
    }

    /**
     * Equality is checked first, so a mismatched pair raises PasswordNotEqualExpression even when
     * the length is also wrong. A null cPassString only counts as unequal, but a null nPassString
     * throws NullPointerException.
     */
    public static boolean checkPassword(String nPassString, String cPassString,int lengthMin,int lengthMax) throws PasswordNotEqualExpression, IllegalPasswordLengthExpression,
            IllegalPasswordCharExpression {
        if (!nPassString.equals(cPassString)) {
            throw new PasswordNotEqualExpression("Password Not Equal Expression");
        }
        if (!checkLength(nPassString,lengthMin,lengthMax)) {
            throw new IllegalPasswordLengthExpression("Password Length Exception");
        }
        if (!checkChar(nPassString)) {
            throw new IllegalPasswordCharExpression("Password Char Exception");
        }
        return true;
    }

    /**
     * These exceptions are checked, so each one a method declares must be caught or declared by
     * its callers; each carries only a fixed message.
     */
    public static class IllegalAccountCharExpression extends Exception {

        private static final long serialVersionUID = 1L;

        public IllegalAccountCharExpression(String string) {
            super(string);
        }
    }

    public static class IllegalAccountLengthExpression extends Exception {

        private static final long serialVersionUID = 1L;

        public IllegalAccountLengthExpression(String string) {
            super(string);
        }
    }

    public static class IllegalPasswordCharExpression extends Exception {

        private static final long serialVersionUID = 1L;

        public IllegalPasswordCharExpression(String string) {
            super(string);
        }
    }

    public static class IllegalPasswordLengthExpression extends Exception {

        private static final long serialVersionUID = 1L;

        public IllegalPasswordLengthExpression(String string) {
            super(string);
        }
    }

    public static class IllegalEmailExpression extends Exception {

        private static final long serialVersionUID = 1L;

        public IllegalEmailExpression(String string) {
            super(string);
        }
    }

    public static class PasswordNotEqualExpression extends Exception {

        private static final long serialVersionUID = 1L;

        public PasswordNotEqualExpression(String string) {
            super(string);
        }
    }
}
