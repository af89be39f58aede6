/*
 * Events passed over the app's EventBus between its components.
 */
package com.bralador.android.myfarmbeta;

public enum AppEvent {
    ReceivedNotification,
    LanguageResourceDefinitionsLoaded,
    LanguageLoaded,
    LinqSystemResult,
    GcmRegisterResult,
    DownloadedNotifications,
    IsOnline
}
