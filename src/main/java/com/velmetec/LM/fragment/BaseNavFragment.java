/*
 * Base fragment that, on attach, takes the host's shared StoreWS and StoreDAO for subclasses to
 * use. The host must be a MainActivity, or the casts in onAttach throw ClassCastException.
 */
package com.velmetec.LM.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.velmetec.LM.MainActivity;
import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.webservice.StoreWS;

public class BaseNavFragment extends Fragment {
    protected StoreWS storeWS;
    protected StoreDAO storeDAO;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        storeWS = ((MainActivity)getActivity()).getStoreWS();
        storeDAO = ((MainActivity)getActivity()).getStoreDAO();
    }
}
