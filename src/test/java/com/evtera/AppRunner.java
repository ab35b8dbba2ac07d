package com.evtera;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Method;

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
            // If any server fails to start, the whole class fails with an InitializationError
            // rather than running against missing servers.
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
        // Called per test method, so every sandbox leaves the standin package unloaded and shares
        // the running servers.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /**
     * Each test's content providers are made with its own application. A thread of a test before (the main
     * screen's offline-device poll runs every 6 s, even once the screen is gone) can ask the content resolver
     * while Robolectric has none between two tests; it would keep a provider without a context for this test.
     */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            ShadowContentResolver.reset();
        }
    }
}
