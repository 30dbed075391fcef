/*
 * Lets the user pick which data to back up (messages, call log, contacts) and where to store it
 * (SD card or cloud), then starts BackupRestoreActivity with those choices as boolean extras. Each
 * option button toggles a matching boolean field and swaps its own background, text colour, icon
 * and tick together, so the flag and the look always agree. SD card and cloud are kept mutually
 * exclusive by the click dispatcher. After every toggle hideBtn recomputes whether the back-up
 * button is shown. SettingID has to run before any click or padding call, because those
 * dereference the view fields it fills.
 */
package com.dalvelor.backup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BackupFragment extends Fragment implements View.OnClickListener {

    Intent intent;
    Button backUpNow;
    ImageView textMessageIcon, textMessageTick;
    ImageView callLogIcon, callLogTick;
    ImageView contactsIcon, contactsTick;
    ImageView sdCardImg, sdCardTick;
    ImageView cloudImage, cloudTick;
    Button message_btn, callLog_btn, contacts_btn, sdCard_btn, cloud_btn;
    TextView selectFrom , selectStorage;

    /**
     * Each flag is true while its button shows the selected look. Only the *Clicked methods flip
     * them, and those update the views in the same step. backUp is never changed here, so every
     * request sends "Backup" as true.
     */
    boolean message = false, bookmarks = false, callLog = false, contacts = false, sdCard = false, dropbox = false, backUp = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.backup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first: the font, padding and click code all use the fields SettingID assigns.
        // Only the three source buttons and the two headings get the bundled bold font.
        SettingID(view);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "lato_bold.ttf");
        message_btn.setTypeface(custom_font);
        callLog_btn.setTypeface(custom_font);
        contacts_btn.setTypeface(custom_font);
        selectFrom.setTypeface(custom_font);
        selectStorage.setTypeface(custom_font);

        // Gives the source buttons the same starting insets that each toggle later reapplies.
        setPadding();
    }

    /**
     * Binds every view field and registers this fragment as the click listener for the five option
     * buttons and the back-up button. Icons, ticks and headings get no listener.
     */
    public void SettingID(View view) {

        message_btn = view.findViewById(R.id.message_btn);
        message_btn.setOnClickListener(this);

        callLog_btn = view.findViewById(R.id.callLog_btn);
        callLog_btn.setOnClickListener(this);

        contacts_btn = view.findViewById(R.id.contacts_btn);
        contacts_btn.setOnClickListener(this);

        sdCard_btn = view.findViewById(R.id.sdCard_btn);
        sdCard_btn.setOnClickListener(this);

        cloud_btn = view.findViewById(R.id.cloud_btn);
        cloud_btn.setOnClickListener(this);

        backUpNow = view.findViewById(R.id.backUpNow);
        backUpNow.setOnClickListener(this);

        // TextView
        selectFrom = view.findViewById(R.id.select_from);
        selectStorage = view.findViewById(R.id.select_storage);

        //Icons -----------------

        //Message
        textMessageIcon = view.findViewById(R.id.message_icon);
        textMessageTick = view.findViewById(R.id.message_tick);

        //Call Log
        callLogIcon = view.findViewById(R.id.callLog_icon);
        callLogTick = view.findViewById(R.id.callLog_tick);

        //Contacts
        contactsIcon = view.findViewById(R.id.contacts_icon);
        contactsTick = view.findViewById(R.id.contacts_tick);

        //SD_Card
        sdCardImg = view.findViewById(R.id.sdCardImg);
        sdCardTick = view.findViewById(R.id.sdCardTick);

        //Cloud
        cloudImage = view.findViewById(R.id.cloudImage);
        cloudTick = view.findViewById(R.id.cloudTick);

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.message_btn:
                messageClicked();
                break;
            case R.id.callLog_btn:
                callLogClicked();
                break;
            case R.id.contacts_btn:
                contactsClicked();
                break;

            case R.id.sdCard_btn:
                sdCardClicked();
                // Keeps storage single-choice. If cloud was selected, tapping SD card selects the
                // card and then toggles cloud off. For example, dropbox=true and sdCard=false end
                // as sdCard=true and dropbox=false. Tapping an already selected SD card only
                // deselects it.
                if (dropbox){
                    cloudClicked();
                    dropbox = false;
                }
                break;

            case R.id.cloud_btn:
                cloudClicked();
                // Mirror of the SD card case. Selecting cloud while the SD card is selected
                // toggles the card off.
                if (sdCard){
                    sdCardClicked();
                    sdCard = false;
                }
                break;


            case R.id.backUpNow:
                // Extra keys are "Message", "Call Log", "Contacts", "SD Card", "dropbox" and
                // "Backup". The receiving activity reads values only by these exact strings.
                intent = new Intent(getActivity(), BackupRestoreActivity.class);
                intent.putExtra("Message",message);
                intent.putExtra("Call Log",callLog);
                intent.putExtra("Contacts",contacts);
                intent.putExtra("SD Card",sdCard);
                intent.putExtra("dropbox",dropbox);
                intent.putExtra("Backup",backUp);
                getActivity().startActivity(intent);
                break;
        }

    }

    /**
     * Toggles the messages option. Selected means a green gradient, white text and icon, and a
     * visible tick. Deselected restores the rounded outline, black text and gray icon.
     */
    public void messageClicked() {
        if (!message) {
            message_btn.setBackgroundResource(R.drawable.grdient_green);
            // Replacing a background can replace the button's padding with the drawable's own, so
            // the fixed insets are set again after every background change.
            setPadding();
            message_btn.setTextColor(getResources().getColor(R.color.white));
            textMessageIcon.setImageResource(R.drawable.message_white);
            // ImageView alpha runs from 0 to 255, so 204 dims the white icon to 80% opacity
            // (204/255 = 0.8). 255 restores full opacity.
            textMessageIcon.setAlpha(204);
            textMessageTick.setVisibility(View.VISIBLE);
            message = true;
        } else {
            message_btn.setBackgroundResource(R.drawable.round_corner);
            setPadding();
            message_btn.setTextColor(getResources().getColor(R.color.black));
            textMessageIcon.setImageResource(R.drawable.message_gray);
            textMessageIcon.setAlpha(255);
            textMessageTick.setVisibility(View.INVISIBLE);
            message = false;
        }
        // Called after each toggle so the back-up button always reflects the current flags.
        hideBtn();
    }

    public void callLogClicked() {
        if (!callLog) {
            callLog_btn.setBackgroundResource(R.drawable.grdient_green);
            setPadding();
            callLog_btn.setTextColor(getResources().getColor(R.color.white));
            callLogIcon.setImageResource(R.drawable.phone_white);
            callLogIcon.setAlpha(204);
            callLogTick.setVisibility(View.VISIBLE);
            callLog = true;
        } else {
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
            contacts_btn.setBackgroundResource(R.drawable.grdient_green);
            setPadding();
            contacts_btn.setTextColor(getResources().getColor(R.color.white));
            contactsIcon.setImageResource(R.drawable.contact_white);
            contactsIcon.setAlpha(204);
            contactsTick.setVisibility(View.VISIBLE);
            contacts = true;
        } else {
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
     * Storage toggles use the SD card drawables and blue/white text. Unlike the source toggles,
     * they leave the icon alpha unchanged.
     */
    public void sdCardClicked(){
        if (!sdCard){
            sdCard_btn.setBackgroundResource(R.drawable.selected_sd_card);
            setPadding();
            sdCard_btn.setTextColor(getResources().getColor(R.color.white));
            sdCardImg.setImageResource(R.drawable.sd_white);
            sdCardTick.setVisibility(View.VISIBLE);
            sdCard = true;
        }else {
            sdCard_btn.setBackgroundResource(R.drawable.outline_sd_card);
            setPadding();
            sdCard_btn.setTextColor(getResources().getColor(R.color.blue));
            sdCardImg.setImageResource(R.drawable.sd_blue);
            sdCardTick.setVisibility(View.INVISIBLE);
            sdCard = false;
        }
        hideBtn();
    }

    /**
     * Shares the SD card button backgrounds but swaps its own cloud icons and tick.
     */
    public void cloudClicked(){
        if (!dropbox){
            cloud_btn.setBackgroundResource(R.drawable.selected_sd_card);
            setPadding();
            cloud_btn.setTextColor(getResources().getColor(R.color.white));
            cloudImage.setImageResource(R.drawable.dropboxwhite);
            cloudTick.setVisibility(View.VISIBLE);
            dropbox = true;
        }else {
            cloud_btn.setBackgroundResource(R.drawable.outline_sd_card);
            setPadding();
            cloud_btn.setTextColor(getResources().getColor(R.color.blue));
            cloudImage.setImageResource(R.drawable.dropboxblue);
            cloudTick.setVisibility(View.INVISIBLE);
            dropbox = false;
        }
        hideBtn();
    }

    /**
     * The three checks run in order, and the last match wins. Net result: the button is visible
     * only when a storage target and at least one source are selected. Trace with all three
     * sources and no target: check one skips, check two skips, check three hides it. With only
     * contacts plus SD card: check one hides it, check two shows it again.
     */
    public void hideBtn() {

        if (  ! (message && callLog && contacts) )
        {
            backUpNow.setVisibility(View.INVISIBLE);
        }

        if (  (sdCard || dropbox) && ( (message || callLog || contacts)) )
        {
            backUpNow.setVisibility(View.VISIBLE);
        }

        if (  (!sdCard) && (!dropbox) )
        {
            backUpNow.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Values are pixels (left, top, right, bottom). Only the three source buttons get them.
     */
    public void setPadding() {
        message_btn.setPadding(125,40, 20,40);
        callLog_btn.setPadding(125,40, 20,40);
        contacts_btn.setPadding(125,40, 20,40);

    }
}
