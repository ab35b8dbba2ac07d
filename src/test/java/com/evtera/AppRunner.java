package com.evtera;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.CloudServer;
import standin.MeteringPlug;
import standin.PlugWebServer;
import standin.RelayServer;

/**
 * Robolectric with the stand-in servers up before MyApp is created (its onCreate already talks to them).
 * The servers live outside the sandbox; the package standin is shared with it, so a test sees their state.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            CloudServer.start();
            MeteringPlug.start();
            RelayServer.start();
            PlugWebServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").build();
    }
}
