package project

import api.ApiService
import api.ProjectRequest
import com.amazonaws.services.s3.model.PutObjectRequest
import com.ralrolin.faceoff.network.S3Client
import com.ralrolin.faceoff.project.ProcessException
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import model.CharacterKind
import retrofit2.HttpException
import sl.ProcessError
import ul.ProjectInfoRepository
import vl.Project

/**
 * Creates projects on the backend and finishes them once their results are ready.
 */
@Singleton
class GenerationManager @Inject constructor(
    private val apiService: ApiService,
    private val s3Client: S3Client,
    private val projectInfoRepository: ProjectInfoRepository,
) {
    /**
     * True while a project is being created.
     */
    val creationState = MutableStateFlow(false)

    private val _events = MutableSharedFlow<Project>(extraBufferCapacity = 1)

    /**
     * Each project once it is created and stored.
     */
    val events: SharedFlow<Project> = _events.asSharedFlow()

    /**
     * Uploads the media (file paths) first; without a template the project is made from the media
     * alone. Throws ProcessException when an upload or the backend fails.
     */
    suspend fun createProject(
        template: ProjectTemplate?,
        characterIds: List<Long>,
        media: Map<CharacterKind, List<String>>
    ) {
        creationState.value = true
        try {
            val mediaUrls = media.mapValues { (_, paths) -> paths.map { upload(File(it)) } }
            val request = ProjectRequest(
                template?.templatePackModel?.sid, template?.categoryName, characterIds, mediaUrls
            )
            val project = try {
                apiService.createProject(request)
            } catch (e: IOException) {
                throw ProcessException(ProcessError.CREATION_FAILED)
            } catch (e: HttpException) {
                throw ProcessException(ProcessError.CREATION_FAILED)
            }
            projectInfoRepository.insert(project)
            _events.emit(project)
        } finally {
            creationState.value = false
        }
    }

    /**
     * The finished project from the backend, or null while its results are not ready or the
     * backend can't be reached.
     */
    suspend fun finish(project: Project): Project? = try {
        apiService.getProject(project.id).takeIf { it.completed }
    } catch (e: IOException) {
        null
    } catch (e: HttpException) {
        null
    }

    private suspend fun upload(file: File): String =
        s3Client.upload(PutObjectRequest(BUCKET, "uploads/${UUID.randomUUID()}-${file.name}", file), null)
            ?: throw ProcessException(ProcessError.UPLOAD_FAILED)

    private companion object {
        const val BUCKET = "media-uploads"
    }
}
