/*
 * Keeps four app settings in one Preferences DataStore reached through any Context, with a
 * blocking getter and a suspending setter for each. Each getter blocks its calling thread until
 * the first stored snapshot arrives, then returns a default for a key that was never written. Each
 * setter runs inside a coroutine, and a later getter sees the new value once that setter's edit
 * has returned.
 */
package com.example.paradroid.companionObjects

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DatastoreHandler {
    companion object{
        /**
         * Every method here reads and writes this one store, so each key name has to differ from
         * the others in it.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "appname_prefences")

        fun getBuzzOnLink(context:Context):Boolean{
            // The getter and setter each build their own key, so the two name strings must stay
            // identical or writes will never be read.
            val BUZZ_KEY = booleanPreferencesKey("buzz_on_link_preference")
            // runBlocking holds the caller until the read finishes, even on the main thread; an
            // unset key gives true.
            return runBlocking(Dispatchers.IO) {
                context.dataStore.data
                    .map { preferences -> preferences[BUZZ_KEY] ?: true }
                    .first()
            }
        }

        suspend fun setBuzzOnLink(context:Context, bol:Boolean){

            val BUZZ_KEY = booleanPreferencesKey("buzz_on_link_preference")
            context.dataStore.edit { settings ->
                settings[BUZZ_KEY] = bol
            }
        }

        fun getBuzzType(context:Context):String{
            val BUZZ_TYPE_KEY = stringPreferencesKey("buzz_type_preference")
            return runBlocking(Dispatchers.IO){
                context.dataStore.data
                    .map { preferences -> preferences[BUZZ_TYPE_KEY] ?: "tap" }
                    .first()
            }
        }

        suspend fun setBuzzType(context:Context ,str: String){
            val BUZZ_TYPE_KEY = stringPreferencesKey("buzz_type_preference")
            context.dataStore.edit{settings ->
                settings[BUZZ_TYPE_KEY] = str
            }
        }
        fun getMacroLinkHandling(context:Context):Boolean{
            val MACRODROID_HANDLING_KEY = booleanPreferencesKey("macrodroid_link_handling_preference")
            // An unset key gives true here as well.
            return runBlocking(Dispatchers.IO) {
                context.dataStore.data
                    .map { preferences -> preferences[MACRODROID_HANDLING_KEY] ?: true }
                    .first()
            }
        }

        suspend fun setMacroLinkHandling(context:Context, bol:Boolean){

            val MACRODROID_HANDLING_KEY = booleanPreferencesKey("macrodroid_link_handling_preference")

            context.dataStore.edit { settings ->
                settings[MACRODROID_HANDLING_KEY] = bol
            }
        }
        fun getSameLinkSpamAllowed(context:Context):Boolean{
            val LINK_SPAM_KEY = booleanPreferencesKey("same_link_spam_allowed")
            return runBlocking(Dispatchers.IO){
                context.dataStore.data
                    .map{preferences -> preferences[LINK_SPAM_KEY] ?: false}
                    .first()
            }
        }
        suspend fun setSameLinkSpamAllowed(context: Context,  bol: Boolean){
            val LINK_SPAM_KEY = booleanPreferencesKey("same_link_spam_allowed")
            context.dataStore.edit{ settings->
                settings[LINK_SPAM_KEY] = bol
            }
        }
    }
}
