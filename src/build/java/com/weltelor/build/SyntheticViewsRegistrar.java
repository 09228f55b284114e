package com.weltelor.build;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Compiler-plugin entry point for the synthetic view properties (kotlinx.android.synthetic) of the
 * kotlin-android-extensions plugin jar. Since Kotlin 1.8 that jar's own registrar reports
 * "no longer supported" as an error before registering the very same extensions; this one registers
 * them without the error. Build-time only: it is packed with the plugin's classes into
 * target/kotlin-android-extensions/kotlin-android-extensions-views.jar and handed to kotlinc with -Xplugin.
 */
public final class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
