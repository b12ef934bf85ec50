/*
 * Drives the HTTP and file helpers through one pass under Robolectric, then checks how they refuse
 * bad input. The first test fetches a news page from the local server on port 8089. It then swaps
 * the dispatcher to capture the report request that ReportSender builds, and writes the page into
 * the cache, reads it back and deletes it. The second test checks three refusals: a missing page,
 * reading an absent file, and unzipping an entry whose name leaves the target folder. HttpManager
 * is reached through getInstance, so each test installs its own dispatcher before its first
 * request.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.content.Context;

import com.funshion.toolkits.android.tksdk.common.net.model.HttpMethod;

import net.jalvovia.HttpManager;
import net.jalvovia.HttpResult;
import net.jalvovia.HttpUrlClient;
import net.jalvovia.ReportSender;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util.file.FileUtils;
import sdk.toolkit.core.lib.net.http.request.body.RequestBody;
import www.joycard.org.gongjioaqrcodebus.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The library parts net.jalvovia and app.util.file: the README's example, then their refusals. */
public class LibraryTest extends AppTest {

    /** The lines of the README's "Library parts", as they stand there. */
    @Test
    public void readmeExampleRuns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        HttpManager http = HttpManager.getInstance();
        // The dispatcher set on the shared instance outlives this test, which is why the second
        // test sets a plain HttpUrlClient again before requesting.
        http.setDispatcher(new HttpUrlClient());
        HttpResult page = http.get("http://127.0.0.1:8089/news/previewAppNews?NEWS_ID=n0001");
        // The body is decoded as UTF-8 so the Chinese heading in the later assertion compares as
        // text.
        String html = new String(page.body, "UTF-8");

        List<String> sent = new ArrayList<>();
        // This dispatcher records each request as "METHOD url" and answers with no result. The
        // assertions below therefore see exactly the request ReportSender built, and nothing goes
        // out.
        http.setDispatcher(new HttpUrlClient() {
            @Override
            public HttpResult execute(HttpMethod method, String url, Map<String, String> header, RequestBody body) {
                sent.add(method + " " + url);
                return null;
            }
        });
        // The built query carries numbered tv_sur_N parameters: the package name in tv_sur_9, a
        // value starting "jm_" in tv_sur_23, and the event name last as tv_sur_25.
        ReportSender.sendReport(context, "media-1", "file-1", "play");

        File dir = FileUtils.getCacheFile(context, "pages");
        // The target sits in a "news" subfolder under the cache folder; reading back the same text
        // afterwards shows the write reached it.
        String path = FileUtils.joinPath(dir.getPath(), "news", "n0001.html");
        FileUtils.writeBytesToFile(page.body, path);
        String again = FileUtils.readTextFile(path);
        // The folder is removed together with its contents, which the final assertion checks.
        FileUtils.deletePath(dir.getPath());

        assertTrue(html.contains("<h3>乘车码全面上线，所有线路均可扫码乘车</h3>"));
        assertEquals(1, sent.size());
        String report = sent.get(0);
        assertTrue(report, report.startsWith("GET http://stats.example/tv/tv_adver?tv_sur_1="));
        assertTrue(report, report.contains("&tv_sur_9=www.joycard.org.gongjioaqrcodebus&")
                && report.contains("&tv_sur_23=jm_") && report.endsWith("&tv_sur_25=play"));
        assertEquals(html, again);
        assertFalse(dir.exists());
    }

    @Test
    public void failedRequestsAndBadFilesAreRefused() throws Exception {
        HttpManager.getInstance().setDispatcher(new HttpUrlClient());
        // An unknown NEWS_ID gives a result whose body is null while url still holds the parsed
        // request address.
        HttpResult missing = HttpManager.getInstance().get("http://127.0.0.1:8089/news/previewAppNews?NEWS_ID=none");
        assertNull(missing.body);
        assertEquals("/news/previewAppNews", missing.url.getPath());

        // The "zip" folder is not created until later, so reading none.txt here takes the
        // missing-file path, whose message ends with "not exists".
        File dir = FileUtils.getCacheFile(RuntimeEnvironment.getApplication(), "zip");
        try {
            FileUtils.readTextFile(FileUtils.joinPath(dir.getPath(), "none.txt"));
            fail("read a missing file");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().endsWith("not exists"));
        }
        // The archive is written beside the extraction folder rather than inside it.
        File zip = new File(dir.getParentFile(), "pages.zip");
        FileUtils.createDirectory(dir.getPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entry order matters: the entry inside the folder comes first, then one whose name
            // climbs one level up. Each entry's bytes are its own name.
            for (String name : new String[]{"a/ok.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        try {
            // Extraction must throw at the second entry with a message containing "is outside of".
            FileUtils.unzipFile(zip.getPath(), dir.getPath());
            fail("unzipped outside the directory");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("is outside of"));
        }
        // The first entry was already extracted before the refusal, and its text equals its own
        // name.
        assertEquals("a/ok.txt", FileUtils.readTextFile(FileUtils.joinPath(dir.getPath(), "a", "ok.txt")));
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        // This removes the folder holding both the archive and the extraction folder.
        FileUtils.deletePath(dir.getParentFile().getPath());
    }
}
