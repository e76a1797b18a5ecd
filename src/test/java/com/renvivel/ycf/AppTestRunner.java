package com.renvivel.ycf;

import android.content.SharedPreferences;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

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
     * The app's network queues (NetworkManager's, kept by the sandbox for the tests that follow) run one task at a
     * time, each started by the report of the one before, which comes through the main looper. Robolectric empties
     * that looper after the test: a report still in it would be lost and the queue would send nothing in any later
     * test. So the looper runs until the queues have finished what the test left in them.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            ClassLoader loader = sandbox.getRobolectricClassLoader();
            Object manager = loader.loadClass("com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager").getMethod("getInstance").invoke(null);
            Method idle = loader.loadClass("org.robolectric.shadows.ShadowLooper").getMethod("idleMainLooper");
            for (String name : new String[] {"mMainExecutor", "mFileExecutor", "mSkuExecutor", "mDownloadQueue"}) {
                Field field = manager.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object queue = field.get(manager);
                Field status = queue.getClass().getSuperclass().getDeclaredField("mStatus");
                status.setAccessible(true);
                for (int i = 0; i < 200 && "BUSY".equals(String.valueOf(status.get(queue))); i++) {
                    idle.invoke(null);
                    Thread.sleep(50);
                }
            }
            loader.loadClass(AppStatics.class.getName()).getMethod("reset").invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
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

    /**
     * The app's statics that outlive a test in the shared sandbox and would hand one test's data to the next; each is
     * reset after a test (run inside the sandbox, while the test's app is still up), so the next test's app starts as
     * a freshly started process would.
     */
    public static final class AppStatics {
        public static void reset() throws Exception {
            // The database helper, its handles and the stores made on them are dropped, so the next getter opens the
            // database of the next test's app: the old handle kept the rows (image rows by media id) of this test.
            // cacheDirPath is no lazy holder.
            for (Class<?> manager : new Class<?>[] {com.renvivel.ycf.DatabaseManager.class}) {
                for (Field field : manager.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("cacheDirPath")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // PreferenceHelper's, FunStickerPreferences' and the consent flow's stores are statics that wrap the
            // preferences of the app they were opened with: cleared, they keep no launch count, first-run copy,
            // benchmark, tutorial, photo quality, sticker flag or consent of this test for the next one.
            for (Class<?> holder : new Class<?>[] {com.renvivel.ycf.kernelctrl.PreferenceHelper.class,
                    com.renvivel.ycf.funcam.FunStickerPreferences.class, Class.forName("ui.utility.callback.BackupConfirmFlow$Preferences")}) {
                for (Field field : holder.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && SharedPreferences.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        ((SharedPreferences) field.get(null)).edit().clear().apply();
                    }
                }
            }
            // The app server's sticker list, kept for the process, goes with the sticker ids cleared above.
            Field stickers = com.renvivel.ycf.funcam.StickerDownloadHelper.class.getDeclaredField("cachedTemplates");
            stickers.setAccessible(true);
            stickers.set(null, null);
            // The chat connection is the process's: one that a chat test's activities opened again after its teardown
            // would send the next test's messages. The session executor finishes what was queued on it, then the
            // connection is closed.
            com.torletro.you.UserSession.EXECUTOR.submit(() -> { }).get();
            com.torletro.you.chat.ChatManager2 chat = com.torletro.you.chat.ChatManager2.getInstance();
            if (chat.isConnected()) {
                chat.disconnect();
                com.torletro.you.UserSession.EXECUTOR.submit(() -> { }).get();
            }
            // Chat dialogs that a test left open listen to the process's ChatManager: a message that came after the test
            // would have them post list updates into the next test.
            for (String name : new String[] {"listeners", "unreadListeners"}) {
                Field field = com.torletro.you.chat.ChatManager.class.getDeclaredField(name);
                field.setAccessible(true);
                ((java.util.Collection<?>) field.get(com.torletro.you.chat.ChatManager.getInstance())).clear();
            }
            // Pages that a test left open listen to the account: the next test's sign-in would have its Me page load the
            // profile with that test's token and save the token again after that test's sign-out. The listeners of
            // objects (inner classes: pages, adapters, activities) go; the app's static ones stay.
            Field accountListeners = com.torletro.beautycircle.utility.AccountManager.class.getDeclaredField("listeners");
            accountListeners.setAccessible(true);
            ((java.util.List<?>) accountListeners.get(null)).removeIf(listener -> java.util.Arrays.stream(listener.getClass().getDeclaredFields())
                    .anyMatch(field -> field.isSynthetic() && field.getName().startsWith("this$")));
            // FontCache keeps the font files it found or downloaded by name, in this test's folder; the next test's app
            // finds none in its own, so a font is downloaded there again.
            Field fontFiles = com.renvivel.ycf.kernelctrl.font.FontCache.class.getDeclaredField("cachedFiles");
            fontFiles.setAccessible(true);
            ((Map<?, ?>) fontFiles.get(com.renvivel.ycf.kernelctrl.font.FontCache.getInstance())).clear();
            // androidx.core's FileProvider keeps the folders it found for each authority, in this test's app, for the
            // process: cleared, the next test's provider finds the folders of its own app.
            Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            synchronized (fileRoots.get(null)) {
                ((Map<?, ?>) fileRoots.get(null)).clear();
            }
            // Edit sessions and image buffers are kept by photo id; the next test's photos get the same ids.
            com.renvivel.ycf.kernelctrl.status.StatusManager.getInstance().clearEditStates();
            Field engine = com.renvivel.ycf.kernelctrl.viewengine.ViewEngine.class.getDeclaredField("sInstance");
            engine.setAccessible(true);
            if (engine.get(null) != null) {
                com.renvivel.ycf.kernelctrl.viewengine.ViewEngine.getInstance().reset();
                engine.set(null, null);
            }
        }
    }
}
