/*
 * Loads the backend config and the device's characters, then publishes the config through
 * StateFlows. refresh fetches both, saves the characters and the paywall flag, writes the config
 * as JSON to the cache file and publishes it. loadStored publishes that file instead when nothing
 * has been loaded yet. status moves from Idle to Loading to Loaded or Failed, and refresh failures
 * also go out on connectionErrors.
 */
package project

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import api.ApiService
import api.ConfigResponse
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import managers.DeviceManager
import model.ProjectSelection
import preferences.PreferenceKeys
import retrofit2.HttpException
import ul.CharacterDao
import ul.ProjectInfoDao
import vl.Project

/**
 * The config from the backend, kept in memory and in a file so that a start without a connection
 * still shows the last one; the characters go into the database.
 */
@Singleton
class ProjectCommonCache @Inject constructor(
    @ApplicationContext context: Context,
    private val apiService: ApiService,
    private val characterDao: CharacterDao,
    projectInfoDao: ProjectInfoDao,
    private val valueStore: DataStore<Preferences>,
    private val deviceManager: DeviceManager,
) {
    enum class Status { Idle, Loading, Loaded, Failed }

    private val gson = Gson()
    private val configFile = File(context.cacheDir, "config.json")

    /**
     * Starts as an empty ConfigResponse, so readers see defaults until publish runs.
     */
    private val _projectState = MutableStateFlow(ConfigResponse())
    val projectState: StateFlow<ConfigResponse> = _projectState.asStateFlow()

    private val _templateData = MutableStateFlow(ProjectSelection())
    val templateData: StateFlow<ProjectSelection> = _templateData.asStateFlow()

    val projects: Flow<List<Project>> = projectInfoDao.queryProjects()

    private val _status = MutableStateFlow(Status.Idle)
    val status: StateFlow<Status> = _status.asStateFlow()

    /**
     * The extra buffer slot lets emit return at once with one slow collector; with no collector
     * the error is dropped.
     */
    private val _connectionErrors = MutableSharedFlow<Exception>(extraBufferCapacity = 1)
    val connectionErrors: SharedFlow<Exception> = _connectionErrors.asSharedFlow()

    /**
     * Loads the config and the device's characters; a failure is reported on connectionErrors.
     */
    suspend fun refresh() {
        _status.value = Status.Loading
        try {
            // The config is published only after the characters, the paywall flag and the file are
            // all saved, so a failing step leaves the previous config showing.
            val config = apiService.getConfig()
            characterDao.insertAll(apiService.getCharacters(deviceManager.getDeviceId()))
            valueStore.edit { it[PreferenceKeys.PAYWALL_VISIBLE] = config.paywallVisible }
            configFile.writeText(gson.toJson(config))
            publish(config)
        } catch (e: IOException) {
            fail(e)
        } catch (e: HttpException) {
            fail(e)
        }
    }

    /**
     * Shows the config stored by the last refresh, unless one is already shown.
     */
    fun loadStored() {
        // Skipping when Loaded keeps a fresh refresh from being replaced by the older file; with
        // no file nothing changes.
        if (_status.value != Status.Loaded && configFile.exists()) {
            publish(gson.fromJson(configFile.readText(), ConfigResponse::class.java))
        }
    }

    /**
     * templateData is built from the same config's templates, and status turns Loaded only after
     * both are set.
     */
    private fun publish(config: ConfigResponse) {
        _projectState.value = config
        _templateData.value = ProjectSelection(config.templates)
        _status.value = Status.Loaded
    }

    private suspend fun fail(e: Exception) {
        _status.value = Status.Failed
        _connectionErrors.emit(e)
    }
}
