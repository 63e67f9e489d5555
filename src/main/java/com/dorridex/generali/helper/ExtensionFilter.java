/*
 * Accepts a file name only when it ends with the given suffix, compared case-sensitively; the
 * directory argument is ignored.
 */
package com.dorridex.generali.helper;

import java.io.File;
import java.io.FilenameFilter;

public  class ExtensionFilter implements FilenameFilter {
    String suffix;

    public ExtensionFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
       if(name.endsWith(suffix))
           return true;
       else
           return false;
    }
}
