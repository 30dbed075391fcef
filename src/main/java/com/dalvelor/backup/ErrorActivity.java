/*
 * Shows a full-screen result page for an outcome code passed as the "data" string extra, covering
 * both failures and successful backups or restores. onCreate binds the views, applies the bundled
 * Lato Bold font and hands the code to ErrorType, which sets the headline, message, icon
 * visibility and sometimes the button label. The button's current label then decides what onClick
 * does, so ErrorType must run before any click can have an effect. Leaving the screen finishes it,
 * and Back also starts MainActivity.
 */
package com.dalvelor.backup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ErrorActivity extends AppCompatActivity{
    /**
     * ErrorType shows doneImg for success codes and errorImg for failure codes.
     */
    ImageView doneImg ,errorImg ;
    Button err_btn;
     TextView errorTextView,PrimaryErrorView;
    /**
     * Holds the raw outcome code read from the launching intent; it stays null until onCreate
     * reads it.
     */
    String errorType = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the result page fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_error);

        doneImg = findViewById(R.id.done_img);
        errorImg = findViewById(R.id.error_img);
        errorTextView = findViewById(R.id.ErrorView);
        PrimaryErrorView = findViewById(R.id.primaryErrorView);
        err_btn = findViewById(R.id.err_btn);


        Typeface typeface = Typeface.createFromAsset(getAssets(), "lato_bold.ttf");
        errorTextView.setTypeface(typeface);
        err_btn.setTypeface(typeface);

        // The launching intent must carry this extra: ErrorType switches on the string, and a
        // switch on a null String throws NullPointerException.
        errorType = getIntent().getStringExtra("data");

        ErrorType(errorType);


    }


    /**
     * Maps an outcome code to screen content. The headline starts as the generic error text, and
     * only success codes such as "Backup", "Restore_dropbox" or "BackupGoogleDrive" overwrite it.
     * Matching is exact and case-sensitive, so "backup" falls to the default branch, which labels
     * the button with the exit string and shows the generic error message. Only the permission,
     * give_permission, sms_error and default cases set the button label.
     */
    public void ErrorType(String value){
        PrimaryErrorView.setText(R.string.error_encountered);

        switch (value){
            case "permission":
                errorTextView.setText(R.string.check_permission);
                err_btn.setText(R.string.gotosetting);
                errorImg.setVisibility(View.VISIBLE);
                break;

            case "give_permission":
                errorTextView.setText(R.string.give_permission);
                err_btn.setText(R.string.gotosetting);
                errorImg.setVisibility(View.VISIBLE);
                break;

            case "file_currupt":
                errorTextView.setText(R.string.file_currupt);
                errorImg.setVisibility(View.VISIBLE);
                break;
            case "check_internet":
                errorTextView.setText(R.string.internet_error);
                errorImg.setVisibility(View.VISIBLE);
                err_btn.setVisibility(View.VISIBLE);
                // Hides the success icon explicitly so only the error icon shows for a
                // connectivity failure.
                doneImg.setVisibility(View.GONE);
                break;
            case "Backup":
                PrimaryErrorView.setText(R.string.backup_sucessfull);
                errorTextView.setText(R.string.sd_card_warning);
                err_btn.setVisibility(View.VISIBLE);
                doneImg.setVisibility(View.VISIBLE);
                break;

            case "Restore":
                PrimaryErrorView.setText(R.string.restore_sucessfull);
                errorTextView.setText(R.string.sd_card_warning);
                err_btn.setVisibility(View.VISIBLE);
                doneImg.setVisibility(View.VISIBLE);
                break;


            case "BackupGoogleDrive":
                PrimaryErrorView.setText(R.string.backup_sucessfull);
                errorTextView.setText(R.string.sd_card_warning);
                err_btn.setVisibility(View.VISIBLE);
                doneImg.setVisibility(View.VISIBLE);
                break;

            case "drop_box_error_auth":
                errorImg.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.drop_box_error_auth);
                err_btn.setVisibility(View.VISIBLE);
                break;

            case  "drop_box_file_error":
                errorImg.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.drop_box_file_error);
                err_btn.setVisibility(View.VISIBLE);
                break;

            case  "Restore_dropbox":
                PrimaryErrorView.setText(R.string.restore_sucessfull);
                errorTextView.setText(R.string.drop_box_restore);
                err_btn.setVisibility(View.VISIBLE);
                doneImg.setVisibility(View.VISIBLE);
                break;

            case  "Backup_dropbox":
                PrimaryErrorView.setText(R.string.backup_sucessfull);
                errorTextView.setText(R.string.drop_box_backup);
                err_btn.setVisibility(View.VISIBLE);
                doneImg.setVisibility(View.VISIBLE);
                break;

            case "sms_error":
                errorImg.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.sms_error);
                err_btn.setVisibility(View.VISIBLE);
                err_btn.setText(R.string.gotosetting);
                break;

            case "Sms_restore_already":
                errorTextView.setText(R.string.sms_restore_already);
                errorImg.setVisibility(View.VISIBLE);
                break;

            default:
                err_btn.setText(R.string.exit);
                errorTextView.setText(R.string.an_error);
                errorImg.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Acts on the button's label rather than on the outcome code: the settings label opens the
     * system Settings screen, and the text "Exit" sends the task to the back and ends the process.
     * Any other label does nothing. The exit branch compares against the literal "Exit", so it
     * only fires when the exit string resource reads exactly that.
     */
    public void onClick(View view) {
        if(err_btn.getText().equals(getString(R.string.gotosetting)))
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        if(err_btn.getText().equals("Exit")){
            // The task goes to the background before the process is killed, so the screen leaves
            // the foreground before the app stops.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
    /**
     * Finishing on stop means this page is not returned to once another screen or the Settings app
     * covers it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * super.onBackPressed finishes this activity, and MainActivity is then started so Back lands
     * on the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this,MainActivity.class));
    }

}
