/*
 * Decides which server environment the app talks to and builds its base URLs. currentEnv, set by
 * setEnvironmentType, decides whether the build is release, and a release build always gets the
 * production domain, the HTTPS scheme and the production bucket prefix. Otherwise the choice comes
 * from the persisted env preference, which setEnvironmentType seeds when unset and persistEnv
 * overwrites. URLs are recomputed on every call, so a persisted change applies to later calls.
 */
package com.weltelor.x.network

import com.garvolia.common.android.j.prefs.StringPreference

object EnvironmentConfig {
    private const val DEBUG_ENV = "debug"
    private const val QA_ENV = "qa"
    private const val RELEASE_ENV = "release"
    const val STAGING2_ENV = "staging2"
    const val STAGING_ENV = "staging"
    const val ONLINE_ENV = "online"
    private const val HTTPS_PREFIX = "https://"
    private const val HTTP_PREFIX = "http://"
    private const val PROD_DOMAIN = "pairhub.example"
    private const val STAGING_DOMAIN = "pairhub.staging.corpnet.example"
    private const val STAGING2_DOMAIN = "pairhub.staging2.corpnet.example"
    private const val PROD_BUCKET_PREFIX = "acme-x-pairhub-"
    private const val STAGING_BUCKET_PREFIX = "acme-x-pairhub.staging-"
    private const val STAGING2_BUCKET_PREFIX = "acme-x-pairhub.staging2-"

    /**
     * 当前环境类型，为release时直连线上
     */
    private var currentEnv: String = DEBUG_ENV

    fun setEnvironmentType(type: String) {
        currentEnv = type
        // Only an unset preference is seeded, so an environment chosen earlier survives restarts;
        // release builds seed online, other builds staging2.
        val config = envConfig.get()
        if (config == null) {
            val defaultEnv = if (isRelease()) {
                ONLINE_ENV
            } else {
                STAGING2_ENV
            }
            persistEnv(defaultEnv)
        }
    }

    fun isRelease() = (currentEnv == RELEASE_ENV)

    /**
     * Its null default is what setEnvironmentType tests to detect that no environment was ever
     * chosen.
     */
    private val envConfig = StringPreference("tantanx_env_config", null, false)

    /**
     * 是否是线上环境
     */
    fun isOnlineHost(): Boolean {
        return getDomain() == PROD_DOMAIN
    }

    /**
     * 设置服务器环境
     */
    fun persistEnv(env: String) {
        envConfig.set(env)
    }

    private fun getDomain(): String {
        return if (!isRelease()) {
            // Any other stored value is used as a custom domain as it stands, while a null or
            // empty value falls back to STAGING_DOMAIN.
            when (envConfig.get()) {
                STAGING_ENV -> STAGING_DOMAIN
                STAGING2_ENV -> STAGING2_DOMAIN
                ONLINE_ENV -> PROD_DOMAIN
                else -> if (envConfig.get().isNullOrEmpty()) STAGING_DOMAIN else envConfig.get()!!
            }
        } else {
            PROD_DOMAIN
        }
    }

    private fun getScheme(): String {
        return if (!isRelease()) {
            // In non-release builds only the online choice uses HTTPS; staging, staging2 and
            // custom domains use plain HTTP.
            when (envConfig.get()) {
                ONLINE_ENV -> HTTPS_PREFIX
                else -> HTTP_PREFIX
            }
        } else {
            HTTPS_PREFIX
        }
    }

    fun getBucketPrefix() : String {
        return if (!isRelease()) {
            // Unset or unknown choices fall back to the staging prefix.
            when (envConfig.get()) {
                STAGING_ENV -> STAGING_BUCKET_PREFIX
                STAGING2_ENV -> STAGING2_BUCKET_PREFIX
                ONLINE_ENV -> PROD_BUCKET_PREFIX
                else -> STAGING_BUCKET_PREFIX
            }
        } else PROD_BUCKET_PREFIX
    }

    private fun buildUrl(prefix: String): String = "${getScheme()}${prefix}.${getDomain()}"

    fun getCoreUrl(): String = buildUrl("core")

    fun getAccountUrl(): String = buildUrl("account")

    /**
     * The long-link dispatcher at [path] on a custom domain (dispatcher.DOMAIN, as the other hosts);
     * null for the named environments, whose dispatchers LongLinkHelper names.
     */
    fun getCustomDispatcherUrl(path: String): String? =
        if (getDomain() in listOf(PROD_DOMAIN, STAGING_DOMAIN, STAGING2_DOMAIN)) null else buildUrl("dispatcher") + path

    /**
     * When STAGING_DOMAIN is selected, the replace turns it into STAGING2_DOMAIN, so cloud calls
     * go to staging2; the production and staging2 domains lack that text and pass through
     * unchanged.
     */
    fun getCloudUrl(): String = buildUrl("cloud").replace("staging.corpnet", "staging2.corpnet")

    val coreUrl: String
        @JvmName("coreUrl") get() = getCoreUrl()

    val accountUrl: String
        @JvmName("accountUrl") get() = getAccountUrl()

    val cloudUrl: String
        @JvmName("cloudUrl") get() = getCloudUrl()
}
