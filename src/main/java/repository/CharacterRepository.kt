/*
 * Hands the injected CharacterDao to callers as one shared instance.
 */
package repository

import javax.inject.Inject
import javax.inject.Singleton
import ul.CharacterDao

@Singleton
class CharacterRepository @Inject constructor(val dao: CharacterDao)
