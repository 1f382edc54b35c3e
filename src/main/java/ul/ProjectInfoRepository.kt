/*
 * Runs each ProjectInfoDao write on the IO dispatcher, so callers suspend instead of blocking
 * their thread; reads go through the exposed dao.
 */
package ul

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vl.Project

@Singleton
class ProjectInfoRepository @Inject constructor(val dao: ProjectInfoDao) {

    suspend fun insert(project: Project) = withContext(Dispatchers.IO) { dao.insert(project) }

    suspend fun update(project: Project) = withContext(Dispatchers.IO) { dao.update(project) }

    suspend fun delete(project: Project) = withContext(Dispatchers.IO) { dao.delete(project) }
}
