package com.garnonex.unitysdk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app purchase with store type 2, Cafe Bazaar (NFreeIAPForCafeBazaar). */
@RunWith(RobolectricTestRunner.class)
public class IapCafeBazaarTest extends StoreJourney {
    @Override
    int StoreType() {
        return 2;
    }
}
