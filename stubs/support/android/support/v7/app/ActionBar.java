package android.support.v7.app;

/**
 * Stand-in for appcompat-v7's ActionBar, which no registry here serves. It wraps the platform
 * action bar of the activity and passes the calls on to it; an activity that has no action bar
 * has no wrapper either.
 */
public class ActionBar {

    private final android.app.ActionBar platformBar;

    public ActionBar(android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        platformBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setTitle(CharSequence title) {
        platformBar.setTitle(title);
    }
}
