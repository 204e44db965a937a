/*
 * Stand-in for the Twitter Kit composer, which is not served here. It starts the composer itself:
 * the Twitter app with the text and image when it is installed, else the web intent with the text.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class TweetComposer {
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=";

    public static class Builder {
        private final Context context;
        private String text;
        private Uri imageUri;

        /**
         * A null context is kept unchecked in this stub, unlike Twitter Kit, which throws
         * IllegalArgumentException.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Null or repeated text is accepted here; Twitter Kit rejects both with an exception.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        private Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (resolveInfo.activityInfo.packageName.startsWith(TWITTER_PACKAGE_NAME)) {
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    return intent;
                }
            }
            String query = text != null ? Uri.encode(text) : "";
            return new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT_URL + query));
        }

        public void show() {
            context.startActivity(createIntent());
        }
    }
}
