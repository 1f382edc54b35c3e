/*
 * Hilt module for the singleton component that provides app-wide dependencies: a preferences
 * DataStore, the local database and two of its DAOs, a Retrofit ApiService and an S3Client.
 * DataStore, database, API and client are singletons. The DAOs are fetched from that single
 * database each time they are injected.
 */
package com.ralrolin.faceoff.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import api.ApiService
import com.ralrolin.faceoff.network.S3Client
import com.ralrolin.faceoff.repository.data.FOLocalDb
import com.ralrolin.faceoff.repository.data.FOLocalDb_Impl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import t7.LocalDatabase
import ul.CharacterDao
import ul.ProjectInfoDao

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * The backend's address; the system property points it at another server.
     */
    const val API_URL_PROPERTY = "faceoff.api.url"
    /**
     * Used only when the faceoff.api.url system property is unset.
     */
    private const val DEFAULT_API_URL = "https://api.faceoff.example/"

    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): FOLocalDb =
        LocalDatabase.open(context, "faceoff.db", FOLocalDb_Impl())

    @Provides
    fun provideProjectInfoDao(db: FOLocalDb): ProjectInfoDao = db.projectInfoDao()

    @Provides
    fun provideCharacterDao(db: FOLocalDb): CharacterDao = db.characterDao()

    @Provides
    @Singleton
    fun provideApiService(): ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty(API_URL_PROPERTY) ?: DEFAULT_API_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    @Provides
    @Singleton
    fun provideS3Client(@ApplicationContext context: Context) = S3Client(context)
}
