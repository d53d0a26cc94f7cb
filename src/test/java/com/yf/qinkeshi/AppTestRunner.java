package com.yf.qinkeshi;

import com.yf.standin.TestServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/** Robolectric with the stand-in server up, shared by all sandboxes, before the app starts. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestServer.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.yf.standin")
                .build();
    }

    /** Each test starts as a new process would: the app's statics as AppProcess clears them. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        bootstrappedMethod.getDeclaringClass().getClassLoader()
                .loadClass(AppProcess.class.getName()).getMethod("restart").invoke(null);
    }
}
