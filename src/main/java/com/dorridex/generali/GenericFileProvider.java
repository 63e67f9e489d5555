/*
 * Subclasses androidx FileProvider without changes, so it serves files just as FileProvider does.
 */
package com.dorridex.generali;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
