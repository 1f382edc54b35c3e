/*
 * Asks the view model's project cache to refresh, suspending until that call returns.
 */
package com.ralrolin.faceoff.ui.screens.create

internal class ProjectCacheRefresher(private val model: CreateViewModel) {

    suspend fun run() {
        with(model) {
            projectCommonCache.refresh()
        }
    }
}
