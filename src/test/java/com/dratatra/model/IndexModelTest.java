/*
 * Tests IndexModel. getIndexInfo asks the server for the index, stores it and unpacks its resource
 * zip, while getIndexInfoFromLocal and saveIndexInfo read and write the stored copy. The stored
 * index is returned when the network is off or the server is stopped, and the server's scheme "1"
 * comes back once it runs again. A failed unpack leaves the stored resource version unchanged, so
 * the next fetch retries. The private saveResourceData is called through reflection with a zip
 * holding an entry that climbs out of the resource folder.
 */
package com.dratatra.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexModelTest extends AppTestBase {

	/**
	 * A file that comes from the resource zip; its presence shows that an unpack succeeded.
	 */
	private static final String NO_SEARCH = Constants.RESOURCE_PATH + "template/html/noSearch.html";

	@Test
	public void storedIndexComesBackWhenOfflineOrTheServerFails() {
		Index stored = IndexModel.getIndexInfoFromLocal(app);
		stored.setSchemeId("stored");
		IndexModel.saveIndexInfo(app, stored);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The previous network info is restored so the following calls reach the server.
		assertEquals("stored", IndexModel.getIndexInfo(app).getSchemeId());
		shadowOf(cm).setActiveNetworkInfo(network);

		// Stopping the shared server makes the request fail with the network still present. The
		// finally block restarts the server on the port of the baseUrl string, so the last
		// assertion and later tests reach it. The area list stays empty because no server answer
		// was saved.
		server.stop();
		try {
			assertEquals("stored", IndexModel.getIndexInfo(app).getSchemeId());
			assertTrue(AreaModel.get(app).isEmpty());
		} finally {
			server = BackendServer.start(Uri.parse(app.getString(R.string.baseUrl)).getPort());
		}
		assertEquals("1", IndexModel.getIndexInfo(app).getSchemeId());
	}

	@Test
	public void resourceVersionKeptWhenUnpackingFailsSoTheNextFetchUnpacks() throws Exception {
		Index stored = IndexModel.getIndexInfoFromLocal(app);
		stored.setResourceVersion("1");
		IndexModel.saveIndexInfo(app, stored);
		File temp = new File(Constants.TEMP_PATH);
		// A plain file at TEMP_PATH means no directory can be used there, so unpacking fails.
		FileUtils.writeStringToFile(temp, "not a folder", "UTF-8"); // 临时目录不可用

		// Both the returned index and the stored one still carry version "1" rather than the
		// server's "2", and noSearch.html is absent.
		assertEquals("1", IndexModel.getIndexInfo(app).getResourceVersion());
		assertEquals("1", IndexModel.getIndexInfoFromLocal(app).getResourceVersion());
		assertFalse(new File(NO_SEARCH).exists());

		// Once the file is removed, the next fetch unpacks the zip, takes version "2" and writes
		// noSearch.html.
		assertTrue(temp.delete());
		assertEquals("2", IndexModel.getIndexInfo(app).getResourceVersion());
		assertTrue(FileUtils.readFileToString(new File(NO_SEARCH), "UTF-8").contains("输入标题或作者"));
	}

	@Test
	public void zipWithAnEntryOutsideTheResourceFolderIsRefusedWhole() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : new String[] { "template/html/noSearch.html", "../evil.html" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write("x".getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		// the resourceData of an index answer: the zip's bytes as ISO-8859-1 chars
		Method save = IndexModel.class.getDeclaredMethod("saveResourceData", Context.class, String.class);
		save.setAccessible(true);
		// The call returns false and writes neither entry, not even the valid first one, and it
		// leaves no resource.zip behind. So the zip is refused as a whole.
		assertEquals(false, save.invoke(null, app, new String(bytes.toByteArray(), "ISO-8859-1")));
		assertFalse(new File(Constants.BASE_PATH + "/evil.html").exists());
		assertFalse(new File(NO_SEARCH).exists());
		assertFalse(new File(Constants.TEMP_PATH + "resource.zip").exists());
	}
}
