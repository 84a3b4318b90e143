/*
 * Loads the store's contact details from the web service once the activity exists and shows them
 * in eight text views. A failed request or a reply missing any expected key switches the retry
 * module to its error state, and onRetry sends the same request again. Several values use '#' as a
 * line separator, which is turned into an HTML line break before display.
 */
package com.velmetec.LM.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseNavFragment implements RetryModule.Listener, StoreWS.Callback {
    private TextView txtBBM, txtPhone, txtEmail, txtNote, txtAddress, txtWebsite;
    private TextView txtRekening, txtToko;
    private RetryModule retryModule;
    /**
     * Its own StoreWS field, which hides the one inherited from BaseNavFragment; it is created in
     * onActivityCreated and used again by onRetry.
     */
    private StoreWS storeWS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's inflater rather than the one passed in; the view is not attached to
        // container here.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact, container,false);
        txtBBM = (TextView) v.findViewById(R.id.txtBBM);
        txtPhone = (TextView) v.findViewById(R.id.txtHP);
        txtEmail = (TextView) v.findViewById(R.id.txtEmail);
        txtRekening = (TextView) v.findViewById(R.id.txtRekening);
        txtToko = (TextView) v.findViewById(R.id.txtToko);
        txtAddress = (TextView) v.findViewById(R.id.txtAddress);
        txtWebsite = (TextView) v.findViewById(R.id.txtWebsite);
        txtNote = (TextView) v.findViewById(R.id.txtNote);
        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        storeWS = new StoreWS(getActivity());
        storeWS.getStoreContact(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (isAdded()){
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Ignored once the fragment is detached, since getActivity would then give null.
        if(isAdded()) {
            try {
                // Success is reported before parsing; if a key below is missing, onError runs
                // afterwards, and the views set before that key keep their new text.
                retryModule.onSuccess();
                txtToko.setText(response.getString("StoreName"));
                // Each '#' becomes a <br>, so "Street 1#City" shows on two lines.
                txtAddress.setText(Html.fromHtml(response.getString("StoreAddress").replace("#", "<br>")));
                txtEmail.setText(response.getString("StoreEmail"));
                txtPhone.setText(response.getString("StorePhone"));
                txtBBM.setText(Html.fromHtml(response.getString("StorePINBB").replace("#", "<br>")));
                // Commas also become spaces, so "A,1#B,2" shows as "A 1" and "B 2" on two lines.
                txtRekening.setText(Html.fromHtml(response.getString("StoreBank").replace("#", "<br>").replace(",", " ")));
                txtWebsite.setText(Html.fromHtml(response.getString("StoreWebsite").replace("#", "<br>")));
                // Replaces the two characters backslash and n, not a real newline character, with
                // a line break.
                txtNote.setText(Html.fromHtml(response.getString("StoreOtherInfo").replace("\\n", "<br>")));
            } catch (JSONException e) {
                e.printStackTrace();
                retryModule.onError();
                ToastUtil.showError(getActivity(), R.string.error_server);
            }
        }
    }

    @Override
    public void onRetry() {
        storeWS.getStoreContact(this);
    }
}
