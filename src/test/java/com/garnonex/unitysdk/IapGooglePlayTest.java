package com.garnonex.unitysdk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app purchase with store type 1, Google Play (NFreeIAPForGoogle). */
@RunWith(RobolectricTestRunner.class)
public class IapGooglePlayTest extends StoreJourney {
    @Override
    int StoreType() {
        return 1;
    }
}
