package com.peltavan.loanbox;

import androidx.core.content.FileProvider;

import com.elroza.andlib.x.utils.AppDirUtils;
import com.peltavan.loanserver.LoanServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric plugin (META-INF/services): the server stand-in is up before any test's application
 * is created, so that HttpUrl, read once per sandbox when LBApp starts, names its host. Each test is
 * a new process for the app: the directories that AppDirUtils and FileProvider keep from an earlier
 * test's application are forgotten, as a new process would not have them.
 */
public class ServerStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LoanServer.start();
        try {
            for (Field field : AppDirUtils.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            Field fileRoots = FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            ((Map<?, ?>) fileRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
