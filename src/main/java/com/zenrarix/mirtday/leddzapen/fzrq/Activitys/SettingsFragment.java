/*
 * Binds the settings screen: two switches read and write the background-mode and reminder flags
 * through ResourceData, and a button opens the privacy policy screen.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

/**
 * Settings page (menu index 3): background mode and reminder switches, and the privacy policy.
 */
public class SettingsFragment extends CustomFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the root's layout parameters
        // come from the container and the fragment manager adds the view.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer that the hosting screen provides through CustomFragment.
                openDrawer();
            }
        });

        // The stored values are shown before the listeners are set, so showing them writes nothing.
        Switch backgroundModeSwitch = view.findViewById(R.id.background_mode_switch);
        backgroundModeSwitch.setChecked(ResourceData.backgroundMode(view.getContext()));
        backgroundModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change; nothing on this screen reacts to it further.
                ResourceData.setBackgroundMode(buttonView.getContext(), isChecked);
            }
        });

        Switch notificationSwitch = view.findViewById(R.id.notification_switch);
        // AlarmReceiver checks this flag each time an alarm arrives, so switching it off also
        // silences reminders already scheduled.
        notificationSwitch.setChecked(ResourceData.notificationEnable(view.getContext()));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once; the next alarm to arrive reads the new value.
                ResourceData.setNotificationEnable(buttonView.getContext(), isChecked);
            }
        });

        view.findViewById(R.id.privacy_policy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with the button's own context.
                startActivity(new Intent(v.getContext(), PrivacyPolicyActivity.class));
            }
        });
    }
}
