/*
 * Shares the current item's message, headline and URL to one chosen platform through Android
 * ACTION_SEND intents. Callers fill the share fields through the setters, which turn null into
 * empty strings, and then call onShareClick. That method builds a platform-specific plain-text
 * body and asks the PackageManager for every activity that accepts the send intent. It keeps those
 * whose package name matches the platform, then reports that no app was found, launches the single
 * match directly, or opens a chooser. The static helpers for body text and package matching use no
 * instance state.
 */
package com.alralor.realsimple.nttc.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SharingHelper {

    private static final String TAG = SharingHelper.class.getSimpleName();
    protected TweetPosterCallBack mTweetPosterCallBack = new TweetPosterCallBack() {
    };
    private Activity mActivity;
    private String mShareUrl;
    private String mShareMessage;
    private String mShareHeadline;
    private String mShareDescription;
    private String mShareImageUrl;

    /**
     * The activity supplies the resources, the package manager and the context for toasts and
     * launches.
     */
    public SharingHelper(final Activity activity) {
        mActivity = activity;
    }

    /**
     * MIME_TYPE_IMAGE_JPEG is whatever type the caller passes; it is set on every intent built
     * here, so it also decides which activities the query returns.
     */
    public boolean onShareClick(final SharingPlatform sharingPlatform, final String MIME_TYPE_IMAGE_JPEG) {

        final String shareBody = getFormattedMessageBody(mActivity, sharingPlatform, mShareMessage, mShareUrl, mShareHeadline, null);
        final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        // This generic intent is used both for the activity query and as the chooser's base, so
        // the chooser can also list apps that are not for the platform.
        final Intent broadCastIntent = new Intent(android.content.Intent.ACTION_SEND);
        broadCastIntent.setType(MIME_TYPE_IMAGE_JPEG);
        final String subject = mShareHeadline;
        broadCastIntent.putExtra(android.content.Intent.EXTRA_TITLE, subject);
        broadCastIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        broadCastIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        final PackageManager pm = mActivity.getPackageManager();
        final List<ResolveInfo> activityInfoList = pm.queryIntentActivities(broadCastIntent, 0);
        ComponentName componentName;

        for (final ResolveInfo resInfo : activityInfoList) {
            final String packageName = resInfo.activityInfo.applicationInfo.packageName;
            // Matching relies only on a substring of the package name; see isPackageOfMatchedType.
            if (isPackageOfMatchedType(packageName, sharingPlatform)) {
                componentName = new ComponentName(packageName, resInfo.activityInfo.name);

                final Intent pkgIntent = new Intent(android.content.Intent.ACTION_SEND);
                pkgIntent.setType(MIME_TYPE_IMAGE_JPEG);
                pkgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                pkgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                pkgIntent.setComponent(componentName);
                // Each match gets its own explicit intent with the description as its title, and
                // it is labelled with the app's label and icon for display in a chooser.
                pkgIntent.putExtra(Intent.EXTRA_TITLE, mShareDescription);
                pkgIntent.putExtra(Intent.EXTRA_SUBJECT, mShareHeadline);
                pkgIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                intentList.add(new LabeledIntent(pkgIntent, packageName, resInfo.loadLabel(pm), resInfo.icon));
            }
        }

        boolean posted = false;
        final int matchSize = intentList.size();
        // With zero matches the method only shows a toast and returns false; e.g. EMAIL with no
        // matching package shows "No EMAIL client app found on your device".
        if (matchSize == 0) {
            MessageHelper.showToastShort(mActivity, "No " + sharingPlatform.name() + " client app found on your device");
        } else if (matchSize == 1) {
            try {
                // With one match a new intent is started in place of the labeled one; it copies
                // the component, type, action and flags, but its title is the headline rather than
                // the description.
                final Intent directIntent = new Intent(android.content.Intent.ACTION_SEND);
                directIntent.setType(MIME_TYPE_IMAGE_JPEG);
                directIntent.putExtra(android.content.Intent.EXTRA_TITLE, subject);
                directIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                directIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                final Intent labeledIntent = intentList.get(0);
                directIntent.setType(labeledIntent.getType());
                directIntent.setComponent(labeledIntent.getComponent());
                directIntent.setAction(labeledIntent.getAction());
                directIntent.setFlags(labeledIntent.getFlags());
                mActivity.startActivity(directIntent);
                posted = true;
            } catch (Exception e) {
                // A failed launch, such as one where the component can no longer be resolved, is
                // logged and shown as a toast, and false is returned.
                CustomLog.e(TAG, "Could not post to " + sharingPlatform.name() + " Error: " + e.getMessage());
                MessageHelper.showToastShort(mActivity, "Could not post to " + sharingPlatform.name() + "Error: " + e.getMessage());
            }
        } else {
            try {
                final Intent openInChooser = Intent.createChooser(broadCastIntent, "share using");
                // For EMAIL the chooser shows only the generic query results; for other platforms
                // the matched labeled intents are added as initial entries.
                if (sharingPlatform != SharingPlatform.EMAIL) {
                    final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                }
                mActivity.startActivity(openInChooser);
                posted = true;
            } catch (Exception e) {
                CustomLog.e(TAG, "Could not post to " + sharingPlatform.name() + " Error: " + e.getMessage());
                MessageHelper.showToastShort(mActivity, "Could not post to " + sharingPlatform.name() + "Error: " + e.getMessage());
            }
        }
        return posted;
    }

    /**
     * Email text and the Facebook fallback are HTML, flattened to plain text through fromHtml so
     * that <br/> becomes line breaks. The Twitter text also marks its line breaks with <br/>.
     */
    public static String getFormattedMessageBody(Activity activity, SharingPlatform sharingPlatform, String shareMessage, String shareUrl, String shareHeadline, String imageUrl) {

        String marketLabel = activity.getResources().getString(2131558681);
        String marketUrl = activity.getResources().getString(2131558556);
        // The market link is the URL base from the resource with the app's package name appended.
        marketUrl = marketUrl + activity.getPackageName();
        String marketGetAppMessage = activity.getResources().getString(2131558555);
        // marketHref is plain text joined with <br/> markup, not an anchor, so it reads as a
        // label, a message and a bare URL.
        String marketHref = marketLabel + ".<br/>" + marketGetAppMessage + " " + marketUrl;

        // An empty string is returned only when sharingPlatform matches none of the three
        // branches, as happens for null.
        String shareText = "";
        if (sharingPlatform == SharingPlatform.EMAIL) {
            // The email body holds the message, the headline as a link, the bare URL, the footer
            // and a closing string, with double breaks between them; fromHtml removes the link
            // markup, so the headline stays as text and the URL stays on its own line.
            String emailBody = shareMessage + "<br/><br/><a href=\"" + shareUrl + "\">" + shareHeadline + "</a>" + "<br/><br/>" + shareUrl + "<br/><br/>From " + marketHref + "<br/><br/>" + activity.getResources().getString(2131558679);
            shareText = TITextUtils.fromHtml(emailBody).toString();
        } else if (sharingPlatform == SharingPlatform.TWITTER) {
            // With message "Look", headline "Soup", URL "u" and market URL "m", this gives "Look
            // Soup", "u" and "From m" on three lines.
            String twitterBody = shareMessage + " " + shareHeadline + "<br/>" + shareUrl + "<br/>From " + marketUrl;
            shareText = TITextUtils.fromHtml(twitterBody).toString();
        } else if (sharingPlatform == SharingPlatform.FACEBOOK) {
            // A non-empty URL becomes the whole Facebook body and is passed through fromHtml so
            // that entities in it are decoded; the fallback text is built only when there is no
            // URL.
            if (!TextUtils.isEmpty(shareUrl)) {
                shareText = TITextUtils.fromHtml(shareUrl).toString();
            } else {
                String facebookBody = shareMessage + " " + shareHeadline + "<br/><br/>From " + marketHref + "<br/>" + activity.getResources().getString(2131558679);
                shareText = TITextUtils.fromHtml(facebookBody).toString();
            }
        }
        return shareText;
    }

    public void setShareUrl(String shareUrl) {
        // Each setter stores an empty string in place of null, so a field set to null never puts
        // the text "null" into the concatenated share body.
        if (shareUrl == null) {
            mShareUrl = "";
        } else {
            mShareUrl = shareUrl;
        }
    }

    public void setShareMessage(String shareMessage) {
        if (shareMessage == null) {
            mShareMessage = "";
        } else {
            mShareMessage = shareMessage;
        }
    }

    public void setShareHeadline(String shareHeadline) {
        if (shareHeadline == null) {
            mShareHeadline = "";
        } else {
            mShareHeadline = shareHeadline;
        }
    }

    public void setShareDescription(String shareDescription) {
        if (shareDescription == null) {
            mShareDescription = "";
        } else {
            mShareDescription = shareDescription;
        }
    }

    public void setShareImageUrl(String shareImageUrl) {
        if (shareImageUrl == null) {
            mShareImageUrl = "";
        } else {
            mShareImageUrl = shareImageUrl;
        }
    }

    /**
     * The checks are case-sensitive substring tests and a null name gives false; TWITTER matches
     * any package containing "twi", and EMAIL matches any containing "email" or
     * "com.google.android.gm".
     */
    public static boolean isPackageOfMatchedType(final String pkgName, final SharingPlatform sharingPlatform) {
        switch (sharingPlatform) {
            case FACEBOOK:
                if (pkgName != null && pkgName.contains("facebook")) {
                    return true;
                } else {
                    return false;
                }
            case TWITTER:
                if (pkgName != null && pkgName.contains("twi")) {
                    return true;
                } else {
                    return false;
                }
            case EMAIL:
                if (pkgName != null && (pkgName.contains("email") || pkgName.contains("com.google.android.gm"))) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Declares no methods; the field above holds an empty anonymous implementation of it.
     */
    public interface TweetPosterCallBack {
    }

}
