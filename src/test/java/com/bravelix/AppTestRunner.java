package com.bravelix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to httpclient's jars (android-all holds a few
 * legacy classes of that package that would otherwise shadow them) and shares one backend stand-in
 * across all tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> test_class) throws InitializationError {
		super(test_class);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquirePackage("backend.").build();
	}
}
