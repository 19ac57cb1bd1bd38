/*
 * Maps each ZaveType to one configurator instance, built once when this object is first used.
 */
package com.ralvavan.utils.zave.configuration

import com.ralvavan.utils.zave.ZaveDownloadManager

object TaskConfiguratorFactory {

    private val taskFactories: MutableMap<ZaveDownloadManager.ZaveType, TaskConfigurator> =
        mutableMapOf(
            ZaveDownloadManager.ZaveType.MULTIPART to MultiPartTaskConfigurator(),
            ZaveDownloadManager.ZaveType.SINGLEPART to SinglePartTaskConfigurator(),
            ZaveDownloadManager.ZaveType.STREAMED to RemoteZipTaskConfigurator(),
            ZaveDownloadManager.ZaveType.OPENBOOK to OpenBookTaskConfigurator()
        )

    /**
     * The same instance is returned on every call, so callbacks assigned on it are shared by all
     * callers.
     */
    fun get(zaveType: ZaveDownloadManager.ZaveType): TaskConfigurator? = taskFactories[zaveType]
}
