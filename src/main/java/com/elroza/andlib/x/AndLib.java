package com.elroza.andlib.x;

import androidx.annotation.DrawableRes;

/**
 * Library-wide settings. The app sets a UIGlobalConfig once at start; the base screens read it.
 */
public final class AndLib {

  private static UIGlobalConfig globalConfig = new UIGlobalConfig();

  private AndLib() {}

  public static void setGlobalConfig(UIGlobalConfig config) {
    globalConfig = config == null ? new UIGlobalConfig() : config;
  }

  /**
   * Never null: defaults apply until setGlobalConfig is called.
   */
  public static UIGlobalConfig getGlobalConfig() {
    return globalConfig;
  }

  /**
   * Look of every base screen: transparent status bar, the toolbar's back icon (0 = the theme's),
   * full screen, and the gravity of the toolbar title.
   */
  public static class UIGlobalConfig {
    private boolean statusBarTransparent;
    private @DrawableRes int drawableRes;
    private boolean fullScreen;
    private int titleRes;

    public UIGlobalConfig setStatusBarTransparent(boolean statusBarTransparent) {
      this.statusBarTransparent = statusBarTransparent;
      return this;
    }

    public UIGlobalConfig setDrawableRes(@DrawableRes int drawableRes) {
      this.drawableRes = drawableRes;
      return this;
    }

    public UIGlobalConfig setFullScreen(boolean fullScreen) {
      this.fullScreen = fullScreen;
      return this;
    }

    /**
     * @param titleRes the title's gravity, e.g. Gravity.CENTER (0 = the toolbar's default)
     */
    public UIGlobalConfig setTitleRes(int titleRes) {
      this.titleRes = titleRes;
      return this;
    }

    public boolean isStatusBarTransparent() {
      return statusBarTransparent;
    }

    public @DrawableRes int getDrawableRes() {
      return drawableRes;
    }

    public boolean isFullScreen() {
      return fullScreen;
    }

    public int getTitleRes() {
      return titleRes;
    }
  }
}
