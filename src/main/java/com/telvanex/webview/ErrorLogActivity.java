package com.telvanex.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.webview.util.CrashHandler;
import com.telvanex.webview.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 错误日志：列出缓存目录中的崩溃日志（CrashHandler）和页面加载错误日志（JcWebViewClient），点击查看内容
 */
public class ErrorLogActivity extends Activity {
    private static final String WEBVIEW_ERROR_PREFIX = "webviewOnReceivedError";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("错误日志");
        File[] files = getCacheDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(CrashHandler.FILE_PREFIX) || name.startsWith(WEBVIEW_ERROR_PREFIX);
            }
        });
        final List<String> names = new ArrayList<String>();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        if (names.isEmpty()) {
            TextView emptyView = new TextView(this);
            emptyView.setText("没有错误日志");
            setContentView(emptyView);
            return;
        }
        // 新的在前：文件名中的时间为yyyyMMddHHmmss，按其倒序
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return timeOf(b).compareTo(timeOf(a));
            }
        });
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                byte[] content = FileUtil.getBytes(new File(getCacheDir(), name));
                new AlertDialog.Builder(ErrorLogActivity.this).setTitle(name)
                        .setMessage(content == null ? "" : new String(content, StandardCharsets.UTF_8))
                        .setPositiveButton("关闭", null).create().show();
            }
        });
        setContentView(listView);
    }

    private static String timeOf(String name) {
        return name.replaceAll("\\D", "");
    }
}
