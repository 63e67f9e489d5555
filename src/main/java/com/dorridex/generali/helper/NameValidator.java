package com.dorridex.generali.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameValidator {

    private Pattern namePattern;
    private Matcher matcher;

    public NameValidator() {

        namePattern = Pattern.compile("^[a-zA-Z\\s']+");
    }

    /**
     * <h>Is Valid Name</h>
     * <p>
     *     This method is used to check whether the
     *     name is valid or not.
     * </p>
     * @param name name to be checked
     * @return true/false
     */
    public boolean isValidName(String name)
    {
        matcher = namePattern.matcher(name);
        return matcher.matches();
    }
}
