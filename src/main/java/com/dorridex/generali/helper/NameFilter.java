/*
 * Rejects any file whose bare name, not its path, appears in the given exclusion list by exact,
 * case-sensitive match, logging each name checked; all other files pass.
 */
package com.dorridex.generali.helper;

import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class NameFilter implements FileFilter {

    ArrayList<String> excludedNames;

    public NameFilter(ArrayList<String> excldNames) {
        this.excludedNames = excldNames;
    }

    @Override
    public boolean accept(File pathname) {
        Logger.logVerbose("name", pathname.getName());
        if (excludedNames.contains(pathname.getName())){
            return false;
        }
        else return true;

    }
}
