/*
 * Serves downloaded APK files to other apps as read-only content URIs, so the package installer
 * can open them. uriOf builds the URI from the file name, and openFile maps it back through
 * AppUtil.getApkPath. The query, insert, delete and update methods do nothing.
 */
package lib.download.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import app.util.AppUtil;

/**
 * Hands a downloaded APK to the package installer: content://<package>.apk/<file name>, read-only,
 * for the files of the APK folder alone.
 */
public class ApkProvider extends ContentProvider {

    public static Uri uriOf(Context context, File apk) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apk")
                .appendPath(apk.getName()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getApkPath takes the URI's last path segment, so the file served is that name inside the
        // APK folder. The mode argument is ignored.
        File apk = new File(AppUtil.getApkPath(uri.toString()));
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
