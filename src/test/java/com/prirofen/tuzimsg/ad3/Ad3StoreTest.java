/*
 * Tests of DBHelper's store and the ad3 file helpers. insertofAll must sync rows and cached files
 * with a fetched list, and getCurrentShowAd must rotate ads and drop those whose files are gone or
 * changed. Cache and Download must replace files already on disk.
 */
package com.prirofen.tuzimsg.ad3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Ad3StoreTest extends Ad3Base {

	private String show() {
		// Each call advances the rotation, so repeated calls within one assert list the order
		// shown.
		Ad3 ad = db().getCurrentShowAd(host.app, "p_image", DBHelper.ADTYPEPICTURE);
		return ad == null ? null : ad.getAd_id();
	}

	@Test
	public void insertStoresNewDropsUnlistedAndRefetchesChangedMd5() throws Exception {
		List<Ad3> ads = parse("");
		// The more tid gives one extra ad, i3.
		Ad3 i3 = parse("more").get(0);
		// Only the first two parsed ads, i1 and i2, are stored.
		db().insertofAll(host.app, ads.subList(0, 2));
		File i1 = new File(row("i1").getAd_img_name());
		File i2 = new File(row("i2").getAd_img_name());
		assertTrue(i1.exists());
		Ad3 stale = row("i2");
		// Gives i2 a stale md5 and overwrites its file, so the next insert must download it again.
		stale.setMd5("old");
		db().updateOneDate(stale);
		Files.write(i2.toPath(), new byte[] { 1 });
		// The new list leaves out i1, so i1's row and file go; i2 is downloaded again and i3 is
		// added.
		db().insertofAll(host.app, Arrays.asList(ads.get(1), i3, ads.get(2)));
		assertNull(row("i1").getAd_id());
		assertFalse(i1.exists());
		assertEquals(ads.get(1).getMd5(), row("i2").getMd5());
		assertEquals(md5("green.png"), md5(i2));
		assertEquals(md5("orange.png"), row("i3").getImg_md5());
		assertEquals("First text ad", row("x1").getAd_contant());
	}

	@Test
	public void currentAdRotatesAndDropsMissingOrChangedImages() throws Exception {
		db().insertofAll(host.app, parse(""));
		assertEquals(Arrays.asList("i1", "i2", "i1"), Arrays.asList(show(), show(), show()));
		// With i2's image file deleted, the next show skips i2 and deletes its row.
		new File(row("i2").getAd_img_name()).delete();
		assertEquals("i1", show());
		assertNull(row("i2").getAd_id());
		// One byte over i1's image changes its md5, so i1 is dropped too and nothing is left to
		// show.
		Files.write(new File(row("i1").getAd_img_name()).toPath(), new byte[] { 1 });
		assertNull(show());
		assertNull(row("i1").getAd_id());
		// With nothing to show, the store asks for a refetch by broadcasting GETADBROADCAST.
		List<android.content.Intent> sent = shadowOf(host.app).getBroadcastIntents();
		assertEquals(host.app.getPackageName() + Ad3Service.GETADBROADCAST, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void zipWithWrongMd5IsNotShownAndStatusMinusOneClearsAll() throws Exception {
		List<Ad3> ads = parse("");
		// A wrong md5 for i1 makes its downloaded zip be discarded, with no image file left.
		ads.get(0).setMd5("0");
		db().insertofAll(host.app, ads);
		assertFalse(new File(ads.get(0).getAd_contant_path()).exists());
		assertFalse(new File(ads.get(0).getAd_img_name()).exists());
		assertEquals("i2", show());
		assertNull(row("i1").getAd_id());
		File i2 = new File(row("i2").getAd_img_name());
		// This fetch for the gone tid clears every stored ad and deletes their files.
		Util_GetAd.GetAdandCache(host.app, "gone");
		assertNull(row("i2").getAd_id());
		assertNull(row("x1").getAd_id());
		assertFalse(i2.exists());
	}

	@Test
	public void storeReopensAfterDestroy() throws Exception {
		// After ondestroy, the same instance must reopen its database for the next insert.
		db().ondestroy();
		db().insertofAll(host.app, parse(""));
		assertEquals("i1", show());
	}

	@Test
	public void adWithoutImageNameIsDroppedFromRotation() throws Exception {
		db().insertofAll(host.app, parse(""));
		Ad3 text = row("x1");
		// x1 is moved to the image position with no image name; the rotation skips it and deletes
		// its row.
		text.setPosition_id("p_image");
		text.setAd_img_name(null);
		db().updateOneDate(text);
		assertEquals(Arrays.asList("i1", "i2", "i1"), Arrays.asList(show(), show(), show()));
		assertNull(row("x1").getAd_id());
	}

	@Test
	public void afterFailedFetchesUnexpiredAdsShowInTurn() throws Exception {
		List<Ad3> ads = parse("");
		for (Ad3 ad : ads) {
			// Every ad expires in an hour except i1, whose end time of 1 is long past.
			ad.setEndtime(String.valueOf(System.currentTimeMillis() + 3600000));
		}
		ads.get(0).setEndtime("1");
		db().insertofAll(host.app, ads);
		// With the fail count at 4, only unexpired ads show: i2 repeats, and the text ads x1 and
		// x2 alternate.
		db().setFailNum(4);
		assertEquals(Arrays.asList("i2", "i2"), Arrays.asList(show(), show()));
		assertEquals("x1", db().getCurrentShowAd(host.app, "p_text", DBHelper.ADTYPETEXT).getAd_id());
		assertEquals("x2", db().getCurrentShowAd(host.app, "p_text", DBHelper.ADTYPETEXT).getAd_id());
	}

	@Test
	public void cacheFileReplacesAnExistingFile() throws Exception {
		File f = new File("data/data/" + host.app.getPackageName() + "/cached");
		Files.write(f.toPath(), new byte[] { 1 });
		// cacheFile returns true and overwrites the one-byte file already there.
		assertTrue(new Cache().cacheFile(host.app, f.getParent(), f.getPath(), new ByteArrayInputStream(new byte[] { 2 })));
		assertArrayEquals(new byte[] { 2 }, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void downloadReplacesAZipLeftByAnEarlierRun() throws Exception {
		Ad3 ad = parse("").get(0);
		File zip = new File(ad.getAd_contant_path());
		zip.getParentFile().mkdirs();
		// A one-byte zip at the content path must be replaced by the download, giving the image's
		// real md5.
		Files.write(zip.toPath(), new byte[] { 1 });
		new Download().getAdContant(host.app, ad);
		assertEquals(md5("red.png"), ad.getImg_md5());
	}
}
