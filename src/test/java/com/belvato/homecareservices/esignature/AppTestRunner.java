/*
 * Changes only the class loader configuration; everything else is the stock Robolectric runner,
 * which AppTestBase selects through @RunWith.
 */
package com.belvato.homecareservices.esignature;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that leaves org.apache.http.* to the normal class path: android-all ships
 * old copies of some of those classes, which would otherwise replace httpclient's inside the
 * sandbox. The extra class entry keeps this sandbox apart from a stock runner's.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for the method and adds the two exclusions, so
        // Robolectric's own rules stay in force.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
