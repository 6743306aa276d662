/*
 * Parses a cloud object's metadata JSON, with nested image info, parent folders and tags, through
 * JsonUtil and checks the accessors and both serialisations. The second test writes the parsed
 * object to a Parcel and reads it back through CREATOR, comparing the two by their JSON so that
 * every field counts.
 */
package com.milevo.toast.file.model.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonParser;
import com.milevo.toast.file.model.object.optional.ImageInfo;
import com.milevo.toast.file.network.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaObjectTest {
    private static final String IMAGE = "{\"size\":{\"width\":640,\"height\":480},"
            + "\"resolution\":{\"horizontal\":72,\"vertical\":96},\"shootDateTime\":\"2021-05-04 13:14:15\","
            + "\"location\":{\"latitude\":37.5,\"longitude\":127.25},\"orientation\":6}";
    private static final String META = "{\"objectId\":\"o1\",\"driveId\":\"d1\",\"objectSize\":2048,\"ownerId\":7,"
            + "\"objectName\":\"pic.jpg\",\"objectType\":\"FILE\",\"metaDriveType\":\"MY\",\"iconType\":\"IMAGE\","
            + "\"createdTimestamp\":1,\"modifiedTimestamp\":2,\"uploadTimestamp\":3,\"hash\":\"h\","
            + "\"isFolder\":false,\"isTrashed\":true,\"bookmarked\":true,\"imageInfo\":" + IMAGE + ","
            + "\"thumbnailInfo\":{\"thumb\":\"t\",\"view\":\"v\"},"
            + "\"parentInfos\":[{\"objectName\":\"Photos\",\"objectId\":\"p1\"},{\"objectName\":\"Root\",\"objectId\":\"p0\"}],"
            + "\"relatedUsers\":[],\"mimeType\":\"image/jpeg\",\"tagInfos\":[{\"tagName\":\"trip\",\"tagType\":\"USER\"}]}";

    @Test
    public void parsesCloudMetaObjectWithNestedImageInfo() {
        MetaObject meta = JsonUtil.fromJson(META, MetaObject.class);
        assertTrue(meta.hasRequiredData());
        assertEquals("o1", meta.getKey());
        assertEquals(Long.valueOf(2048), meta.getObjectSize());
        assertEquals(Boolean.FALSE, meta.isFolder());
        assertTrue(meta.isTrashed() && meta.isBookmarked());
        // The directory is the name of the first entry in parentInfos, and the folder ids keep
        // that array's order.
        assertEquals("Photos", meta.getDirectory());
        assertEquals("[p1, p0]", MetaObjectConfig.getFolderIds(meta).toString());
        assertEquals("trip", meta.getTagInfos().get(0).getTagName());

        ImageInfo image = meta.getImageInfo();
        // Only the date part of shootDateTime is returned.
        assertEquals("2021-05-04", image.getShootDateTimeYmd());
        assertEquals(6, image.getOrientation());
        // nested size, resolution and location survive parsing and serialising again
        assertEquals(JsonParser.parseString(IMAGE), JsonParser.parseString(JsonUtil.toJson(image)));
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        MetaObject meta = JsonUtil.fromJson(META, MetaObject.class);
        Parcel parcel = Parcel.obtain();
        try {
            meta.writeToParcel(parcel, 0);
            // The parcel must be rewound before reading, or createFromParcel would start at the
            // end of what was written.
            parcel.setDataPosition(0);
            MetaObject copy = MetaObject.CREATOR.createFromParcel(parcel);
            assertEquals(JsonUtil.toJson(meta), JsonUtil.toJson(copy));
            assertTrue(JsonUtil.toJson(copy).contains("\"shootDateTime\":\"2021-05-04 13:14:15\""));
            // Nothing left unread means the reader consumed exactly the fields the writer wrote,
            // in the same number and order.
            assertEquals(0, parcel.dataAvail());
        } finally {
            // Recycling in finally returns the parcel even when an assertion fails.
            parcel.recycle();
        }
    }
}
