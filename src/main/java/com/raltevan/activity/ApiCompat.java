/*
 * Static wrappers for platform calls that need a newer API level; callers such as Act_Home keep
 * the version checks on their side.
 */
package com.raltevan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

/**
 * Private constructor: there are only static members, so no instance is ever made.
 */
final class ApiCompat {
    private ApiCompat() {
    }

    /**
     * Builds a notification channel; callers must already be on API 26 or later.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    static NotificationChannel createNotificationChannel(@NonNull String channelId, @NonNull CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
    /**
     * Calls the three-argument registerReceiver with the given export flag; Act_Home uses it from
     * API 26 on.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @TargetApi(33)
    static Intent registerReceiver(FragmentActivity fragmentActivity, BroadcastReceiver br, IntentFilter filter, int flag) {
        return fragmentActivity.registerReceiver(br, filter, flag);
    }
}
