/*
 * Declares the backend's HTTP calls as Retrofit suspend functions, with the request and response
 * bodies they carry. Config returns templates, optional onboarding items and a paywall flag. A
 * project is created from a request naming the template pack, the characters and the media per
 * kind.
 */
package api

import entity.Character
import model.CharacterKind
import onboarding.OnboardingItem
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import template.TemplateConfig
import vl.Project

/**
 * The backend. Its base URL is the faceoff.api.url system property (see di.AppModule).
 */
interface ApiService {
    @GET("config")
    suspend fun getConfig(): ConfigResponse

    /**
     * The device id goes out as the device query parameter, e.g. characters?device=abc.
     */
    @GET("characters")
    suspend fun getCharacters(@Query("device") deviceId: String): List<Character>

    @POST("projects")
    suspend fun createProject(@Body request: ProjectRequest): Project

    /**
     * The id fills the path, e.g. projects/42.
     */
    @GET("projects/{id}")
    suspend fun getProject(@Path("id") id: String): Project

    @POST("tokens")
    suspend fun registerToken(@Body request: TokenRequest)
}

data class ConfigResponse(
    val templates: List<TemplateConfig> = emptyList(),
    private val onboarding: OnboardingConfig? = null,
    val paywallVisible: Boolean = false
) {
    /**
     * The onboarding config is private and read only through this accessor, and may be null.
     */
    fun onboardingConfig() = onboarding
}

data class OnboardingConfig(private val items: List<OnboardingItem>) {
    fun items() = items
}

data class ProjectRequest(
    val templatePackId: Long?,
    val categoryName: String?,
    val characterIds: List<Long>,
    val media: Map<CharacterKind, List<String>>
)

data class TokenRequest(val token: String)
