/*
 * Checks that LocaleTask takes its locale from the telephony network country and falls back to the
 * system locale, and that CountryCode builds its country list sorted by name, optionally with a
 * chosen dial code's country placed first. The network country is set through Robolectric's
 * TelephonyManager shadow.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import androidx.core.os.ConfigurationCompat;

import com.rennonor.SchoolDiary.pojo.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The locale from the network country, and the country list that sign-up forms show. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTaskTest {

    @Test
    public void localeComesFromTheNetworkCountryElseFromTheSystem() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("in");
        // The lowercase network ISO "in" comes back as the uppercase locale country "IN".
        assertEquals("IN", new LocaleTask().getCurrentLocale().getCountry());

        // An empty network country makes LocaleTask fall back to the first locale of the system
        // configuration.
        shadowOf(telephony).setNetworkCountryIso("");
        assertEquals(ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0), new LocaleTask().getCurrentLocale());
    }

    @Test
    public void countryCodesAreSortedByNameWithTheDefaultDialCodeFirst() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<CountryCode> all = CountryCode.Companion.getCountryCodes(context, null);
        List<CountryCode> sorted = new ArrayList<>(all);
        // The copy is sorted by name alone; equality with the original shows that a null dial code
        // adds no leading entry.
        sorted.sort(Comparator.comparing(CountryCode::getName));
        assertEquals(sorted, all);

        ArrayList<CountryCode> withIndia = CountryCode.Companion.getCountryCodes(context, 91);
        assertEquals(new CountryCode("India", "IN", 91, "+91"), withIndia.get(0));
        // The rest of the list equals the plain list, which still holds India, so India appears
        // twice: first and again at its alphabetical place.
        assertEquals(all, withIndia.subList(1, withIndia.size()));
    }
}
