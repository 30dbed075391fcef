/*
 * Lets the user pick which data to restore (text messages, call log, contacts) and one source (SD
 * card or Dropbox), then launches the matching restore screen. Each item button toggles a boolean
 * flag and restyles its button, icon and tick, and every toggle ends in hideBtn, which shows
 * Restore Now only when a source and at least one item are chosen. The SD card and cloud branches
 * of onClick keep the two sources mutually exclusive. onViewCreated runs SettingID first, since
 * every handler uses the views it binds.
 */
package com.dalvelor.backup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RestoreFragment extends Fragment implements View.OnClickListener{
    Button message_btn,callLog_btn,contacts_btn,sdCard_btn,cloud_btn,restoreNow;
    TextView selectFrom,selectStorage;
    ImageView textMessageIcon,textMessageTick;
    ImageView callLogIcon,callLogTick;
    ImageView contactsIcon,contactsTick;
    ImageView sdCardImg,sdCardTick;
    ImageView cloudImage ,cloudTick;
    /**
     * Selection flags, all false on creation and forwarded as intent extras on restore. Nothing in
     * this class changes Restore or bookmarks, so they are always sent as true and false.
     */
    boolean message = false,bookmarks = false,callLog = false,contacts = false,sdCard =false ,cloud = false,Restore = true;
    
    /**
     * Reassigned on each Restore Now tap, depending on which source flag is set.
     */
    Intent intent;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.restore_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingID(view);
        // Applies the fixed padding once at start so the item buttons match the padding they get
        // after every toggle.
        setPadding();

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "lato_bold.ttf");
        message_btn.setTypeface(typeface);
        callLog_btn.setTypeface(typeface);
        contacts_btn.setTypeface(typeface);
        selectFrom.setTypeface(typeface);
        selectStorage.setTypeface(typeface);

    }
    /**
     * Binds every view and registers this fragment as click listener for the six buttons; the
     * fields stay null until this runs, so no handler may be called earlier.
     */
    public void SettingID(View view){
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
        restoreNow = view.findViewById(R.id.restoreNow);
        restoreNow.setOnClickListener(this);
        selectFrom = view.findViewById(R.id.select_from);
        selectStorage = view.findViewById(R.id.select_storage);
        textMessageIcon = view.findViewById(R.id.message_icon);
        textMessageTick = view.findViewById(R.id.message_tick);
        callLogIcon = view.findViewById(R.id.callLog_icon);
        callLogTick = view.findViewById(R.id.callLog_tick);
        contactsIcon = view.findViewById(R.id.contacts_icon);
        contactsTick = view.findViewById(R.id.contacts_tick);
        sdCardImg =  view.findViewById(R.id.sdCardImg);
        sdCardTick =  view.findViewById(R.id.sdCardTick);
        cloudImage =  view.findViewById(R.id.cloudImage);
        cloudTick =  view.findViewById(R.id.cloudTick);
    }

    /**
     * Dispatches by view id. Example: with cloud selected, tapping SD card first turns sdCard on,
     * then calls cloudClicked, which turns cloud off and restores its outline styling. The cloud
     * branch mirrors this, so at most one source is selected at a time.
     */
    public void onClick(View view) {
        switch (view.getId()){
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
                if(cloud){
                    cloudClicked();
                    cloud = false;
                }
                break;
            case R.id.cloud_btn:

                cloudClicked();
                if(sdCard){
                    sdCardClicked();
                    sdCard = false;
                }
                break;
            case R.id.restoreNow:
               // Picks the target screen from the selected source: BackupRestoreActivity for the
               // SD card, DropBoxActivity for the cloud. Restore Now is visible only while a
               // source is chosen, so one of these two branches sets intent.
               if (sdCard)
                intent = new Intent(getActivity(),BackupRestoreActivity.class);
               if (cloud)
                intent = new Intent(getActivity(),DropBoxActivity.class);
                // Each flag travels under its own key; keys such as "Call Log" and "SD Card"
                // include spaces, and the receiving screen finds values only under these exact
                // names.
                intent.putExtra("Message",message);
                intent.putExtra("Bookmarks",bookmarks);
                intent.putExtra("Call Log",callLog);
                intent.putExtra("Contacts",contacts);
                intent.putExtra("SD Card",sdCard);
                intent.putExtra("Cloud",cloud);
                intent.putExtra("Restore",Restore);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Toggles text-message selection. Selecting swaps to the purple gradient, white text and a
     * white icon at alpha 204 of 255 (about 80%) and shows the tick; deselecting restores the
     * rounded outline, black text, gray icon at full alpha and hides the tick. hideBtn then
     * re-evaluates Restore Now.
     */
    public void messageClicked(){
        if(!message){
            message_btn.setBackgroundResource(R.drawable.gradient_purple);
            // setBackgroundResource can replace the view's padding with the new drawable's, so the
            // fixed padding is reapplied right after each background change.
            setPadding();
            message_btn.setTextColor(getResources().getColor(R.color.white));
            textMessageIcon.setImageResource(R.drawable.message_white);
            textMessageIcon.setAlpha(204);
            textMessageTick.setVisibility(View.VISIBLE);
            message =true;
        }
        else {
            message_btn.setBackgroundResource(R.drawable.round_corner);
            setPadding();
            message_btn.setTextColor(getResources().getColor(R.color.black));
            textMessageIcon.setImageResource(R.drawable.message_gray);
            textMessageIcon.setAlpha(255);
            // INVISIBLE rather than GONE keeps the tick's space, so the layout does not shift when
            // toggling.
            textMessageTick.setVisibility(View.INVISIBLE);
            message = false;
        }
        hideBtn();
    }

    /**
     * Same toggle pattern as messageClicked, applied to the call log item.
     */
    public void callLogClicked(){
        if(!callLog){
            callLog_btn.setBackgroundResource(R.drawable.gradient_purple);
            setPadding();
            callLog_btn.setTextColor(getResources().getColor(R.color.white));
            callLogIcon.setImageResource(R.drawable.phone_white);
            callLogIcon.setAlpha(204);
            callLogTick.setVisibility(View.VISIBLE);
            callLog = true;
        }
        else {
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

    /**
     * Same toggle pattern as messageClicked, applied to the contacts item.
     */
    public void contactsClicked(){
        if(!contacts){
            contacts_btn.setBackgroundResource(R.drawable.gradient_purple);
            setPadding();
            contacts_btn.setTextColor(getResources().getColor(R.color.white));
            contactsIcon.setImageResource(R.drawable.contact_white);
            contactsIcon.setAlpha(204);
            contactsTick.setVisibility(View.VISIBLE);
            contacts = true;
        }
        else
        {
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
     * Toggles the SD card source, using filled or outline drawables, with purple text when off and
     * no alpha change. It does not clear the cloud choice itself; onClick does that after calling
     * it.
     */
    public void sdCardClicked(){
        if(!sdCard){
            sdCard_btn.setBackgroundResource(R.drawable.selected_sd_card_restore);
            setPadding();
            sdCard_btn.setTextColor(getResources().getColor(R.color.white));
            sdCardImg.setImageResource(R.drawable.sd_white);
            sdCardTick.setVisibility(View.VISIBLE);
            sdCard = true;
        }
        else {
            sdCard_btn.setBackgroundResource(R.drawable.outline_sd_card_restore);
            setPadding();
            sdCard_btn.setTextColor(getResources().getColor(R.color.purple));
            sdCardImg.setImageResource(R.drawable.sd_purple);
            sdCardTick.setVisibility(View.INVISIBLE);
            sdCard = false;
        }
        hideBtn();
    }

    /**
     * Same toggle for the cloud source, swapping between white and purple Dropbox images; onClick
     * clears the SD card choice after calling it.
     */
    public void cloudClicked(){
        if(!cloud){
            cloud_btn.setBackgroundResource(R.drawable.selected_sd_card_restore);
            setPadding();
            cloud_btn.setTextColor(getResources().getColor(R.color.white));
            cloudImage.setImageResource(R.drawable.dropboxwhite);
            cloudTick.setVisibility(View.VISIBLE);
            cloud = true;
        }
        else {
            cloud_btn.setBackgroundResource(R.drawable.outline_sd_card_restore);
            setPadding();
            cloud_btn.setTextColor(getResources().getColor(R.color.purple));
            cloudImage.setImageResource(R.drawable.dropboxpurple);
            cloudTick.setVisibility(View.INVISIBLE);
            cloud = false;
        }
        hideBtn();
    }

    /**
     * Net effect: Restore Now is visible exactly when a source and at least one item are chosen.
     * Traced: SD card plus contacts only makes the first test hide it and the second show it
     * again; items with no source are hidden by the third test; a source with no items is hidden
     * by the first and never reshown. Later tests override earlier ones, so their order matters.
     */
    public void hideBtn(){
        if (!message || !callLog || !contacts){
            restoreNow.setVisibility(View.INVISIBLE);
        }

        if ((sdCard || cloud) && (message || callLog || contacts)){
            restoreNow.setVisibility(View.VISIBLE);
        }
        if(!sdCard && !cloud){
            restoreNow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pixel padding (left 125, top 40, right 20, bottom 40) for the three item buttons only; the
     * source buttons keep whatever padding their drawables give.
     */
    public void setPadding(){
        message_btn.setPadding(125, 40, 20 , 40);
        callLog_btn.setPadding(125, 40, 20 , 40);
        contacts_btn.setPadding(125, 40, 20 , 40);
    }

    /**
     * Returns true only when READ_CONTACTS is granted.
     */
    public boolean checkPermissionForContacts() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
