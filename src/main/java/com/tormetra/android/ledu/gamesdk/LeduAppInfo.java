/*
 * Plain holder of the options a game hands to initSdk; it only stores the values and leaves their
 * use to the SDK.
 */
package com.tormetra.android.ledu.gamesdk;

/**
 * Settings the game passes to initSdk. A screenOrientation of 18 means portrait, anything else
 * landscape.
 */
public class LeduAppInfo {

    /**
     * Left unset it is 0, which the rule above treats as landscape; the booleans below likewise
     * start false.
     */
    private int screenOrientation;

    private boolean needToolbar;

    private boolean needTourist;

    private boolean needReyun;

    private boolean ignoreUpdate;

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isNeedToolbar() {
        return needToolbar;
    }

    public void setNeedToolbar(boolean needToolbar) {
        this.needToolbar = needToolbar;
    }

    public boolean isNeedTourist() {
        return needTourist;
    }

    public void setNeedTourist(boolean needTourist) {
        this.needTourist = needTourist;
    }

    public boolean isNeedReyun() {
        return needReyun;
    }

    public void setNeedReyun(boolean needReyun) {
        this.needReyun = needReyun;
    }

    public boolean isIgnoreUpdate() {
        return ignoreUpdate;
    }

}
