package com.example.hawk_wallet.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one session store of the process; every SessionManager shares it. */
val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth_session")
