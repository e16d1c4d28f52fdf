/*
 * Login screen that first asks for storage, location and camera permissions, then opens the local
 * database, fills the account field from stored Guards and shows the saved server address. login
 * runs refreshUrl, which opens the server-address dialog when no usable address is stored. It then
 * refuses to start while a task is running and checks the account field before starting
 * UserLoginTask. That task posts the credentials through RestfulClient, stores the returned Guard
 * locally and in JApplication, and its onPostExecute either opens MainActivity or shows an error
 * chosen from m_login_fail_code. The server address can be typed or scanned as a QR code through
 * CaptureActivity, whose result lands in the dialog's edt_server field through onActivityResult.
 */
package com.fennoto.newlock;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.fennoto.c.R;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.http.bean.User;
import com.fennoto.newlock.model.DaoSession;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.model.GuardDao;
import com.fennoto.newlock.model.Paramter;
import com.fennoto.newlock.ut.DataHelper;
import com.fennoto.newlock.ut.LocationHelper;
import com.mukesh.permissions.EasyPermissions;
import com.mukesh.permissions.OnPermissionListener;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Links the startActivityForResult call in initValueView to the check in onActivityResult.
     */
    private final static int REQUEST_CODE = 1024;//二维码返回码

    AutoCompleteTextView _accountText;

    TextView tv_address;

    EditText _passwordText;
    BootstrapButton _loginButton;
    BootstrapButton _settingButton;

    int resultCode = 0;
    String errorMsg = "";
    /**
     * -1 means no server result code. login resets it, the task sets it to the server's code or
     * back to -1 on an exception, and onLoginFailed reads it.
     */
    int m_login_fail_code = -1;

    /**
     * Non-null while a login request is running; login refuses to start a second one, and
     * onPostExecute or onCancelled clears it.
     */
    UserLoginTask loginTask;
    ProgressDialog progressDialog;

    /**
     * Rebound each time the settings dialog is shown; both the scan result and the dialog's save
     * button read it.
     */
    private EditText edt_server;

    private EasyPermissions permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ZXingLibrary.initDisplayOpinion(this);

        _accountText = (AutoCompleteTextView) findViewById(R.id.input_account);
        tv_address = (TextView) findViewById(R.id.tv_address);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (BootstrapButton) findViewById(R.id.btn_login);
        _settingButton = (BootstrapButton) findViewById(R.id.link_signup);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(_accountText.getText().toString() == null ? "" : _accountText.getText().toString(),
                        _passwordText.getText().toString()!=null?_passwordText.getText().toString():"");
            }
        });

        _settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting();
            }
        });

        _passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only a key event carrying ENTER starts a login; editor actions delivered with a
                // null event are ignored. Returning false leaves default handling in place.
                if(keyEvent != null&&keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    login(_accountText.getText().toString() == null ? "" : _accountText.getText().toString(),
                            _passwordText.getText().toString()!=null?_passwordText.getText().toString():"");
                }
                return false;
            }
        });

        BootstrapText settingText = new BootstrapText.Builder(this)
            .addText(getString(R.string.action_settings))
                .addText(" ")
            .addFontAwesomeIcon("fa_cog")
            .build();

        _settingButton.setBootstrapText(settingText);

        // The listener's onAllPermissionsGranted repeats the startup work that requestPermission
        // does directly when everything is already granted.
        permissions = new EasyPermissions.Builder().with(this).listener(new OnPermissionListener() {
            @Override
            public void onPermissionsGranted(List<String> grantedPermissions) {
                Log.d("mydebug", "onPermissionsGranted="+grantedPermissions.size());
                for(String s:grantedPermissions){
                    Log.d("mydebug", "onPermissionsGranted="+s);
                }

            }

            @Override
            public void onAllPermissionsGranted(List<String> grantedPermissions){
                int fsc = 0;
                int lc = 0;
                for(String s:grantedPermissions){
                    if("android.permission.WRITE_EXTERNAL_STORAGE".compareToIgnoreCase(s)==0
                            || "android.permission.READ_EXTERNAL_STORAGE".compareToIgnoreCase(s)==0){
                        fsc ++;
                    }
                    if("android.permission.ACCESS_FINE_LOCATION".compareToIgnoreCase(s)==0||
                            "android.permission.ACCESS_COARSE_LOCATION".compareToIgnoreCase(s)==0){
                        lc ++;
                    }

                }
                // Both storage permissions have to be in the granted list, a count of 2, before
                // the database is opened and initAccount reads from it.
                if(fsc>=2) {
                    DataHelper.getInstance().initDB(JApplication.getInstance().getApplicationContext());
                    initAccount();
                }
                if(lc>=0){
                    LocationHelper.getInstance().init(JApplication.getInstance().getApplicationContext());
                }
            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermissions) {
            }
        }).build();

        requestPermission();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫描二维码/条码回传
        super.onActivityResult(requestCode, resultCode, data);

        // Only QR scan results are handled; missing extras show scan_fail, and a failed decode
        // shows encodbarcodefail.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if(bundle==null){
                    Toast.makeText(this, getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                String url = "";
                if (bundle.getInt("result_type") == CodeUtils.RESULT_SUCCESS) {
                    String content = bundle.getString("result_string");
                    Paramter paramter = DataHelper.getInstance().getDaoSession().getParamterDao().queryBuilder().limit(1).unique();
                    if(content.endsWith("/#/app")){
                        String[] s = content.split("/#/");
                        if(s.length>1) {
                            url = s[0];
                        }else{
                            url = content;
                        }
                    }else{
                        url = content;
                    }
                    edt_server.setText(url);

                } else if (bundle.getInt("result_type") == CodeUtils.RESULT_FAILED) {
                    Toast.makeText(this, getString(R.string.encodbarcodefail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    void saveParamUrl(Paramter paramter, String url){
        if(paramter==null){
            paramter = new Paramter();
            paramter.setCreateAt(new Date());
        }
        if(!(url.toLowerCase().startsWith("http://")||url.toLowerCase().startsWith("https://"))){
            url = "http://" + url;
        }
        if(!url.endsWith("/")){
            url = url + "/";
        }
        paramter.setServeraddress(url);
        paramter.setUpdateAt(new Date());
        DataHelper.getInstance().getDaoSession().getParamterDao().save(paramter);
        tv_address.setText(url);
    }

    /**
     * Each show creates a new dialog and overwrites the field, so hiding dismisses only the most
     * recently shown one.
     */
    void showProgress(boolean isVisible){
        if(isVisible){
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Login...");
            progressDialog.show();
        }else{
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Guards are listed newest Logintime first, so the last user to log in is prefilled and focus
     * moves to the password field. A threshold of 1 makes suggestions appear after one typed
     * character.
     */
    private void initAccount(){
        //获取登录的用户列表,降序排序
        List<String> names = new ArrayList<>();
        List<Guard> guards = DataHelper.getInstance().getDaoSession().getGuardDao().queryBuilder().orderDesc(GuardDao.Properties.Logintime).list();
        for(Guard f:guards){
            names.add(f.getAppusername());
        }
        if(names.size()>0){
            _accountText.setText(names.get(0));
            _passwordText.setFocusable(true);
            _passwordText.setFocusableInTouchMode(true);
            _passwordText.requestFocus();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        _accountText.setThreshold(1);
        _accountText.setAdapter(adapter);

        DaoSession daoSession = DataHelper.getInstance().getDaoSession();
        // This reads the Paramter row whose key is 1, while the other lookups take the first row
        // returned by a query.
        Paramter p = daoSession.getParamterDao().load(Long.valueOf(1));
        if(p!=null){
            tv_address.setText(p.getServeraddress()==null?"":p.getServeraddress());
        }
    }

    /**
     * The fail code and message are reset first so that an earlier failure is not reported again.
     * refreshUrl runs before the running-task check, so the stored address is pushed to
     * RestfulClient even when this call does nothing more.
     */
    public void login(String username, String password) {
        m_login_fail_code = -1;
        errorMsg = "";

        if (!refreshUrl()){
            return;
        }

        if (loginTask != null) {
            return;
        }
        if (!validate()) {
            return;
        }

        // The button stays disabled until onLoginSuccess, onLoginFailed or onCancelled enables it
        // again.
        _loginButton.setEnabled(false);
        showProgress(true);
        loginTask = new UserLoginTask(username, password);
        loginTask.execute((Void) null);

    }

    public void onLoginSuccess() {
        _loginButton.setEnabled(true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The Retrofit call runs synchronously with execute, which is allowed because doInBackground
     * runs off the main thread.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mAccount;
        private final String mPassword;

        UserLoginTask(String account, String password) {
            mAccount = account;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                User user = new User(mAccount, mPassword);
                Call<Record<Guard>> call = RestfulClient.getClient().login(user);
                Response<Record<Guard>> response = call.execute();
                //判断登录成功的条件
                Record<Guard> loginRecord = response.body();
                // When the body is null, m_login_fail_code keeps the -1 that login() set.
                if (loginRecord != null) {
                    // Result code 0 means success. The returned Guard is handed to JApplication,
                    // its deptid is copied from the nested dept, and it is stamped with the
                    // current login time so initAccount lists it first next time. insertOrReplace
                    // updates an existing row with the same key instead of failing.
                    if(loginRecord.getResultCode()==0){
                        updateLoginUser(loginRecord.getData());
                        Guard g = loginRecord.getData();
                        g.setDeptid(g.getDept().getDeptid());
                        g.setLogintime(new Date());
                        DataHelper.getInstance().getDaoSession().getGuardDao().insertOrReplace(g);
                        return true;
                    }else{
                        // A non-zero code is kept so that onLoginFailed can choose a specific
                        // message for it.
                        m_login_fail_code = loginRecord.getResultCode();
                    }
                }

            } catch (Exception ex) {
                // Any exception from the call, the body handling or the save ends here; its text
                // is appended to the failure message.
                Log.d("mydebug", "login error:" + ex.toString());
                m_login_fail_code = -1;
                errorMsg = ex.toString();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that a new login can start once this one has finished.
            loginTask = null;
            showProgress(false);
            if (success) {
                onLoginSuccess();
            } else {
                onLoginFailed();
            }
        }

        @Override
        protected void onCancelled() {
            loginTask = null;
            showProgress(false);
            _loginButton.setEnabled(true);
        }
    }

    public void onLoginFailed() {
        String error = "";
        // Codes 20001, 20002 and 20003 map to specific messages. Anything else shows the generic
        // text with the code and errorMsg; for example, a null body with no exception shows "(-1)"
        // and nothing after it.
        switch (m_login_fail_code){
            case 20001:
                error = getString(R.string.user_name_error);
                break;
            case 20002:
                error = getString(R.string.user_pasword_error);
                break;
            case 20003:
                error = getString(R.string.user_not_exists);
                break;
            default:
                error = getString(R.string.loginfail) + "(" + m_login_fail_code +")" +errorMsg;
                break;
        }
        Toast.makeText(getBaseContext(),error, Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    /**
     * Only the account is checked, and it must be non-empty; the password may be empty. The error
     * is shown on the field and cleared once the account is valid.
     */
    public boolean validate() {
        boolean valid = true;

        String account = _accountText.getText().toString();
        if (account.isEmpty()) {
            _accountText.setError(getString(R.string.inputusername));
            valid = false;
        } else {
            _accountText.setError(null);
        }


        return valid;
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * A missing address, or one shorter than 7 characters, opens the settings dialog and stops the
     * login. Otherwise the address is written synchronously with commit to the API_URL preferences
     * and set as RestfulClient's base URL.
     */
    private boolean refreshUrl(){
        Paramter paramter = DataHelper.getInstance().getDaoSession().getParamterDao().queryBuilder().limit(1).unique();
        if(paramter==null || paramter.getServeraddress()==null||paramter.getServeraddress().length()<7 ){
            setting();
            return false;
        } else{
            SharedPreferences sp = getSharedPreferences("API_URL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor                           = sp.edit();
            editor.putString("API_URL", paramter.getServeraddress());
            editor.commit();
            RestfulClient.setApiUrl(paramter.getServeraddress());
            return true;
        }

    }

    private void updateLoginUser(Guard g){
        JApplication.getInstance().setGuard(g);
    }

    /**
     * When all five permissions are already held, setup runs immediately; otherwise all five are
     * requested and the listener's onAllPermissionsGranted performs the setup.
     */
    private void requestPermission(){
        Context appContext = JApplication.getInstance().getApplicationContext();
        if(permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA)){
            DataHelper.getInstance().initDB(appContext);
            initAccount();
            LocationHelper.getInstance().init(appContext);

        }else{
            permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are forwarded so that EasyPermissions can call the listener built in
        // onCreate.
        this.permissions.onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Save stores the typed address through
     * saveParamUrl, and cancel only closes the dialog. initValueView runs after show so that the
     * custom view exists when its fields are bound.
     */
    private void setting(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .cancelable(false)
                .title(getString(R.string.set_server_address))
                .customView(R.layout.dialog_setting, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancle)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String url = edt_server.getText()==null?"":edt_server.getText().toString();
                        Paramter paramter = DataHelper.getInstance().getDaoSession().getParamterDao().queryBuilder().limit(1).unique();
                        saveParamUrl(paramter, url);
                    }
                });

        MaterialDialog md = builder.show();
        initValueView(md);
    }

    private void initValueView(MaterialDialog md){
        View dialogView = md.getCustomView();
        edt_server = (EditText)dialogView.findViewById(R.id.edt_server);
        // The field is prefilled with the first stored address, or left empty when there is none.
        Paramter paramter = DataHelper.getInstance().getDaoSession().getParamterDao().queryBuilder().limit(1).unique();
        edt_server.setText("");
        if(paramter!=null && paramter.getServeraddress()!=null){
            edt_server.setText(paramter.getServeraddress());
        }

        ImageView btn_barcode = (ImageView)dialogView.findViewById(R.id.btn_barcode);
        btn_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission the tap only requests it, so the user has to tap again
                // after granting it to open the scanner.
                if (!permissions.hasPermission(Manifest.permission.CAMERA)) {
                    permissions.request(Manifest.permission.CAMERA);
                    return;
                }else {
                    Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

}
