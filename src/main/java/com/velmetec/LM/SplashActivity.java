/*
 * Checks the user's registration with the server as soon as the app starts and sends the user on
 * according to the status returned. A network or parse failure puts retryModule into its error
 * state and shows a toast, and onRetry repeats the same check. For a verified user, the store
 * categories in the reply are saved locally before the main screen opens. Unregistered users go to
 * registration, while users who are waiting or blocked get a message on this screen.
 */
package com.velmetec.LM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.VerifyUserResponse;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements RetryModule.Listener, StoreWS.Callback {

    private TextView txtMessage;
    private RetryModule retryModule;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        retryModule = new RetryModule(findViewById(R.id.layoutRetry), this);

        storeWS = new StoreWS(this);
        // The check starts at once, with no user action needed.
        storeWS.verifyUser(this);
    }

    @Override
    public void onRetry() {
        storeWS.verifyUser(this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        retryModule.onError();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        VerifyUserResponse response;
        try {
            response = new VerifyUserResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            retryModule.onError();
            ToastUtil.showError(this, R.string.error_server);
            return;
        }

        retryModule.onSuccess();
        switch (response.getVerifiedStatus()) {
            case VerifyUserResponse.STATUS_NOT_EXIST:
                startActivity(new Intent(this, RegisterActivity.class));
                // The form's OK then closes the app instead of returning to an empty splash.
                finish();
                break;
            case VerifyUserResponse.STATUS_NOT_VERIFIED:
                txtMessage.setText(String.format(getString(R.string.msg_waiting), getString(R.string.admin_contact)));
                break;
            case VerifyUserResponse.STATUS_VERIFIED:
                StoreDAO storeDAO = new StoreDAO(this);
                // Old categories are cleared before the new ones are inserted, so the local table
                // holds exactly this reply's categories.
                storeDAO.clearAll();
                storeDAO.insert(response.getStoreCategories());
                // Closed straight away, since this activity uses the DAO nowhere else.
                storeDAO.close();

                // Unlike the registration branch, this branch does not finish the splash, so it
                // stays below the main screen.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case VerifyUserResponse.STATUS_BLOCKED:
                txtMessage.setText(getString(R.string.msg_blocked));
                // Any other status leaves the splash screen unchanged.
                break;
        }
    }
}
