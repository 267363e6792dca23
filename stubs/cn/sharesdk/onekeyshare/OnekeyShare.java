/*
 * Stand-in for ShareSDK's OnekeyShare (a social sharing service): the setters keep their values, and
 * show(Context) starts the system share chooser (ACTION_SEND, text/plain) with the title, the text
 * and the link.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private boolean ssoDisabled;
    private int notificationIcon;
    private String notificationTitle;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    public void disableSSOWhenAuthorize() {
        this.ssoDisabled = true;
    }

    public void setNotification(int icon, String title) {
        this.notificationIcon = icon;
        this.notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Only the title, text and url reach the intent; the image, title link, comment, site and
     * notification values are stored but never sent, unlike OnekeyShare, which passes them on to
     * the chosen platform.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, this.title);
        send.putExtra(Intent.EXTRA_TEXT, (this.text != null ? this.text + "\n" : "") + (this.url != null ? this.url : ""));
        context.startActivity(Intent.createChooser(send, this.title));
    }
}
