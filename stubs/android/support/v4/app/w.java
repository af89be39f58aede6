package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's notification builder (served only as an AAR): hands on to
 * the platform's android.app.Notification.Builder.
 */
public class w {

    /** The notification builder. */
    public static class c {
        private final Notification.Builder builder;

        public c(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public c o(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public c s(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public c l(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public c k(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public c f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public c m(PendingIntent deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
            return this;
        }

        public c j(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public c v(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        public c p(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        public c i(String group) {
            builder.setGroup(group);
            return this;
        }

        public c u(Uri sound, int streamType) {
            builder.setSound(sound, streamType);
            return this;
        }

        public c w(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public c x(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public c r(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }

    /** The big-text style. */
    public static class b_2 {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public b_2 g(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
