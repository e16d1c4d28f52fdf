/*
 * Drives LoginActivity against the mock server and the local database. The tests cover which
 * stored account and address fill the form, the dialog that asks for a server address when none is
 * stored, a login that stores the guard and opens home, and the toast texts for refused logins.
 * The last test calls RestfulClient directly and shows that an address given to setApiUrl wins
 * over one saved in the "API_URL" preferences.
 */
package com.fennoto.newlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoto.c.R;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.model.GuardDao;
import com.fennoto.newlock.model.ParamterDao;
import com.fennoto.newlock.ut.DataHelper;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LoginTest extends AppCase {

    @Test
    public void startFillsTheLatestAccountAndAddress() {
        GuardDao dao = DataHelper.getInstance().getDaoSession().getGuardDao();
        // Each guard from logIn gets a login time and is written back with insertOrReplace. The
        // account with the later time (2000 ms against 1000 ms) is the one the form fills,
        // whatever the insert order.
        Guard older = logIn("{\"id\":2,\"appusername\":\"worker\"}");
        older.setLogintime(new Date(1000));
        dao.insertOrReplace(older);
        Guard newer = logIn("{\"id\":1,\"appusername\":\"admin\"}");
        newer.setLogintime(new Date(2000));
        dao.insertOrReplace(newer);

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals("admin", text(activity, R.id.input_account));
        assertEquals(server.url("/").toString(), text(activity, R.id.tv_address));
    }

    @Test
    public void withoutAnAddressLoginAsksForOneAndSaveNormalisesIt() {
        ParamterDao paramters = DataHelper.getInstance().getDaoSession().getParamterDao();
        // With no stored parameters there is no server address, so the login click opens the
        // address dialog instead of sending a request.
        paramters.deleteAll();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.input_account)).setText("admin");

        activity.findViewById(R.id.btn_login).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(R.id.btn_barcode).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("result_type", CodeUtils.RESULT_SUCCESS).putExtra("result_string", "locks.test:8080/#/app"));
        EditText field = dialog.getCustomView().findViewById(R.id.edt_server);
        assertEquals("locks.test:8080", field.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("http://locks.test:8080/", paramters.queryBuilder().limit(1).unique().getServeraddress());
        assertEquals("http://locks.test:8080/", text(activity, R.id.tv_address));
        // No request reaches the mock server at any point in this flow, including the save.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loginStoresTheGuardAndOpensHome() throws Exception {
        // The reply is the MANAGER JSON with an id of 1 added, which is the key the stored guard
        // is loaded by below.
        answer(ok(MANAGER.replace("{", "{\"id\":1,")));
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.input_account)).setText("admin");
        ((EditText) activity.findViewById(R.id.input_password)).setText("admin123");

        activity.findViewById(R.id.btn_login).performClick();
        // The login finishes only after the click returns, so the test waits until a started
        // activity is recorded before it reads the request.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/v1/app/token HTTP/1.1", request.getRequestLine());
        assertTrue(request.getBody().readUtf8().contains("\"account\":\"admin\""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Guard stored = DataHelper.getInstance().getDaoSession().getGuardDao().load(1L);
        assertEquals(Integer.valueOf(1), stored.getDeptid());
        assertNotNull(stored.getLogintime());
        assertEquals("t1", app.getGuard().getToken());
    }

    @Test
    public void failuresShowTheirMessagesAndAnEmptyAccountSendsNothing() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.btn_login).performClick();
        // An empty account sets an error on the field and sends nothing, as the request count of 0
        // confirms.
        assertEquals(activity.getString(R.string.inputusername),
                ((TextView) activity.findViewById(R.id.input_account)).getError().toString());
        assertEquals(0, server.getRequestCount());

        ((EditText) activity.findViewById(R.id.input_account)).setText("admin");
        // codes and messages are parallel arrays: each refused result code must produce the toast
        // text at the same index. For example, 20002 must produce user_pasword_error.
        int[] codes = {20001, 20002, 20003};
        int[] messages = {R.string.user_name_error, R.string.user_pasword_error, R.string.user_not_exists};
        for (int i = 0; i < codes.length; i++) {
            answer("{\"resultCode\":" + codes[i] + "}");
            String expected = activity.getString(messages[i]);
            activity.findViewById(R.id.btn_login).performClick();
            // Waiting for this pass's expected text, rather than any toast, keeps a pass from
            // being satisfied by the previous pass's toast.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // A failure without a body reports -1, not the code of the attempt before.
        server.enqueue(new MockResponse().setResponseCode(500));
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> (activity.getString(R.string.loginfail) + "(-1)").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAddressSetOnTheClientIsTheOneItUses() throws Exception {
        // The saved preference names a port other than the mock server's. A request that reaches
        // server therefore proves that setApiUrl took precedence.
        app.getSharedPreferences("API_URL", Context.MODE_PRIVATE).edit().putString("API_URL", "http://127.0.0.1:9/").commit();
        RestfulClient.setApiUrl(server.url("/").toString());
        answer("{\"resultCode\":0}");
        // execute runs synchronously, so the request is already recorded when takeRequest reads it
        // as a DELETE on the token path.
        RestfulClient.getClient().loginout("t1").execute();
        assertEquals("DELETE /api/v1/app/token HTTP/1.1", server.takeRequest().getRequestLine());
    }
}
