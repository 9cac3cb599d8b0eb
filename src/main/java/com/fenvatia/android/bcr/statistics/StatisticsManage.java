/*
 * Records user actions as one line each in an app-private file named after the current day, and
 * later uploads them. uploadActions starts two background tasks. One sends the date-named files of
 * other days. The other resends error_ files that hold batches which failed before. Both tasks
 * read a file through read or readError, which join up to ten lines into one batch string. They
 * delete the file once each batch has been tried and hand the failed batches to writeActionError,
 * which stores each in a new error_ file.
 */
package com.fenvatia.android.bcr.statistics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatisticsManage {
    
    // 统计开关, true: on, false: off.
    private static final boolean ON_OFF = true;
    
    /**
     * An IOException from writing is caught here, so recording an action never throws to the
     * caller.
     */
    public static void addAction(Context context, int action, String des) {
        
        try {
            writeAction(context, action, des);
        } catch (IOException e) {
        }
        
    }
    
    /**
     * Eight-digit yyyyMMdd name of the current day. All actions of one day append to the same
     * file, and TodayFileFilter selects files by this eight-digit pattern.
     */
    private static String getFileName() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
    
    private static String getFileNameError() {
        // Millisecond time after the prefix that ErrorFileFilter matches. writeActionError appends
        // a sequence number because several files can be created within the same millisecond.
        return "error_" + System.currentTimeMillis();
    }
    
    /**
     * Read action files, joining every ten lines into one entry.
     */
    static ArrayList<String> read(Context context, String fileName) throws Exception {
        ArrayList<String> result = new ArrayList<String>();
        FileInputStream inStream = context.openFileInput(fileName);
        BufferedReader reader=new BufferedReader(new InputStreamReader(inStream));
        String line;
        // i counts the lines in the current batch. When the tenth line is appended the batch is
        // stored and i is reset to 0, then incremented to 1 for the next line. For example, 23
        // lines give batches of 10, 10 and 3 lines.
        int i = 1;
        StringBuffer sb = new StringBuffer();
        line = reader.readLine();
        // Reading stops at the first empty line as well as at end of file, so any lines after a
        // blank one are not returned.
        while (line != null && !"".equals(line)) {
            sb = sb.append(line);
            if (i == 10) {
                i = 0;
                result.add(sb.toString());
                sb = new StringBuffer();
            }
            line = reader.readLine();
            i++;
        }
        // Keeps the last, partial batch. An empty file yields an empty list.
        if (sb.length() > 0) {
            result.add(sb.toString());
        }
        inStream.close();
        reader.close();
        return result;
    }
    
    /**
     * Same ten-line batching as read. An error file holds one batch written without a trailing
     * line break, so it reads back as a single entry when the action texts hold no line breaks.
     */
    static ArrayList<String> readError(Context context, String fileName) throws Exception {
        ArrayList<String> result = new ArrayList<String>();
        FileInputStream inStream = context.openFileInput(fileName);
        BufferedReader reader=new BufferedReader(new InputStreamReader(inStream));
        String line;
        int i = 1;
        StringBuffer sb = new StringBuffer();
        line = reader.readLine();
        while (line != null && !"".equals(line)) {
            sb = sb.append(line);
            if (i == 10) {
                i = 0;
                result.add(sb.toString());
                sb = new StringBuffer();
            }
            line = reader.readLine();
            i++;
        }
        if (sb.length() > 0) {
            result.add(sb.toString());
        }
        inStream.close();
        reader.close();
        return result;
    }
    
    /**
     * Upload the actions of past days and the actions that failed to upload before.
     */
    public static void uploadActions(Context context) {
        // Passing today's name keeps the file that is still being appended to from being uploaded
        // and deleted.
        new UploadTodayActionsTask(getFileName()).execute(context);
        new UploadErrorFilesTask().execute(context);
    }
    
    private static void writeAction(Context context, int action, String des) throws IOException {
        // MODE_APPEND adds to the day's file. Each record is one line: the action code goes in s,
        // the description in d, c stays empty and the millisecond time goes in t.
        FileOutputStream outStream = context.openFileOutput(getFileName(),
                context.MODE_PRIVATE + context.MODE_APPEND);
        outStream.write(("<o><s>" + action + "</s><d>" + des + "</d><c></c><t>" + System.currentTimeMillis() + "</t></o>\n").getBytes());
        outStream.close();
    }
    
    /**
     * Counter shared by all calls and appended to error file names. It starts at 0 again in each
     * new process, and the timestamp keeps names apart across runs.
     */
    private static int sErrorSeq = 0;

    static void writeActionError(Context context, ArrayList<String> list) throws IOException {
        for (String str : list) {
            // One new file per failed batch. An empty list writes nothing.
            FileOutputStream outStream = context.openFileOutput(getFileNameError() + "_" + sErrorSeq++,
                    context.MODE_PRIVATE);
            outStream.write(str.getBytes());
            outStream.close();
        }
    }
    
}
