/*
 * Drives the parameters screen and the password-change form under Robolectric. Each test logs in
 * through AppCase, clicks buttons, takes the intent a screen started from its shadow and builds
 * the next activity from that intent. Server traffic is checked on the shared mock server, so a
 * reply is queued before the click that sends the request. takeRequest then returns the requests
 * in the order they arrived.
 */
package com.fennoto.newlock.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennoto.c.R;
import com.fennoto.newlock.AppCase;
import com.fennoto.newlock.LoginActivity;
import com.fennoto.newlock.MainActivity;
import com.fennoto.newlock.task.TaskTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ParamterTest extends AppCase {

    /**
     * Types the three entries and then clicks change, so every call submits the form once; the
     * toast or request that follows belongs to this call.
     */
    private static void fill(ChangePwdActivity activity, String old, String pwd, String repeat) {
        ((EditText) activity.findViewById(R.id.input_oldpwd)).setText(old);
        ((EditText) activity.findViewById(R.id.input_newpwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.input_repwd)).setText(repeat);
        activity.findViewById(R.id.btn_change).performClick();
    }

    @Test
    public void parametersShowTheDeviceIdServerAddressAndVersion() throws Exception {
        logIn(MANAGER);
        // The screen under test is built from the intent that tapping home button 3 started, so it
        // gets whatever extras home put into that intent.
        MainActivity main = TaskTest.home(server, 3).get();
        ParamterActivity activity = Robolectric.buildActivity(ParamterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(app.getImei(), text(activity, R.id.param_tv_deviceid));
        // The address shown is the mock server's root URL, the base that every request in these
        // tests goes to.
        assertEquals(server.url("/").toString(), text(activity, R.id.param_tv_address));
        // The version line is the label resource followed directly by the version text, with no
        // separator added.
        assertEquals(activity.getString(R.string.version_number) + "2.01.21", text(activity, R.id.param_tv_ver));
    }

    @Test
    public void aChangedPasswordIsPostedAndReturnsOk() throws Exception {
        logIn(MANAGER);
        ParamterActivity paramter = Robolectric.setupActivity(ParamterActivity.class);
        paramter.findViewById(R.id.param_btn_pwd).performClick();
        // The password button starts the form for a result, so the parameters screen learns how
        // the form ended; the last test relies on that.
        Intent change = shadowOf(paramter).getNextStartedActivityForResult().intent;
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class, change).setup().get();
        answer(ok("\"password changed\""));
        fill(activity, "admin123", "n3w-pass", "n3w-pass");
        // The reply arrives asynchronously, so the test waits for the form to finish before it
        // reads the recorded request.
        waitFor(activity::isFinishing);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/v1/app/workers/password HTTP/1.1", request.getRequestLine());
        assertEquals("t1", request.getHeader("token"));
        // The body is compared as a string, so the key order, newpwd before oldpwd, is part of the
        // check.
        assertEquals("{\"newpwd\":\"n3w-pass\",\"oldpwd\":\"admin123\"}", request.getBody().readUtf8());
        assertEquals(activity.getString(R.string.change_password_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theFormRefusesItsFieldsAndTheServerCodesShowTheirMessages() throws Exception {
        logIn(MANAGER);
        ChangePwdActivity activity = Robolectric.setupActivity(ChangePwdActivity.class);
        // Each row leaves one entry empty, or, in the last row, gives a repeat that differs;
        // messages[i] is the toast row i must raise, e.g. old, a, b gives new_old_not_same.
        String[][] refused = {{"", "a", "a"}, {"old", "", "a"}, {"old", "a", ""}, {"old", "a", "b"}};
        int[] messages = {R.string.input_old_pwd, R.string.input_new_pwd, R.string.input_re_pwd, R.string.new_old_not_same};
        for (int i = 0; i < refused.length; i++) {
            fill(activity, refused[i][0], refused[i][1], refused[i][2]);
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submissions reached the server.
        assertEquals(0, server.getRequestCount());

        // Result codes pair with messages by index, so a reply with 20004 must show
        // old_password_wrong.
        int[] codes = {20001, 20002, 20003, 20004};
        messages = new int[]{R.string.user_name_error, R.string.user_pasword_error, R.string.user_not_exists, R.string.old_password_wrong};
        for (int i = 0; i < codes.length; i++) {
            answer("{\"resultCode\":" + codes[i] + ",\"msg\":\"refused\"}");
            String expected = activity.getString(messages[i]);
            fill(activity, "old", "new", "new");
            // Waits on the toast text rather than on the form finishing, since a refused change
            // leaves the form open for the next round.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterAPasswordChangeHomeEndsTheSessionAndTheNewPasswordLogsIn() throws Exception {
        logIn(MANAGER);
        MainActivity main = TaskTest.home(server, 3).get();
        ParamterActivity paramter = Robolectric.buildActivity(ParamterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Homes of earlier tests may still listen for LogoutEvent, so the server answers by request.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Logout (DELETE) gets a null result; every other request, including the login
                // below, gets the manager reply with token t1 turned into t9.
                return new MockResponse().setBody(ok(request.getMethod().equals("DELETE") ? "null" : MANAGER.replace("t1", "t9")));
            }
        });
        paramter.findViewById(R.id.param_btn_pwd).performClick();
        // Returns RESULT_OK to the parameters screen as if the form had succeeded, without running
        // the form.
        shadowOf(paramter).receiveResult(shadowOf(paramter).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        assertTrue(paramter.isFinishing());
        assertTrue(main.isFinishing());
        RecordedRequest logout = server.takeRequest();
        assertEquals("DELETE /api/v1/app/token HTTP/1.1", logout.getRequestLine());
        // The logout still carries the old token t1.
        assertEquals("t1", logout.getHeader("token"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.input_account)).setText("admin");
        ((EditText) activity.findViewById(R.id.input_password)).setText("n3w-pass");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        RecordedRequest request;
        // Takes recorded requests until the first POST, which is the login; takeRequest blocks, so
        // this waits if that POST has not arrived yet.
        do request = server.takeRequest(); while (!request.getMethod().equals("POST"));
        assertTrue(request.getBody().readUtf8().contains("\"password\":\"n3w-pass\""));
        // The stored token is t9, so it came from the dispatcher's login reply and not from the
        // first login.
        assertEquals("t9", app.getGuard().getToken());
    }
}
