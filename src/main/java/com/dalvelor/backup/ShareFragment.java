/*
 * Lets the user choose which backup CSV files (text messages, call log, contacts) to send and
 * opens the system share chooser for them. onViewCreated binds the views, then builds one fixed
 * file URI per CSV and an empty list. Each item toggle adds or removes its URI from that list and
 * restyles its button, so the list holds the selected items in tap order. hideBtn shows Share Now
 * only while something is selected, and shareClicked sends the list.
 */
package com.dalvelor.backup;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ShareFragment extends Fragment implements View.OnClickListener {
    Button message_btn, callLog_btn, contacts_btn, shareNow_btn;
    ImageView textMessageIcon, textMessageTick;
    ImageView callLogIcon, callLogTick;
    ImageView contactsIcon, contactsTick;

    /**
     * CSV file names expected in the app-named folder on external storage; here they only build
     * URIs, and nothing is read or written.
     */
    final String smsCSV = "SMS.csv";
    boolean message = false, bookmarks = false, callLog = false, contacts = false, share = false;
    Uri contactsPathUri, callLogPathUri, smsPathUri;
    String ContactsCSV = "ContactsBackup.csv";
    String LogCSV = "Call Log.csv";
    /**
     * Selected file URIs. Each URI is built once and reused, so removal finds the same object that
     * was added.
     */
    ArrayList<Uri> files;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        SettingID(view);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "lato_bold.ttf");
        message_btn.setTypeface(typeface);
        callLog_btn.setTypeface(typeface);
        contacts_btn.setTypeface(typeface);
        shareNow_btn.setTypeface(typeface);

        contactsPathUri = Uri
                .parse(new File(
                        "file://" + Environment.getExternalStorageDirectory().toString()
                                + File.separator + getString(R.string.app_name)
                                + File.separator + ContactsCSV)
                        .toString());

        callLogPathUri = Uri.parse(new File("file://" + Environment.getExternalStorageDirectory().toString()
                + File.separator + getString(R.string.app_name)
                + File.separator + LogCSV)
                .toString());

        smsPathUri = Uri.parse(new File("file://"+Environment.getExternalStorageDirectory().toString()
                + File.separator + getString(R.string.app_name)
                + File.separator + smsCSV)
                .toString());
        // Created after the URIs exist so the toggles can add them.
        files = new ArrayList<Uri>();
        setPadding();

    }

    public void SettingID(View view) {

        message_btn = view.findViewById(R.id.message_btn);
        message_btn.setOnClickListener(this);
        callLog_btn = view.findViewById(R.id.callLog_btn);
        callLog_btn.setOnClickListener(this);
        contacts_btn = view.findViewById(R.id.contacts_btn);
        contacts_btn.setOnClickListener(this);
        shareNow_btn = view.findViewById(R.id.shareNow);
        shareNow_btn.setOnClickListener(this);
        textMessageIcon = view.findViewById(R.id.message_icon);
        textMessageTick = view.findViewById(R.id.message_tick);
        callLogIcon = view.findViewById(R.id.callLog_icon);
        callLogTick = view.findViewById(R.id.callLog_tick);
        contactsIcon = view.findViewById(R.id.contacts_icon);
        contactsTick = view.findViewById(R.id.contacts_tick);

    }

    /**
     * Dispatches by view id to the three item toggles and to shareClicked; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_btn:
                messageClicked();
                break;
            case R.id.callLog_btn:
                callLogClicked();
                break;
            case R.id.contacts_btn:
                contactsClicked();
                break;


            case R.id.shareNow:
                shareClicked();
                break;
        }
    }

    /**
     * Selecting appends smsPathUri to files, then applies the orange gradient, white text, white
     * icon at alpha 204 of 255 and the tick; deselecting removes it and restores the outline look.
     * The flag guards the branch, so a URI is not added twice in a row.
     */
    public void messageClicked() {
        if (!message) {
            files.add(smsPathUri);
            message_btn.setBackgroundResource(R.drawable.gradient_orange);
            setPadding();
            message_btn.setTextColor(getResources().getColor(R.color.white));
            textMessageIcon.setImageResource(R.drawable.message_white);
            textMessageIcon.setAlpha(204);
            textMessageTick.setVisibility(View.VISIBLE);
            message = true;
        } else {
            // remove(Object) drops the first equal element, which here is the only copy.
            files.remove(smsPathUri);
            message_btn.setBackgroundResource(R.drawable.round_corner);
            setPadding();
            message_btn.setTextColor(getResources().getColor(R.color.black));
            textMessageIcon.setImageResource(R.drawable.message_gray);
            textMessageIcon.setAlpha(255);
            textMessageTick.setVisibility(View.INVISIBLE);
            message = false;
        }
        hideBtn();
    }


    public void callLogClicked() {
        if (!callLog) {
            files.add(callLogPathUri);
            callLog_btn.setBackgroundResource(R.drawable.gradient_orange);
            setPadding();
            callLog_btn.setTextColor(getResources().getColor(R.color.white));
            callLogIcon.setImageResource(R.drawable.phone_white);
            callLogIcon.setAlpha(204);
            callLogTick.setVisibility(View.VISIBLE);
            callLog = true;
        } else {
            files.remove(callLogPathUri);
            callLog_btn.setBackgroundResource(R.drawable.round_corner);
            setPadding();
            callLog_btn.setTextColor(getResources().getColor(R.color.black));
            callLogIcon.setImageResource(R.drawable.phone_gray);
            callLogIcon.setAlpha(255);
            callLogTick.setVisibility(View.INVISIBLE);
            callLog = false;
        }
        hideBtn();
    }

    public void contactsClicked() {
        if (!contacts) {
            files.add(contactsPathUri);
            contacts_btn.setBackgroundResource(R.drawable.gradient_orange);
            setPadding();
            contacts_btn.setTextColor(getResources().getColor(R.color.white));
            contactsIcon.setImageResource(R.drawable.contact_white);
            contactsIcon.setAlpha(204);
            contactsTick.setVisibility(View.VISIBLE);
            contacts = true;
        } else {
            files.remove(contactsPathUri);
            contacts_btn.setBackgroundResource(R.drawable.round_corner);
            setPadding();
            contacts_btn.setTextColor(getResources().getColor(R.color.black));
            contactsIcon.setImageResource(R.drawable.contact_gray);
            contactsIcon.setAlpha(255);
            contactsTick.setVisibility(View.INVISIBLE);
            contacts = false;
        }
        hideBtn();
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent typed text/csv with the selected URIs as EXTRA_STREAM
     * and wraps it in a chooser so the user picks the receiving app. Example: tapping contacts
     * then messages sends the ContactsBackup.csv URI followed by the SMS.csv URI.
     */
    public void shareClicked() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share using"));

    }

    /**
     * There is no destination choice here, so one selected item is enough to show Share Now.
     */
    public void hideBtn() {
        if (!message && !callLog && !contacts)
            shareNow_btn.setVisibility(View.INVISIBLE);
        else
            shareNow_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Background changes can replace a view's padding with the drawable's, so each toggle
     * reapplies this fixed pixel padding.
     */
    public void setPadding() {
        message_btn.setPadding(125, 40, 20, 40);
        callLog_btn.setPadding(125, 40, 20, 40);
        contacts_btn.setPadding(125, 40, 20, 40);
    }
}
