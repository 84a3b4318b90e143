/*
 * Shows one resi at a time as HTML text and lets the user step to the one before or after it with
 * btnPrev and btnNext. The first load calls getResi with "0" and an empty second argument and is
 * answered by this fragment's onResponse. Each button press asks again from the current resiID,
 * passing "-1" for previous and "1" for next, through its own callback under a progress dialog
 * that cannot be cancelled. resiID changes only when a reply carries a non-empty "Resi". Errors go
 * to RetryModule, whose onRetry repeats the first load.
 */
package com.velmetec.LM.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ResiFragment extends BaseNavFragment implements RetryModule.Listener, StoreWS.Callback {
    private ProgressDialog progressDialog;
    private RetryModule retryModule;

    private TextView txtResi, txtTitleResi;
    private Button btnPrev, btnNext;

    /**
     * resi is overwritten by every reply, even an empty one, and is what txtResi renders. resiID
     * keeps the id of the last non-empty reply and is the starting point sent by both buttons.
     */
    String resi = "", resiID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v  = getActivity().getLayoutInflater().inflate(R.layout.fragment_resi, container, false);

        btnPrev = (Button) v.findViewById(R.id.btnPrev);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        txtResi = (TextView) v.findViewById(R.id.txtResi);

        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry),this);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new StoreWS bound to the activity is created before the first getResi call; both
        // buttons and onRetry reuse it.
        storeWS = new StoreWS(getActivity());
        storeWS.getResi("0","", this);
        // Both buttons start enabled. An empty first reply turns both off, and an empty step reply
        // turns off only the button that was pressed.
        btnNext.setEnabled(true);
        btnPrev.setEnabled(true);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so it stays up until this request's callback
                // dismisses it or onDestroy does.
                progressDialog = ProgressDialog.show(getActivity(),null,"Memproses resi sebelumnya",true,false);
                storeWS.getResi(resiID,"-1",new StoreWS.Callback() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The dialog is dismissed before the isAdded check, so it closes even when
                        // the fragment has been detached.
                        progressDialog.dismiss();
                        if(ResiFragment.this.isAdded()) {
                            retryModule.onError();
                            ToastUtil.showGenericError(getActivity());
                        }
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.dismiss();
                        if(ResiFragment.this.isAdded()) {
                            try {
                                resi = jsonObject.getString("Resi");
                                // An empty "Resi" disables only btnPrev and returns. The shown
                                // text, resiID and btnNext stay as they were, so the same entry
                                // remains on screen.
                                if(resi.length() <= 0){
                                    btnPrev.setEnabled(false);
                                    return;
                                }
                                resiID = jsonObject.getString("ResiID");
                                // A non-empty reply re-enables both buttons, so a button turned
                                // off by an earlier empty reply works again.
                                btnPrev.setEnabled(true);
                                btnNext.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                retryModule.onError();
                                ToastUtil.showError(getActivity(), R.string.error_server);
                                return;
                            }

                            retryModule.onSuccess();
                            // Html.fromHtml turns the markup into styled text before it is shown.
                            txtResi.setText(Html.fromHtml(resi));
                        }
                    }
                });
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = ProgressDialog.show(getActivity(),null,"Memproses resi sesudahnya",true,false);
                // Same request as the previous button but with "1"; here an empty reply disables
                // only btnNext.
                storeWS.getResi(resiID,"1",new StoreWS.Callback() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        if(ResiFragment.this.isAdded()) {
                            retryModule.onError();
                            ToastUtil.showGenericError(getActivity());
                        }
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.dismiss();
                        if(ResiFragment.this.isAdded()) {
                            try {
                                resi = jsonObject.getString("Resi");
                                if(resi.length() <= 0){
                                    btnNext.setEnabled(false);
                                    return;
                                }
                                resiID = jsonObject.getString("ResiID");
                                btnPrev.setEnabled(true);
                                btnNext.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                retryModule.onError();
                                ToastUtil.showError(getActivity(), R.string.error_server);
                                return;
                            }

                            retryModule.onSuccess();
                            txtResi.setText(Html.fromHtml(resi));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRetry() {
        // Retry always repeats the initial "0" query, even after a failed button step, because the
        // step callbacks also report their errors to RetryModule.
        storeWS.getResi("0","", this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(ResiFragment.this.isAdded()) {
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if(ResiFragment.this.isAdded()) {
            try {
                resi = jsonObject.getString("Resi");
                // On the first load, an empty "Resi" disables both buttons yet still reports
                // success, so RetryModule leaves its error state while txtResi is not set.
                if(resi.length() <= 0){
                    btnNext.setEnabled(false);
                    btnPrev.setEnabled(false);
                    retryModule.onSuccess();
                    return;
                }
                // resiID is read only after a non-empty "Resi", so a reply missing "ResiID" then
                // fails into the catch below.
                resiID = jsonObject.getString("ResiID");
            } catch (Exception e) {
                e.printStackTrace();
                retryModule.onError();
                ToastUtil.showError(getActivity(), R.string.error_server);
                return;
            }

            retryModule.onSuccess();
            txtResi.setText(Html.fromHtml(resi));
        }
    }

    @Override
    public void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
