package com.milevo.toast.file.view.setting.product.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogActivityTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static String product(String id, String name, long price, long storage) {
        return "{\"productId\":\"" + id + "\",\"productName\":\"" + name + "\",\"productGroupCode\":\"STORAGE\","
                + "\"productPrice\":" + price + ",\"productFormationList\":["
                + "{\"supplyTypeCode\":\"STORAGE\",\"supplyTypeValue\":" + storage + "},"
                + "{\"supplyTypeCode\":\"SHARE_TYPE_USER_CREATE_COUNT\",\"supplyTypeValue\":10},"
                + "{\"supplyTypeCode\":\"SHARE_TYPE_USER_INV_COUNT\",\"supplyTypeValue\":20}]}";
    }

    @Test
    public void storageCatalogListsTheServersProductsForAFirstPurchase() throws Exception {
        SettingTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        answers.put("/v1.0/products", SettingTestSupport.OK + "["
                + product("G-WS001", "Storage 50GB", 1100, 53687091200L) + ","
                + product("G-WS003", "Storage 1TB", 9900, 1099511627776L) + "]}");
        answers.put("/v1.0/contracts", SettingTestSupport.OK + "{\"list\":[]}}");
        server = new LocalApiServer(200, answers);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCatalogActivity.class)
                .putExtra("ARG_PRODUCT_TYPE", ProductType.STORAGE.name());
        ProductCatalogActivity activity = Robolectric.buildActivity(ProductCatalogActivity.class, intent).setup().get();
        // Products and contracts are fetched side by side.
        LocalApiServer.Received products = server.next(5000);
        if (!products.uri.getPath().equals("/v1.0/products")) products = server.next(5000);
        assertEquals("/v1.0/products", products.uri.getPath());
        assertTrue(products.uri.getQuery(), products.uri.getQuery().contains("productCategoryId=C-WS"));

        SettingTestSupport.await(() -> listed(activity) != null && listed(activity).getChildCount() == 2);
        ViewGroup options = listed(activity);
        assertEquals(2, options.getChildCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            names.add(((TextView) options.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(List.of("Storage 50GB", "Storage 1TB"), names);
    }

    @Test
    public void driveConnectOfferShowsTheProductAndTheDrivesItConnects() throws Exception {
        SettingTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        answers.put("/v1.0/products", SettingTestSupport.OK + "[]}");
        answers.put("/v1.0/contracts", SettingTestSupport.OK + "{\"list\":[]}}");
        server = new LocalApiServer(200, answers);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCatalogActivity.class)
                .putExtra("ARG_PRODUCT_TYPE", ProductType.DRIVE.name());
        ProductCatalogActivity activity = Robolectric.buildActivity(ProductCatalogActivity.class, intent).setup().get();

        // The offer's product panel (fragment_select_connect_product's product_info_binding) names the group and its drives.
        SettingTestSupport.await(() -> text(activity, R.id.label_supported_connection_1).length() > 0);
        assertEquals(activity.getString(R.string.label_product_group_drive), text(activity, R.id.label_product_name));
        assertEquals(activity.getString(R.string.service_name_google), text(activity, R.id.label_supported_connection_1));
        assertEquals(activity.getString(R.string.service_name_dropbox), text(activity, R.id.label_supported_connection_3));
    }

    private static String text(ProductCatalogActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static ViewGroup listed(ProductCatalogActivity activity) {
        return activity.findViewById(R.id.product_list_layout);
    }
}
