/*
 * Collects name, address, phone and the Pin BB field, checks that none is empty, and sends them to
 * StoreWS.insertUser. The button is disabled and a non-cancelable progress dialog is shown while
 * the request runs, and both callbacks re-enable the button and dismiss the dialog. The reply is
 * wrapped in IUResponse. Success opens a dialog whose OK closes the activity, failure shows a
 * toast, and a reply that cannot be parsed shows the server error toast.
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.IUResponse;
import com.velmetec.LM.model.User;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements StoreWS.Callback {

    private EditText edtName, edtPhone, edtAddress, edtPinBB;
    private Button btnRegister;
    private StoreWS storeWS;
    private ProgressDialog progressDialog;
    private StoreDAO storeDAO;
    private TextView txtWelcomeMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        txtWelcomeMessage = (TextView) findViewById(R.id.txtWelcomeMessage);
        edtName = (EditText) findViewById(R.id.edtName);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPinBB = (EditText) findViewById(R.id.edtPinBB);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        storeWS = new StoreWS(this);
        storeDAO = new StoreDAO(this);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are taken as typed, without trimming; isValid only rejects zero-length
                // strings.
                String name = edtName.getText().toString();
                String phone = edtPhone.getText().toString();
                String address = edtAddress.getText().toString();
                String pinBB = edtPinBB.getText().toString();

                // The constructor takes name, address, phone, pinBB, which is not the order the
                // fields were read in.
                User userData = new User(name, address, phone, pinBB);

                if (isValid(userData)) {
                    // Disabling the button before the request stops a second tap from sending a
                    // duplicate insert while the first is pending.
                    btnRegister.setEnabled(false);
                    progressDialog = ProgressDialog.show(RegisterActivity.this, null, "Mendaftarkan akun anda", true, false);
                    storeWS.insertUser(userData, RegisterActivity.this);
                }
            }
        });

        String welcomeTxt = String.format("Selamat datang di <b>%s</b>", getString(R.string.app_name));
        txtWelcomeMessage.setText(Html.fromHtml(welcomeTxt));
    }

    /**
     * Checks fields in a fixed order and reports only the first empty one. With name filled but
     * address and phone empty, only the address message is shown.
     */
    private boolean isValid(User userData) {
        boolean valid = true;
        String message = null;

        if (userData.getName().isEmpty()) {
            valid = false;
            message = "Nama harus diisi";
        } else if (userData.getAddress().isEmpty()) {
            valid = false;
            message = "Alamat harus diisi";
        } else if (userData.getPhone().isEmpty()) {
            valid = false;
            message = "Nomor Telepon harus diisi";
        } else if (userData.getPinBB().isEmpty()) {
            valid = false;
            message = "Pin BB harus diisi";
        }

        // message is non-null whenever valid is false, since every failing branch sets both.
        if (!valid) {
            ToastUtil.showText(this, message);
        }

        return valid;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Re-enabling the button lets the user retry after a network failure.
        btnRegister.setEnabled(true);
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        btnRegister.setEnabled(true);
        progressDialog.dismiss();
        IUResponse iuResponse;


        try {
            // If the reply cannot be read as an IUResponse, the method returns early, so neither
            // the success dialog nor the failure toast appears.
            iuResponse = new IUResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
            return;
        }

        if (iuResponse.isSuccess()) {
            showSuccessDialog();

        } else {
            ToastUtil.showText(this, "Gagal Mendaftar");
        }
    }

    /**
     * msg_waiting is a format string whose placeholder receives admin_contact.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so OK is the only way out, and OK finishes this activity.
        dialog.setMessage(String.format(getString(R.string.msg_waiting), getString(R.string.admin_contact)))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
