package com.fenvatia.android.bcr.statistics;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter which accepts the actions files (named yyyyMMdd) of days before today.
 */
class TodayFileFilter implements FileFilter {
    
    private final String today;
    
    TodayFileFilter(String today) {
        this.today = today;
    }
    
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().matches("\\d{8}") && !today.equals(file.getName());
    }
}
