package com.milevo.toast.file.view.setting.product.usageinfo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class ProductInfoActivityTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void showsTheGroupsCurrentContract() throws Exception {
        SettingTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        answers.put("/v1.0/contracts", SettingTestSupport.OK + "{\"list\":[{\"contractId\":\"c1\"}]}}");
        answers.put("/v1.0/contracts/c1", SettingTestSupport.OK + "{\"contractId\":\"c1\",\"productId\":\"G-WS003\","
                + "\"productGroupCode\":\"STORAGE\",\"productName\":\"Storage 1TB\",\"purchaseType\":\"NORMAL\","
                + "\"usageStartTimestamp\":1600000000000,\"contractPaymentPlatformType\":\"GOOGLE\"}}");
        answers.put("/v1.0/me/usage", SettingTestSupport.OK + "[]}");
        server = new LocalApiServer(200, answers);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class)
                .putExtra("ARG_PRODUCT_GROUP_CODE", "STORAGE");
        ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        SettingTestSupport.await(() -> texts(root).contains("Storage 1TB"));
        assertTrue(texts(root).toString(), texts(root).contains("Storage 1TB"));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
