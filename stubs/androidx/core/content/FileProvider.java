// Stand-in for androidx.core's FileProvider (an AAR only): content://<authority>/<root>/<path> Uris for the app's files,
// cache and external files/cache dirs (roots "files", "cache", "external_files", "external_cache"), served read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Unlike androidx, which takes its roots from the provider's XML meta-data and throws unless the
 * provider is unexported and grants Uri permissions, this stub serves four fixed roots and checks
 * neither.
 */
public class FileProvider extends ContentProvider {
    private static final String[] ROOTS = {"files", "cache", "external_files", "external_cache"};

    private static File root(Context context, String name) {
        switch (name) {
            case "files": return context.getFilesDir();
            case "cache": return context.getCacheDir();
            case "external_files": return context.getExternalFilesDir(null);
            case "external_cache": return context.getExternalCacheDir();
            default: return null;
        }
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        for (String name : ROOTS) {
            File dir = root(context, name);
            String rootPath = dir == null ? null : canonical(dir);
            if (rootPath != null && path.startsWith(rootPath + "/")) {
                return new Uri.Builder().scheme("content").authority(authority).appendPath(name)
                        .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /**
     * An unknown root or a path outside its root gives FileNotFoundException here, where androidx
     * throws IllegalArgumentException or SecurityException.
     */
    private File fileOf(Uri uri) throws FileNotFoundException {
        String rootName = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        File dir = root(getContext(), rootName);
        String rest = uri.getPath().substring(rootName.length() + 1);
        if (dir != null) {
            File file = new File(dir, rest);
            if (canonical(file).startsWith(canonical(dir) + "/")) {
                return file;
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The mode is ignored and the file always opens read-only, where androidx honours the mode.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = fileOf(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        String ext = name == null ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }
}
