package com.fenvatia.android.bcr.statistics;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter which accepts only the error files of actions that failed to upload.
 */
class ErrorFileFilter implements FileFilter {
    
    public ErrorFileFilter() {
    }
    
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().startsWith("error_");
    }
}
