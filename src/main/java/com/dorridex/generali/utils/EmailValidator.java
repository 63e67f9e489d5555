package com.dorridex.generali.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {

    private Pattern emailPattern;
    private Matcher matcher;

    public EmailValidator() {
        emailPattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    }

    /**
     * Checks whether the text is an e-mail address of the form name@domain.tld.
     */
    public boolean isValid(String email) {
        matcher = emailPattern.matcher(email);
        return matcher.matches();
    }
}
