/*
 * Holds the create screen's state as StateFlows: template configs from the project cache, the
 * selected category, character selections and filtering, bottom-sheet, paywall and current-screen
 * state. Derived flows are built by combining these through small helper classes such as the
 * filters and transforms. The init block starts long-lived collectors for connectivity, connection
 * errors, the device id, the messaging token, stored preferences and the male preference. User
 * actions launch coroutines in viewModelScope that delegate to helper classes; these receive this
 * view model and write its internal flows, which is why several of them are internal rather than
 * private.
 */
package com.ralrolin.faceoff.ui.screens.create

import analytics.AnalyticManager
import analytics.AnalyticsEvents
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import com.google.firebase.messaging.FirebaseMessaging
import com.ralrolin.faceoff.FaceOffApp
import dagger.hilt.android.lifecycle.HiltViewModel
import entity.Character
import entity.TemplateResult
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import managers.DeviceManager
import managers.NetworkManager
import managers.TokenCompleteListener
import model.CharacterKind
import monetization.MonetizationManager
import navigation.MediaProjectCreator
import navigation.Screen
import paywall.SubscriptionSource
import preferences.PreferenceKeys
import project.GenerationManager
import project.ProjectCommonCache
import project.ProjectTemplate
import ql.SubscriptionManager
import ql.SubscriptionRequest
import repository.CharacterRepository
import sheet.BottomSheetState
import template.TemplateConfig
import template.TemplatePackModel
import ul.ProjectInfoRepository
import vl.Project
import wl.ErrorMessageHandler

@HiltViewModel
class CreateViewModel @Inject constructor(
    monetizationManager: MonetizationManager,
    private val subscriptionManager: SubscriptionManager,
    val projectCommonCache: ProjectCommonCache,
    private val networkManager: NetworkManager,
    analyticManager: AnalyticManager,
    val projectUseCases: GenerationManager,
    private val valueStore: DataStore<Preferences>,
    private val characterRepository: CharacterRepository,
    internal val apiService: ApiService,
    private val deviceManager: DeviceManager,
    val savedStateHandle: SavedStateHandle,
    private val projectInfoRepository: ProjectInfoRepository,
    val errorMessageHandler: ErrorMessageHandler
): ViewModel() {

    var feedbackInfo: FeedbackInfo? = null

    val isPremium: StateFlow<Boolean> = monetizationManager.isPremium

    private val _saveState: MutableStateFlow<BottomSheetState> = MutableStateFlow(BottomSheetState.Collapsed)
    val saveState: StateFlow<BottomSheetState> = _saveState.asStateFlow()

    private val _isNativeEnabled = MutableStateFlow(false)
    val isNativeEnabled = _isNativeEnabled.asStateFlow()

    /**
     * Written by SelectedCategoryIndexUpdater; starts at 0 and is reset whenever the configs or
     * the male preference change.
     */
    internal val _selectedCategoryIndex = MutableStateFlow(0)
    val selectedCategoryIndex: StateFlow<Int> = _selectedCategoryIndex.asStateFlow()

    /**
     * Eager sharing keeps the configs current from construction, and the initial value reads the
     * cache's current template data so early readers don't see an empty list.
     */
    val templateConfigs: StateFlow<List<TemplateConfig>> = SelectedProjectsTransform(
        projectCommonCache.templateData
    ).stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = projectCommonCache.templateData.value.templateConfigs
    )

    /**
     * Recomputed on every change of index or configs; an index with no config, such as 3 when two
     * configs exist, yields an empty list.
     */
    val categories = combine(
        selectedCategoryIndex,
        templateConfigs
    ) { index, configs ->
        CategoriesFilter()(index, configs)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList<Any?>()
    )

    val projects = projectCommonCache.projects.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    private val _isSelectCharacterState: MutableStateFlow<BottomSheetState> = MutableStateFlow(BottomSheetState.Collapsed)
    val selectCharacterSheetState: StateFlow<BottomSheetState> = _isSelectCharacterState.asStateFlow()

    /**
     * Maps each kind to its chosen character; a null value marks a kind that was cleared.
     * SelectCharacterUpdater replaces the whole map instead of mutating it.
     */
    internal val selectCharacterState = MutableStateFlow<Map<CharacterKind, Character?>>(emptyMap())
    val selectedCharacters: StateFlow<Map<CharacterKind, Character?>> = selectCharacterState.asStateFlow()

    /**
     * Null means no kind filter, so characters then lists every stored character.
     */
    private val selectedCharacterKindState = MutableStateFlow<CharacterKind?>(null)

    /**
     * Lazily started: the database query is collected only after the first subscriber arrives,
     * then re-filtered each time filterCharacters changes the kind.
     */
    val characters = characterRepository.dao.getAll().combine(
        selectedCharacterKindState
    ) { list, kind ->
        CharactersFilter()(list, kind)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Lazily,
        initialValue = emptyList()
    )

    /**
     * Groups the filtered characters by kind in first-seen order; subscribing here also starts the
     * lazily shared characters flow.
     */
    val groupedSelections = GroupByKindTransform(characters)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = emptyMap()
        )

    val creationState = projectUseCases.creationState.asStateFlow()

    /**
     * Backed by the SavedStateHandle, so the screen survives process recreation; defaults to
     * DISCOVER.
     */
    val currentScreen: StateFlow<Screen> = savedStateHandle.getStateFlow(KEY_CURRENT_PAGE, Screen.DISCOVER)

    /**
     * Null until SetCreationTemplateUpdater sets a template; both createTemplate overloads check
     * it first.
     */
    internal val templateState = MutableStateFlow<ProjectTemplate?>(null)
    val creationTemplate: StateFlow<ProjectTemplate?> = templateState.asStateFlow()

    val subscriptionStatus = subscriptionManager.subscriptionState.asStateFlow()

    private val _isGeneratingState = MutableStateFlow(false)
    val isGeneratingState: StateFlow<Boolean> = _isGeneratingState.asStateFlow()

    /**
     * Written by the preference collectors started in init.
     */
    internal val isPaywallVisible = MutableStateFlow(false)
    val isPaywallVisibleState: StateFlow<Boolean> = isPaywallVisible.asStateFlow()

    val cacheStatus = projectCommonCache.status

    val templateData = projectCommonCache.templateData

    private val _selectedProjectForAd = MutableStateFlow<Int?>(null)
    val selectedProjectForAd: StateFlow<Int?> = _selectedProjectForAd.asStateFlow()

    val projectEvents = projectUseCases.events

    init {
        viewModelScope.launch {
            // collectLatest cancels a refresh still running when connectivity changes again, so
            // only the newest state is acted on.
            networkManager.isConnected.collectLatest {
                ProSubscriptionCollector(this@CreateViewModel).run(it)
            }
        }

        viewModelScope.launch {
            // Each connection error from the cache shows the connection-error message; a newer
            // error cancels a display still in progress.
            projectCommonCache.connectionErrors.collectLatest {
                ConnectionErrorNotifier(this@CreateViewModel).run()
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            deviceManager.getDeviceId()
        }

        viewModelScope.launch(Dispatchers.IO) {
            // The token arrives later through the task's completion listener; FcmTokenCallback
            // ignores null or empty tokens.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(TokenCompleteListener(FcmTokenCallback(this@CreateViewModel)))
        }

        viewModelScope.launch(Dispatchers.IO) {
            // Initial value from the stored preferences, then follow further changes
            isPaywallVisible.emit(
                valueStore.data.firstOrNull()?.get(PreferenceKeys.PAYWALL_VISIBLE) ?: false
            )
            valueStore.data.collectLatest {
                ProStatusCollector(this@CreateViewModel).emit(it)
            }
        }

        viewModelScope.launch {
            // Any change of configs or male preference resets the selected category to the first
            // config of the preferred kind, replacing any index chosen before.
            templateConfigs.combine(
                subscriptionManager.prefersMale
            ) { configs, isMale ->
                CategoryCharacterCombiner()(configs, isMale)
            }.collectLatest {
                SelectedCategoryIndexUpdater(this@CreateViewModel).emit(it)
            }
        }
    }

    /**
     * Used by the creation helpers, whose error ids may be null; a null id shows nothing.
     */
    internal suspend fun showError(errorRes: Int?) {
        val error = errorRes?.let { FaceOffApp.context().getString(it) } ?: return
        errorMessageHandler.showMessage(error)
    }

    /**
     * Shows the config stored by the last refresh until a new one arrives.
     */
    fun loadContent() {
        viewModelScope.launch(Dispatchers.IO) {
            projectCommonCache.loadStored()
        }
    }

    fun filterCharacters(kind: CharacterKind?) {
        selectedCharacterKindState.value = kind
    }

    /**
     * Writing the saved-state key makes currentScreen emit the new screen.
     */
    fun changeScreen(screen: Screen) {
        viewModelScope.launch {
            savedStateHandle[KEY_CURRENT_PAGE] = screen
        }
    }

    /**
     * Returns without effect when nothing is selected or no template is set; a map whose values
     * are all null passes this check and creates with an empty character list.
     */
    fun createTemplate() {
        val currentSelections = selectedCharacters.value
        if (currentSelections.isEmpty()){ return }
        val template = creationTemplate.value ?: return
        changeScreen(Screen.MY_LIBRARY)

        viewModelScope.launch(Dispatchers.IO) {
            CreateDefaultTemplate(template, this@CreateViewModel, currentSelections).run()
        }
    }

    /**
     * With a template set, switches to the library and creates from it with the media; without
     * one, hands the media to MediaProjectCreator and leaves the screen unchanged.
     */
    fun createTemplate(
        media: Map<CharacterKind, List<String>>
    ) {
        val currentTemplate = creationTemplate.value
        if (currentTemplate != null) {
            changeScreen(Screen.MY_LIBRARY)
            viewModelScope.launch(Dispatchers.IO) {
                CreateTemplateWithMedia(currentTemplate, this@CreateViewModel, media).run()
            }

            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            MediaProjectCreator(this@CreateViewModel, media).run()
        }
    }

    fun dismissSelectCharacterBottomSheet() {
        viewModelScope.launch {
            _isSelectCharacterState.value = BottomSheetState.Collapsed
        }
    }

    /**
     * Null when the index has no config, for example while the config list is still empty.
     */
    fun getCurrentTemplateConfig(): TemplateConfig? {
        val currentIndex = selectedCategoryIndex.value
        return templateConfigs.value.getOrNull(currentIndex)
    }

    /**
     * Passing null records that kind as cleared rather than removing its key.
     */
    fun selectCharacter(
        kind: CharacterKind,
        character: Character?
    ) {
        viewModelScope.launch {
            SelectCharacterUpdater(this@CreateViewModel, kind, character).run()
        }
    }

    fun setCreationTemplate(templatePackModel: TemplatePackModel, categoryName: String) {
        viewModelScope.launch {
            SetCreationTemplateUpdater(templatePackModel, this@CreateViewModel, categoryName).run()
        }
    }

    /**
     * Returns true when the user is not premium and a subscription flow was launched, without
     * waiting for it, so the caller can stop its own action; returns false for premium users.
     */
    fun startSubscriptionIfNeeded(source: SubscriptionSource, detail: String?, extra: String?): Boolean {
        if (!isPremium.value) {
            viewModelScope.launch {
                subscriptionManager.startSubscription(SubscriptionRequest(source, null), detail, extra)
            }
            return true
        }
        return false
    }

    fun updateSelectCharacterBottomSheetState(action: BottomSheetState) {
        viewModelScope.launch {
            _isSelectCharacterState.value = action
        }
    }

    data class FeedbackInfo(
        val isPositive: Boolean,
        val actionSource: AnalyticsEvents.ActionSource,
        val projectInfo: Project,
        val templateResult: TemplateResult?
    )
}

/**
 * Saved-state key shared by currentScreen and changeScreen.
 */
private const val KEY_CURRENT_PAGE = "KEY_CURRENT_PAGE"
