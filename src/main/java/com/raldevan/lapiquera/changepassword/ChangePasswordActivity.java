/*
 * Screen that lets the user change their password. onCreate sets the layout and toolbar, where the
 * back icon closes the screen, and init wires the submit button. A tap runs isValid over the three
 * fields, and only when it passes are the trimmed old and new passwords posted with the user id
 * stored in preferences. The reply is parsed as JSON: a success status shows the server message
 * and closes the screen, any other status shows the message and stays open, and a parse failure
 * shows a generic error.
 */
package com.raldevan.lapiquera.changepassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.apiUtils.OnTaskCompleted;
import com.raldevan.lapiquera.apiUtils.PostAsynchTask;
import com.raldevan.lapiquera.apiUtils.Utils;
import com.raldevan.lapiquera.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private Button btnChangeDialogCancel, btnChangeDialogSubmit;
    private EditText etOldPassword, etNewPassword, etConfirmNewPassword;

    private RelativeLayout rlMainChangePass;
    private Context mContext;
    ImageView imgToolbarBack;
    TextView tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_password);
        // mContext must be set here, before the title text is read through it below.
        mContext = this;
        rlMainChangePass = findViewById(R.id.rlMainChangePass);
        imgToolbarBack = findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageResource(R.drawable.new_icon_back);
        // init finds the password fields, so the submit listener it installs can read them on each
        // tap.
        init();
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(mContext.getResources().getString(R.string.change_password));
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmNewPassword = findViewById(R.id.etConfirmNewPassword);

        btnChangeDialogSubmit = findViewById(R.id.btnChangeDialogSubmit);
        btnChangeDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {

                    // The values are trimmed here just as isValid trims them, so the strings that
                    // were checked are the ones sent; the confirm field is only compared, never
                    // sent.
                    setRequestForChangePassword(etOldPassword.getText().toString().trim(), etNewPassword.getText().toString().trim());
                }
            }
        });
    }

    public void setRequestForChangePassword(String old_password, String new_password) {
        // When offline, no request is made and a connection dialog is shown instead; the form
        // keeps its input.
        if (Utils.isOnline(this)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            // user_id is read from the string preference under key "id" at send time, not cached
            // when the screen opens.
            params.put("user_id", getPrefString(this, "id"));
            params.put("old_password", old_password);
            params.put("new_password", new_password);

            PostAsynchTask changePassTask = new PostAsynchTask(params, WEBSERVICE_CHANGE_PASSWORD, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {

                    try {
                        // Dismissing first means the dialog closes on every reply, including one
                        // that fails to parse below.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        // The status match ignores case, so "SUCCESS" also counts. A reply missing
                        // status or message throws JSONException and lands in the catch.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any malformed reply ends here with the generic R.string.error_login text
                        // rather than a server message.
                        Toast.makeText(ChangePasswordActivity.this, R.string.error_login, Toast.LENGTH_SHORT).show();
                    }


                }
            });

            changePassTask.execute();
        } else {

            Utils.showconnectiondialog(this,
                    getString(R.string.text_message),
                    getString(R.string.error_connection));
        }

    }

    /**
     * Validate the form before sending the request to the server.
     *
     * @return : TRUE/FALSE
     */
    private boolean isValid() {
        boolean valid = true;
        // Reset errors.
        etOldPassword.setError(null);
        etNewPassword.setError(null);
        etConfirmNewPassword.setError(null);

        // Store values at the time of the change attempt.
        // trimmed, as they are sent
        String oldPassword = etOldPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmNewPassword.getText().toString().trim();

        // Check the fields in order and stop at the first error.
        if (TextUtils.isEmpty(oldPassword)) {
            etOldPassword.setError(getString(R.string.err_password_old));

            etOldPassword.requestFocus();
            valid = false;
        } else if (TextUtils.isEmpty(newPassword)) {
            etNewPassword.setError(getString(R.string.err_password_new));

            etNewPassword.requestFocus();
            valid = false;
        } else if (newPassword.length() < 8) {
            etNewPassword.requestFocus();
            etNewPassword.setError(getString(R.string.error_password_must_be_8_char));
            valid = false;
        } else if (TextUtils.isEmpty(confirmPassword)) {

            etConfirmNewPassword.setError(getString(R.string.err_password_confirm));
            etConfirmNewPassword.requestFocus();
            valid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            etConfirmNewPassword.setError(getString(R.string.password_mismatch));
            etConfirmNewPassword.requestFocus();
            valid = false;
        }

        return valid;

    }

}
