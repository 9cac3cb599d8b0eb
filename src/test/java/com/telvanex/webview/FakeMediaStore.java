package com.telvanex.webview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test stand-in for the platform's media provider (authority "media"): rows {_id,_data,mime_type,_display_name}
 * over files, inserts into a folder of its own, thumbnails from a file given per row.
 */
public class FakeMediaStore extends ContentProvider {
    private final Map<Long, String[]> rows = new ConcurrentHashMap<>();
    private final Map<Long, File> thumbs = new ConcurrentHashMap<>();
    private long nextId = 1;

    /** Adds a row for an existing file; returns its content Uri. */
    public Uri add(Uri table, File file, String mime, File thumb) {
        long id = nextId++;
        rows.put(id, new String[]{file.getPath(), mime, file.getName()});
        if (thumb != null) thumbs.put(id, thumb);
        return ContentUris.withAppendedId(table, id);
    }

    public File file(Uri uri) {
        return new File(rows.get(ContentUris.parseId(uri))[0]);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(getContext().getFilesDir(), "media");
        dir.mkdirs();
        return add(uri, new File(dir, nextId + ".jpg"), values.getAsString(MediaStore.MediaColumns.MIME_TYPE), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "_display_name"});
        String[] row = rows.get(ContentUris.parseId(uri));
        if (row != null) c.addRow(new Object[]{ContentUris.parseId(uri), row[0], row[1], row[2]});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String filter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        File thumb = thumbs.get(ContentUris.parseId(uri));
        if (thumb == null || "*/*".equals(filter)) return super.openTypedAssetFile(uri, filter, opts, signal);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, -1);
    }

    @Override
    public String getType(Uri uri) {
        String[] row = uri.getLastPathSegment().matches("\\d+") ? rows.get(ContentUris.parseId(uri)) : null;
        return row == null ? null : row[1];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }
}
