/*
 * Checks how ApiConfig's URL enums fill their id placeholders on the base URL that the string
 * resources name. Arguments fill the placeholders in order, and a placeholder with no argument
 * stays in the URL as written.
 */
package com.milevo.toast.file.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {
    /**
     * Every expected URL starts with this base; LocalApiServer listens on the same one.
     */
    private static final String BASE = "http://127.0.0.1:8480/";

    @Test
    public void idPlaceholdersAreFilledOnTheResourceBase() {
        assertEquals(BASE + "v2/files/mkdir", ApiConfig.API_URL.MAKE_FOLDER.getURL());
        assertEquals(BASE + "v2/files/42/virtual-list", ApiConfig.API_URL.GET_FILE_CHILDS.getURL("42"));
        assertEquals(BASE + "v1/devices/d1/connection", ApiConfig.REMOTE_URL.CHECK_CONNECTION.getURL("d1"));
        assertEquals(BASE + "v1.0/contracts/7/refundment/3", ApiConfig.BILL_URL.GET_REFUNDMENT.getURL("7", "3"));
        // With one argument only the contract id is filled, and {extraId} is left literal.
        assertEquals(BASE + "v1.0/contracts/7/refundment/{extraId}", ApiConfig.BILL_URL.GET_REFUNDMENT.getURL("7"));
    }

    @Test
    public void fileAndChunkPlaceholdersFillOnlyWhatIsGiven() {
        assertEquals(BASE + "v1/repositories/r1/files/f2/chunks/0",
                ApiConfig.DOWNLOAD_URL.REPOSITORY_MASSIVE_DOWNLOAD.getURL("r1", "f2", "0"));
        assertEquals(BASE + "v1/repositories/r1/files/f2/chunks/{chunkIndex}",
                ApiConfig.UPLOAD_URL.REPOSITORY_MASSIVE_UPLOAD.getURL("r1", "f2"));
        assertEquals(BASE + "v2/files/binary/partial/u5", ApiConfig.UPLOAD_URL.MASSIVE_UPLOAD.getURL("u5"));
    }

    @Test
    public void shareAndGatherUrlsUseTheirOwnPlaceholders() {
        assertEquals(BASE + "v2/share/s9/authorize", ApiConfig.SHARE_URL.TOKEN.getURL("s9"));
        assertEquals(BASE + "v2/files/recent/virtual-list", ApiConfig.GATHER_URL.GATHER.getURL("recent"));
        // The gather type chooses the path: "recent" goes into it, while "image" gives the plain
        // virtual-list path.
        assertEquals(BASE + "v2/files/virtual-list", ApiConfig.GATHER_URL.GATHER.getURL("image"));
    }
}
