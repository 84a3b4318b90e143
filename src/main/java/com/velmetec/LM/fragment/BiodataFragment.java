/*
 * Shows the user's profile in four text fields and sends edits back to the server. Once the
 * activity exists it fetches the current profile with selectBiodata, using this fragment as
 * callback, and fills the fields on success; on failure the retry panel lets the user ask again
 * through onRetry. The update button builds a User from the fields, checks that none is empty, and
 * posts it with updateBiodata through a separate anonymous callback, behind a progress dialog that
 * stays until the reply comes. Fetch replies that arrive after the fragment has been removed are
 * dropped by isAdded checks.
 */
package com.velmetec.LM.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velmetec.LM.R;
import com.velmetec.LM.model.IUResponse;
import com.velmetec.LM.model.User;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BiodataFragment extends BaseNavFragment implements RetryModule.Listener, StoreWS.Callback {
    private EditText edtName, edtPhone, edtPinBB, edtAddress;

    private Button btnUpdate;
    private ProgressDialog progressDialog;
    /**
     * Built on the layoutRetry view with this fragment as its listener; onRetry is what it can
     * call back.
     */
    private RetryModule retryModule;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_biodata, container, false);
        edtName = (EditText) v.findViewById(R.id.edtName);
        edtPhone = (EditText) v.findViewById(R.id.edtPhone);
        edtPinBB = (EditText) v.findViewById(R.id.edtPinBB);
        edtAddress = (EditText) v.findViewById(R.id.edtAddress);

        btnUpdate = (Button) v.findViewById(R.id.btnUpdate);

        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edtName.getText().toString();
                String phone = edtPhone.getText().toString();
                String address = edtAddress.getText().toString();
                String pinBB = edtPinBB.getText().toString();

                // Constructor order is name, address, phone, pinBB, which differs from the order
                // the fields are read in above.
                User user = new User(name, address, phone, pinBB);
                if (isValid(user)) {
                    // Indeterminate and not cancelable, so the screen stays blocked until the
                    // update callback dismisses it.
                    progressDialog = ProgressDialog.show(getActivity(), null, "Memperbaharui biodata" , true, false);
                    // Uses its own anonymous callback so the update reply does not reach this
                    // fragment's onResponse, which would try to parse it as a User.
                    storeWS.updateBiodata(user, new StoreWS.Callback() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showGenericError(getActivity());
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing so the dialog closes even when the reply
                            // cannot be read.
                            progressDialog.dismiss();
                            IUResponse iuResponse;
                            try {
                                iuResponse = new IUResponse(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showError(getActivity(), R.string.error_server);
                                return;
                            }
                            if (iuResponse.isSuccess()) {
                                ToastUtil.showText(getActivity(), "Biodata telah diperbaharui");
                            } else {
                                ToastUtil.showError(getActivity(), R.string.error_server);
                            }
                        }
                    });
                }
            }
        });

        // Replaces the StoreWS taken from the activity in onAttach with a new instance; onRetry
        // and the update button use this one.
        storeWS = new StoreWS(getActivity());
        storeWS.selectBiodata(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Skips the work once the fragment has left its activity, when getActivity would give
        // null.
        if(isAdded()) {
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
        }
    }

    @Override
    public void onRetry() {
        // Sends the same profile request again; the reply comes back to onResponse or
        // onErrorResponse as before.
        storeWS.selectBiodata(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        if(isAdded()) {
            User user;
            try {
                // If User cannot parse the reply, the fields keep their old text and the retry
                // module is switched to its error state.
                user = new User(response);
            } catch (JSONException e) {
                e.printStackTrace();
                retryModule.onError();
                ToastUtil.showError(getActivity(), R.string.error_server);
                return;
            }

            applyData(user);
        }
    }

    private void applyData(User user) {
        // Reports success to the retry module, then copies each User value into its field.
        retryModule.onSuccess();
        edtName.setText(user.getName());
        edtAddress.setText(user.getAddress());
        edtPhone.setText(user.getPhone());
        edtPinBB.setText(user.getPinBB());
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so only one message
     * shows; with the name filled and both address and phone empty, only the address message
     * appears. A field holding only spaces passes, since isEmpty counts them.
     */
    private boolean isValid(User user) {
        boolean isValid = true;
        String message = null;
        if (user.getName().isEmpty()) {
            isValid = false;
            message = "Nama harus diisi";
        } else if (user.getAddress().isEmpty()) {
            isValid = false;
            message = "Alamat harus diisi";
        } else if (user.getPhone().isEmpty()) {
            isValid = false;
            message = "Nomor Telepon harus diisi";
        } else if (user.getPinBB().isEmpty()) {
            isValid = false;
            message = "Pin BB harus diisi";
        }

        if (!isValid) {
            ToastUtil.showText(getActivity(), message);
        }

        return isValid;
    }

    @Override
    public void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
