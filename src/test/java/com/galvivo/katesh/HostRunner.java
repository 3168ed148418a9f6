package com.galvivo.katesh;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric, the Android host here. Under its default (legacy) graphics, text is measured by
 * TextBoundsShadowPaint; with -Drobolectric.graphicsMode=NATIVE the real graphics measure it.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod frameworkMethod) {
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return new Class<?>[0];
        return new Class<?>[]{TextBoundsShadowPaint.class};
    }
}
