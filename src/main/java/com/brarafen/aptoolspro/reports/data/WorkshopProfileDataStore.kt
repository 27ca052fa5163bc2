package com.brarafen.aptoolspro.reports.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One preferences file per app, "workshop_profile.preferences_pb", holding the workshop profile.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "workshop_profile")
