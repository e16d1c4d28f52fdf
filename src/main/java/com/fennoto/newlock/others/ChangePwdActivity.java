/*
 * Lets the user change their password. The click handler reads three text fields and checks them
 * locally, then sends the new and old password with the token from the application's guard through
 * the REST client and reacts to the returned result code. Validation stops at the first failing
 * check with a toast, and only a passing form creates the progress dialog that the asynchronous
 * callbacks later dismiss. On result code 0 the activity returns RESULT_OK to its caller and
 * closes; every other outcome keeps the screen open so the user can try again.
 */
package com.fennoto.newlock.others;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Pwd;
import com.fennoto.newlock.http.bean.Record;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePwdActivity extends BaseActivity {

    EditText edt_old_pwd;// 原密码
    EditText edt_new_pwd;// 新密码
    /**
     * Confirmation field; its text must equal the new password before anything is sent.
     */
    EditText edt_re_pwd;
    BootstrapButton button;
    /**
     * Created anew on each submission that passes validation; both callbacks dismiss the latest
     * one.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setHomeAndTitle();
        edt_old_pwd = findViewById(R.id.input_oldpwd);
        edt_new_pwd = findViewById(R.id.input_newpwd);
        edt_re_pwd = findViewById(R.id.input_repwd);
        button = findViewById(R.id.btn_change);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Editable is treated as empty text, so the length checks below never see
                // null.
                String oldpwd = edt_old_pwd.getText() == null ? "" : edt_old_pwd.getText().toString();
                String newpwd = edt_new_pwd.getText() == null ? "" : edt_new_pwd.getText().toString();
                String repwd = edt_re_pwd.getText() == null ? "" : edt_re_pwd.getText().toString();
                if (oldpwd.length()<=0){
                    Toast.makeText(ChangePwdActivity.this,getString(R.string.input_old_pwd),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newpwd.length()<=0){
                    Toast.makeText(ChangePwdActivity.this,getString(R.string.input_new_pwd),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (repwd.length()<=0){
                    Toast.makeText(ChangePwdActivity.this,getString(R.string.input_re_pwd),Toast.LENGTH_SHORT).show();
                    return;
                }
                // compareTo returns 0 only for identical strings, so this is an exact,
                // case-sensitive match; e.g. "abc" against "abC" is rejected.
                if (repwd.compareTo(newpwd)!=0){
                    Toast.makeText(ChangePwdActivity.this,getString(R.string.new_old_not_same),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown only after every check passes, so a rejected form never leaves a dialog
                // open.
                progressDialog = new ProgressDialog(ChangePwdActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.updateing_password));
                progressDialog.show();
                // Pwd takes the new password first and the old one second; enqueue sends the
                // request in the background and Retrofit on Android delivers the callbacks on the
                // main thread, which is why they can show toasts and finish the activity directly.
                RestfulClient.getClient().changePassword(JApplication.getInstance().getGuard().getToken(),new Pwd(newpwd,oldpwd)).enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>>call, Response<Record<String>> response) {
                        // An HTTP error status leaves the body null, which falls to the generic
                        // failure toast below.
                        if (response !=null) {
                            Record<String> record = response.body();
                            if (record !=null) {
                                // Only the listed codes show a message; any other code shows
                                // nothing, though the dialog is still dismissed after the switch.
                                switch (record.getResultCode()) {
                                    case 0:
                                        Toast.makeText(ChangePwdActivity.this,getString(R.string.change_password_sucess),Toast.LENGTH_SHORT).show();
                                        // RESULT_OK tells the caller the password changed, which
                                        // the settings screen uses to log out.
                                        ChangePwdActivity.this.setResult(RESULT_OK);
                                        ChangePwdActivity.this.finish();
                                        break;
                                    case 20001:
                                        Toast.makeText(ChangePwdActivity.this,getString(R.string.user_name_error),Toast.LENGTH_SHORT).show();
                                        break;
                                    case 20002:
                                        Toast.makeText(ChangePwdActivity.this,getString(R.string.user_pasword_error),Toast.LENGTH_SHORT).show();
                                        break;
                                    case 20003:
                                        Toast.makeText(ChangePwdActivity.this,getString(R.string.user_not_exists),Toast.LENGTH_SHORT).show();
                                        break;
                                    case 20004:
                                        Toast.makeText(ChangePwdActivity.this,getString(R.string.old_password_wrong),Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }else{
                                Toast.makeText(ChangePwdActivity.this,getString(R.string.password_update_fail_try),Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(ChangePwdActivity.this,getString(R.string.password_update_fail_try),Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every branch of onResponse, whether the change succeeded or
                        // not.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        // Network and conversion failures land here; the dialog is closed before
                        // the retry message is shown.
                        progressDialog.dismiss();
                        Toast.makeText(ChangePwdActivity.this,getString(R.string.password_update_fail_try),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
