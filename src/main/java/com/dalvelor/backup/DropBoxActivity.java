/*
 * Runs a Dropbox backup or restore for the options chosen on the previous screen. onCreate starts
 * Dropbox sign-in, which leaves this activity. When the user returns, onResume reads the token,
 * initialises DropboxClientFactory, and starts the first transfer: setPath uploads, getMetaData
 * downloads. Transfers go one at a time in the order contacts, call log, messages. Each option's
 * flag is cleared as its transfer starts, and each completion callback starts the next pending
 * one. When nothing is left, it opens the result screen. resumeCount and transferState are shared
 * by the lifecycle methods and the starters to decide when to give up, finish, or skip starting a
 * second transfer.
 */
package com.dalvelor.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;

public class DropBoxActivity extends Activity {

    final  String smsCSV = "DB_SMS.csv";
    final String ContactsCSV = "DB_ContactsBackup.csv";
    final String Logfile = "DB_Call Log.csv";

    String message_path;
    String callLog_path;
    String contacts_path;

    /**
     * Never changed here; both are passed as true with the restore result.
     */
    boolean  sdCard = true , DROPBOX = true;

    boolean message, callLog, contacts;
    private DropboxAPI<AndroidAuthSession> mDBApi;
    boolean restore, backup;

    // OAuth 2 flow.
    private static final String ACCESS_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String ACCESS_SECRET = "YOUR_DROPBOX_APP_SECRET";
    FileMetadata Contactsmetadata, Logfilemetadata, Messagesmetadata;
    /**
     * Snapshots of the chosen options, kept because message, callLog and contacts are cleared as
     * transfers start. The final restore intent reports these instead.
     */
    boolean Ori_message = false, Ori_callLog = false, Ori_contacts = false;
    /**
     * 3 means no transfer has started yet. 22 (upload) or 2 (download) stops setPath and
     * getMetaData from starting another transfer; later files are chained from the callbacks.
     */
    int transferState = 3;
    /**
     * Starts at 1. The first onResume, right after sign-in is opened, makes it 2. The return from
     * the sign-in screen makes it 3.
     */
    int resumeCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_box);
        // Keys match the extras BackupFragment puts on its intent; a missing key reads as false.
        message = getIntent().getBooleanExtra("Message", false);
        callLog = getIntent().getBooleanExtra("Call Log", false);
        contacts = getIntent().getBooleanExtra("Contacts", false);
        restore = getIntent().getBooleanExtra("Restore", false);
        backup = getIntent().getBooleanExtra("Backup", false);

        Ori_message = message;
        Ori_callLog = callLog;
        Ori_contacts= contacts;

        // Lifting the thread policy lets the blocking getMetadata calls in getMetaData and the
        // download callback run on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        initialize_session();
    }

    protected void initialize_session() {

        AppKeyPair appKeys = new AppKeyPair(ACCESS_KEY, ACCESS_SECRET);
        AndroidAuthSession session_dropbox = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<>(session_dropbox);
        // Opens the Dropbox sign-in screen, which stops this activity; the outcome is picked up in
        // onResume.
        mDBApi.getSession().startOAuth2Authentication(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        String accessToken = mDBApi.getSession().getOAuth2AccessToken();
        // True only on the resume that follows a successful sign-in.
        if (mDBApi.getSession().authenticationSuccessful()) {
            mDBApi.getSession().finishAuthentication();
            accessToken = mDBApi.getSession().getOAuth2AccessToken();
            try {
                if (accessToken == null) {
                    // If the session has no token, it falls back to the token held by the v2 SDK's
                    // Auth.
                    accessToken = Auth.getOAuth2Token();
                    if (accessToken != null) {
                        initAndLoadData(accessToken);
                    }
                } else {
                    initAndLoadData(accessToken);
                }
            } catch (IllegalStateException ex) {
                Log.i("DbAuthLog", "Error authenticating", ex);
                gotoResult("drop_box_error_auth");

            } catch (Exception ex) {
                gotoResult("drop_box_error_auth");

            }finally {
                // In finally, so a transfer is attempted on every authenticated resume, even after
                // an error result was started above. Restore and backup are checked independently.
                if (restore) getMetaData();
                if (backup) setPath();
            }
        }else if (accessToken == null){
            // With no sign-in and no token, the first resume (count 2) waits; the return from the
            // sign-in screen (count 3) goes to the auth error result.
            if(resumeCount == 3) {
                Log.e("No", "auth");
                gotoResult("drop_box_error_auth");
            }
        }


    }

    private void setPath(){
        // Contacts comes first and needs no state check. Trace with contacts and message chosen:
        // contacts uploads and transferState becomes 22. Its callback then finds message set and
        // uploads messages. The next callback finds nothing pending and shows the backup result.
        if (contacts) {
            contacts = false;
            contacts_path = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name)+ File.separator + ContactsCSV;
            uploadFile(contacts_path, "Contacts");
            transferState = 22;
        }
        else if (callLog && transferState == 3) {
            callLog = false;
            callLog_path = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name)+ File.separator + Logfile;
            uploadFile(callLog_path, "Call Log");
            transferState = 22;
        }
        else if (message && transferState == 3) {
            message = false;
            message_path = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name)+ File.separator + smsCSV;
            uploadFile(message_path,"Messages");
        }

    }


    /**
     * Starts the first download in the same order.
     */
    private void getMetaData(){
        // After a successful contacts start, transferState is 2, so the call log and message
        // blocks below are skipped and left to the download callback.
        if (contacts && transferState == 3) {
            try {
                Contactsmetadata =  (FileMetadata)DropboxClientFactory.getClient().files().getMetadata(File.separator + ContactsCSV);
                downloadFile(Contactsmetadata);
                transferState = 2;
                contacts = false;

            } catch (DbxException e) {
                e.printStackTrace();
                gotoResult("drop_box_file_error");
            }
        }
        if (callLog && transferState == 3) {
            try {
                Logfilemetadata =  (FileMetadata)DropboxClientFactory.getClient().files().getMetadata(File.separator + Logfile);
                downloadFile(Logfilemetadata);
                transferState = 2;
                callLog = false;
            } catch (DbxException e) {
                e.printStackTrace();
                gotoResult("drop_box_file_error");
            }
        }
        if (message && transferState == 3) {
            try {
                Messagesmetadata =  (FileMetadata)DropboxClientFactory.getClient().files().getMetadata(File.separator + smsCSV);
                downloadFile(Messagesmetadata);
                message = false;
            } catch (DbxException e) {
                e.printStackTrace();
                gotoResult("drop_box_file_error");
            }
        }
    }

    /**
     * The label is only shown in the dialog text. Each completion starts the next pending file;
     * when none is left and contacts is clear, it goes to the success result.
     */
    private void uploadFile(String path, String label) {
        // Not cancelable, so it stays until the upload callback dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Uploading " + label + "...");
        dialog.show();
        UploadToDropBox uploadTask = new UploadToDropBox(this, DropboxClientFactory.getClient(),
                new UploadToDropBox.Callback() {
                    @Override
                    public void onUploadComplete(FileMetadata result) {
                        dialog.dismiss();
                        if (result != null) {

                            // Continues in the same order as setPath. Contacts is never started
                            // here because setPath always takes it first.
                            if (callLog) {
                                callLog = false;
                                callLog_path = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name)+ File.separator + Logfile;
                                uploadFile(callLog_path, "Call log");
                            } else if (message) {
                                message = false;
                                message_path = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name)+ File.separator + smsCSV;
                                uploadFile(message_path, "Messages");
                            }else if (!contacts) {
                                gotoResult("Backup_dropbox");
                            }
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        dialog.dismiss();
                        Log.e("Error ", "Failed to upload file.", e);
                        // Every upload failure is reported with the "permission" result code.
                        gotoResult("permission");
                    }

                });
        uploadTask.execute(path);
    }



    private void initAndLoadData(String accessToken) {
        // Must run before any DropboxClientFactory.getClient call in setPath, getMetaData or the
        // transfer methods.
        DropboxClientFactory.init(accessToken);
    }

    private void downloadFile(FileMetadata metadata) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Fetching " + metadata.getName()+"...");
        dialog.show();

        DownloadFromDropBox downloadTask = new DownloadFromDropBox(this, DropboxClientFactory.getClient(),  new DownloadFromDropBox.Callback() {
                    @Override
                    public void onDownloadComplete(File result) {
                        dialog.dismiss();
                        if (result != null) {

                            if (callLog) {
                                callLog = false;
                                try {
                                    // Blocking metadata lookup on the main thread, allowed by the
                                    // policy set in onCreate. The return stops the chain, so no
                                    // download starts after a failed lookup.
                                    Logfilemetadata =  (FileMetadata)DropboxClientFactory.getClient().files().getMetadata(File.separator + Logfile);
                                } catch (DbxException e) {
                                    e.printStackTrace();
                                    gotoResult("drop_box_file_error");
                                    return;
                                }
                                downloadFile(Logfilemetadata);
                            } else if (message) {
                                message = false;
                                try {
                                    Messagesmetadata =  (FileMetadata)DropboxClientFactory.getClient().files().getMetadata(File.separator + smsCSV);
                                } catch (DbxException e) {
                                    e.printStackTrace();
                                    gotoResult("drop_box_file_error");
                                    return;
                                }
                                downloadFile(Messagesmetadata);
                            }else if (!contacts) {
                                // Reached when no option is pending. The original selections are
                                // sent because the working flags are all false by now.
                                Intent intent = new Intent(DropBoxActivity.this, BackupRestoreActivity.class);
                                intent.putExtra("Message", Ori_message);
                                intent.putExtra("Call Log", Ori_callLog);
                                intent.putExtra("Contacts", Ori_contacts);
                                intent.putExtra("Restore",restore);
                                intent.putExtra("DROPBOX",DROPBOX);
                                intent.putExtra("SD Card",sdCard);
                                Log.e("Yes", "next");
                                startActivity(intent);

                            }

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dialog.dismiss();
                        gotoResult("drop_box_file_error");
                    }
                });

        downloadTask.execute(metadata);
    }

        /**
         * Every outcome code, including the success code "Backup_dropbox", is shown through
         * ErrorActivity under the "data" key.
         */
        public void gotoResult(String data){
            Intent intent = new Intent(DropBoxActivity.this,ErrorActivity.class);
            intent.putExtra("data",data);
            startActivity(intent);
        }

    /**
     * Finishes only on the stop after returning from auth (resumeCount == 3). The stop caused by
     * opening the auth screen (resumeCount == 2) keeps the activity alive.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (resumeCount == 3){
            finish();
        }

    }
}
