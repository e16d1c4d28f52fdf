/*
 * Checks the upload that home starts. MainActivity starts DataSendService, and the service posts
 * each stored record to app/lockdatas, with its photo as a file part when it has one. The
 * dispatcher accepts the record for lock 1002 and refuses the one for 1003, and only the accepted
 * record is deleted. Every other path gets a zero reply, so home's other calls succeed.
 */
package com.fennoto.newlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennoto.c.R;
import com.fennoto.newlock.service.DataSendService;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.model.LockdatasDao;
import com.fennoto.newlock.ut.DataHelper;
import com.fennoto.newlock.ut.ToolKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class UploadTest extends AppCase {

    @Test
    public void theUploadSendsEachRecordWithItsPhotoAndDeletesOnlyTheAcceptedOnes() throws Exception {
        logIn(MANAGER);
        // The file name written here matches the first record's last field, which is what puts a
        // file part into that record's request.
        Files.write(new File(ToolKit.getInstance().getImageDir(), "IMG_1.jpg").toPath(), new byte[]{1, 2, 3});
        LockdatasDao records = DataHelper.getInstance().getDaoSession().getLockdatasDao();
        records.insert(new Lockdatas(null, 13, "2001", "1002", 0, 0, new Date(), "IMG_1.jpg"));
        // An empty photo name means this record's request carries no file part.
        records.insert(new Lockdatas(null, 4, "2001", "1003", 0, 0, new Date(), ""));
        // The server takes the record of lock 1002 and refuses the one of lock 1003.
        List<String> uploads = new CopyOnWriteArrayList<>();
        // A dispatcher answers by request content instead of queue order, so the refusal follows
        // the record wherever it falls in the sequence.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().endsWith("app/lockdatas")) return new MockResponse().setBody(ok("0"));
                String body = request.getBody().readUtf8();
                // The dispatcher runs on the server's thread while the test reads the list, so
                // bodies are kept in a CopyOnWriteArrayList in arrival order.
                uploads.add(body);
                return new MockResponse().setBody(body.contains("\"lockno\":\"1003\"") ? "{\"resultCode\":1,\"msg\":\"refused\"}" : ok("\"\""));
            }
        });

        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(DataSendService.class.getName(), start.getComponent().getClassName());
        // The service is built from the intent home actually sent, since Robolectric records
        // started services without creating them.
        ServiceController<DataSendService> service = Robolectric.buildService(DataSendService.class, start).create();
        // The wait needs three uploads even though there are two records, and index 2 is expected
        // to hold the 1003 record. The home count of 1 shows the deletion has reached the screen.
        waitFor(() -> uploads.size() >= 3 && records.count() == 1
                && text(home, R.id.main_tv_data).replaceAll("\\D", "").equals("1"));
        service.destroy();
        // The last send ends off the main thread; its events are delivered before the next test.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The one record left after the wait is the refused one.
        assertEquals("1003", records.loadAll().get(0).getLockno());
        String first = uploads.get(0);
        assertTrue(first.contains("name=\"lockdata\"") && first.contains("\"lockno\":\"1002\"") && first.contains("\"keyno\":\"2001\""));
        assertTrue(first.contains("name=\"file\"; filename=\"IMG_1.jpg\""));
        assertTrue(uploads.get(2).contains("\"lockno\":\"1003\"") && !uploads.get(2).contains("name=\"file\""));
    }
}
