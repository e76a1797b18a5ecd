package com.renvivel.ycf;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs a test with the app started as Android starts it: the manifest's content providers (Firebase's init
 * provider, WorkManager's initializer) are installed before Globals.onCreate. Robolectric leaves them out
 * unless its test environment is told to install them. The app's servers are the stand-ins
 * (standin.StandInServers), started before the app; their classes are shared with the test JVM, not
 * loaded again in each sandbox, so one set of servers serves every test.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private Object environment;
    private Sandbox sandbox;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class entry also keeps these sandboxes apart from plain Robolectric ones (a sandbox is reused by a
        // configuration equal in its classes, not its packages).
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").doNotAcquireClass("standin.StandInServers").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        standin.StandInServers.start();
        this.sandbox = sandbox;
        environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // The sandbox (and its statics) is shared by the tests of a run: WorkManager kept from an earlier test
        // would make its initializer provider throw "already initialized".
        Class<?> workManager = sandbox.getRobolectricClassLoader().loadClass("androidx.work.impl.WorkManagerImpl");
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = workManager.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The app's network queue (NetworkManager) outlives the test and moves on only once a task's result, posted to
     * the main looper, is handled: results the test left posted are handled before Robolectric empties the looper.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            ClassLoader loader = sandbox.getRobolectricClassLoader();
            Class<?> looper = loader.loadClass("android.os.Looper");
            Object main = loader.loadClass("org.robolectric.Shadows").getMethod("shadowOf", looper)
                    .invoke(null, looper.getMethod("getMainLooper").invoke(null));
            main.getClass().getMethod("idle").invoke(main);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    /** The flag stays on the shared test environment: plain Robolectric tests run later must not get the providers. */
    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            if (environment != null) {
                environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            super.finallyAfterTest(method);
        }
    }
}
