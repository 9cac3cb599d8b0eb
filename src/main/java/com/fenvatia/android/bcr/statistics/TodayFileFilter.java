package com.fenvatia.android.bcr.statistics;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter which exclude today's actions files.
 */
class TodayFileFilter implements FileFilter {
    
    private final String today;
    
    TodayFileFilter(String today) {
        this.today = today;
    }
    
    @Override
    public boolean accept(File file) {
        return !file.isDirectory() && !today.equals(file.getName());
    }
}
