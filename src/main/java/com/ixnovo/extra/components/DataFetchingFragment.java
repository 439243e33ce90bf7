/*
 * Cancels the hosting activity's running and pending DataCacheService requests whenever the
 * fragment pauses, before the normal pause handling.
 */
package com.ixnovo.extra.components;

import android.support.v4.app.Fragment;
import android.util.Log;

import br.com.zenravio.models.services.DataCacheService;

public class DataFetchingFragment extends Fragment {

    @Override
    public void onPause() {

        Log.v(getTag(),
                "Is being destroyed, canceling current running and pending requests");
        DataCacheService.getInstance().cancelRequests(getActivity());

        super.onPause();
    }
}
