/*
 * Stores a workshop profile as seven string entries in a Preferences DataStore and reads it back
 * as a flow. saveProfile writes every field at once, and getProfileFlow turns each stored snapshot
 * into a WorkshopProfile. Both directions go through the same Keys object, so the saved and the
 * loaded field names always match.
 */
package com.brarafen.aptoolspro.reports.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class WorkshopProfileRepository(
    private val appContext: Context
) {

    /**
     * Emits a new profile each time the stored preferences change, and errors other than
     * IOException reach the collector.
     */
    fun getProfileFlow(): Flow<WorkshopProfile> {
        return appContext.dataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    // An unreadable store emits one profile of empty strings instead of failing
                    // the collector.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { preferences -> preferences.toProfile() }
    }

    /**
     * All seven keys are set inside a single edit transaction, so a reader never sees a
     * half-updated profile.
     */
    suspend fun saveProfile(profile: WorkshopProfile) {
        appContext.dataStore.edit { preferences ->
            preferences[Keys.WORKSHOP_NAME]    = profile.workshopName
            preferences[Keys.RESPONSIBLE]      = profile.responsible
            preferences[Keys.PHONE]            = profile.phone
            preferences[Keys.EMAIL]            = profile.email
            preferences[Keys.ADDRESS]          = profile.address
            preferences[Keys.LOGO_URI]         = profile.logoUri
            preferences[Keys.CURRENCY_SYMBOL]  = profile.currencySymbol
        }
    }

    /**
     * A key that was never saved maps to an empty string, so a fresh install yields a profile
     * whose fields are all blank.
     */
    private fun Preferences.toProfile(): WorkshopProfile {
        return WorkshopProfile(
            workshopName     = this[Keys.WORKSHOP_NAME]     ?: "",
            responsible      = this[Keys.RESPONSIBLE]       ?: "",
            phone            = this[Keys.PHONE]             ?: "",
            email            = this[Keys.EMAIL]             ?: "",
            address          = this[Keys.ADDRESS]           ?: "",
            logoUri          = this[Keys.LOGO_URI]          ?: "",
            currencySymbol   = this[Keys.CURRENCY_SYMBOL]  ?: ""
        )
    }

    /**
     * These strings are the stored key names, and renaming one leaves any value already saved
     * under the old name unread.
     */
    private object Keys {
        val WORKSHOP_NAME:   Preferences.Key<String> = stringPreferencesKey("workshop_name")
        val RESPONSIBLE:     Preferences.Key<String> = stringPreferencesKey("responsible")
        val PHONE:           Preferences.Key<String> = stringPreferencesKey("phone")
        val EMAIL:           Preferences.Key<String> = stringPreferencesKey("email")
        val ADDRESS:         Preferences.Key<String> = stringPreferencesKey("address")
        val LOGO_URI:        Preferences.Key<String> = stringPreferencesKey("logo_uri")
        val CURRENCY_SYMBOL: Preferences.Key<String> = stringPreferencesKey("currency_symbol")
    }
}
