package com.peltavan.loanbox;

import com.peltavan.loanserver.LoanServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric plugin (META-INF/services): the server stand-in is up before any test's application
 * is created, so that HttpUrl, read once per sandbox when LBApp starts, names its host.
 */
public class ServerStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LoanServer.start();
    }
}
