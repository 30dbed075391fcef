/*
 * Runs one Dropbox file download off the UI thread and reports the outcome back on the UI thread
 * through Callback. doInBackground writes the file to a folder named after the app on external
 * storage, then broadcasts a media scan for it. On failure it stores the exception in mException
 * and returns null. onPostExecute then calls exactly one of onError or onDownloadComplete,
 * depending on whether mException was set.
 */
package com.dalvelor.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadFromDropBox extends AsyncTask<FileMetadata, Void, File> {


    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
     * background step has finished.
     */
    private Exception mException;

    public interface Callback {
        void onDownloadComplete(File result);
        void onError(Exception e);
    }

    DownloadFromDropBox(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(File result) {

        super.onPostExecute(result);
        if (mException != null) {
              mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        // Only the first metadata argument is used, so at least one must be passed.
        FileMetadata metadata = params[0];

        try {
            // For a file named DB_SMS.csv the target is <external storage>/<app name>/DB_SMS.csv.
            String path =Environment.getExternalStorageDirectory().toString() + File.separator + mContext.getString(R.string.app_name)+File.separator + metadata.getName();
            File dir = new File(path, metadata.getName());
            File localFile = new File(path);
            if(dir.exists())
                dir.delete();
            // Opening the stream truncates any existing file at that path. Try-with-resources
            // closes the stream even on the return below.
            try (FileOutputStream outputStream = new FileOutputStream(localFile)) {
                // Passing the revision fetches exactly the version the metadata describes, not
                // whatever is newest at that path.
                mDbxClient.files()
                        .download(metadata.getPathLower(), metadata.getRev())
                        .download(outputStream);
                // Asks the media scanner to index the new file so it shows up in media queries.
                Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(localFile);
                mediaScanIntent.setData(contentUri);
                mContext.sendBroadcast(mediaScanIntent);
                return localFile;
            }
            catch (DbxException | IOException e) {
                mException = e;
            } }

        catch (Exception e) {
            // Any other exception is printed and also reported through onError.
            e.printStackTrace();
            mException = e;
        }

        // Reached only after a caught exception; the null return sends onPostExecute down the
        // error path.
        return null;
    }
}
