/*
 * Gives RegexInputFilter a pattern that matches only non-empty text with no character from U+4E00
 * through U+9FA5.
 */
package com.hikvision.sadp.util;

public class ProhibitedChineseFilter extends RegexInputFilter {

    public static final String PASSWORD_FILTER_REGEX = "^[^\\u4E00-\\u9FA5]+$";
    
    public ProhibitedChineseFilter() {
        super(PASSWORD_FILTER_REGEX);
    }

}
