/*
 * Works out a Locale from the country of the mobile network. If that country has no display name,
 * it falls back to the first locale in the system configuration. Any throwable is reported to
 * Crashlytics and turns into a null result.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager

import androidx.core.os.ConfigurationCompat

import com.crashlytics.android.Crashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.util.Logger

import java.util.Locale

class LocaleTask {
    fun getCurrentLocale(): Locale? {
        return try {
            val tm =
                AppRennonor.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val currentCountry: String = tm.networkCountryIso
            Logger.logger("Country Iso: $currentCountry")
            // The Locale has an empty language and carries only the network country code.
            var locale = Locale("", currentCountry)
            // An empty networkCountryIso gives an empty displayCountry, which sends control to the
            // system-locale fallback.
            if (locale.displayCountry != "" && locale.displayCountry != null) {
                Logger.logger("Country display code: ${locale.displayCountry}")
            } else {
                Logger.logger("Country display code is null or blank")
                val config = Resources.getSystem().configuration
                locale = ConfigurationCompat.getLocales(config)[0]
            }
            // This reports the chosen country to Crashlytics, wrapped in an Exception, on every
            // lookup that succeeds.
            Crashlytics.logException(Exception("Locale Found ${locale?.country}"))
            locale
        } catch (t: Throwable) {
            Crashlytics.logException(t)
            null
        }

    }


}
