/*
 * Checks the my page screen against a local API server that answers the profile and contract
 * paths. Contract c1, in the STORAGE group, must appear with its product name; c2, in the FILE
 * group, must not be listed; free rows fill the groups that have no contract.
 */
package com.milevo.toast.file.view.setting.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {
    private LocalApiServer server;

    @After
    public void stop() {
        // Stopped after each test, but only when the test started one.
        if (server != null) server.stop();
    }

    @Test
    public void listsTheContractsWithFreeRowsForMissingGroups() throws Exception {
        SettingTestSupport.signIn();
        // Each path maps to a full response. The contracts list gives ids only, and each contract
        // is then fetched by its id.
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/me", SettingTestSupport.OK + "{\"userNo\":7,\"email\":\"me@test.example\"}}");
        answers.put("/v1.0/contracts", SettingTestSupport.OK + "{\"list\":[{\"contractId\":\"c1\"},{\"contractId\":\"c2\"}]}}");
        answers.put("/v1.0/contracts/c1", SettingTestSupport.OK + "{\"contractId\":\"c1\",\"productId\":\"P-ST1\","
                + "\"productGroupCode\":\"STORAGE\",\"productName\":\"Storage 1TB\",\"purchaseType\":\"NORMAL\","
                + "\"usageStartTimestamp\":1600000000000}}");
        answers.put("/v1.0/contracts/c2", SettingTestSupport.OK + "{\"contractId\":\"c2\",\"productGroupCode\":\"FILE\","
                + "\"productName\":\"File manager\"}}");
        server = new LocalApiServer(200, answers);

        MyPageActivity activity = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Header, account, the storage contract, free drive and device rows, button; the FILE
        // contract is left out and no Play subscription is owned.
        // (the account's e-mail comes with its own answer, apart from the contracts')
        List<String> texts = new ArrayList<>();
        // Each poll measures and lays out the list again so newly added rows are bound, then
        // collects the texts afresh; clear keeps stale entries from earlier polls out.
        SettingTestSupport.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            texts.clear();
            collect(list, texts);
            // Both conditions must hold because the item count and the e-mail come from different
            // answers, which can arrive in either order.
            return list.getAdapter().getItemCount() == 6 && texts.contains("me@test.example");
        });
        assertEquals(6, list.getAdapter().getItemCount());
        // texts.toString() as the message prints every collected text when a check fails.
        assertTrue(texts.toString(), texts.contains("Storage 1TB"));
        assertTrue(texts.toString(), texts.contains("me@test.example"));
        assertTrue(texts.toString(), !texts.contains("File manager"));
    }

    /**
     * Depth-first walk that adds each TextView's text to a list the caller owns, parent before
     * children.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
