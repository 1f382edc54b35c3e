/*
 * Declares the local database type, with abstract accessors for the project info DAO and the
 * character DAO.
 */
package com.ralrolin.faceoff.repository.data

import t7.LocalDatabase
import ul.CharacterDao
import ul.ProjectInfoDao

abstract class FOLocalDb : LocalDatabase() {
    abstract fun projectInfoDao(): ProjectInfoDao
    abstract fun characterDao(): CharacterDao
}
