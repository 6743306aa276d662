/*
 * Holds the loading state, errors and loaded ShareInfo for the share user screen. loadShareInfo
 * raises the loading flag and sends a request through ApiRequests.modifyShareShortUrl. On a
 * response it parses the "body" object into a ShareInfo and publishes it; parse failures and
 * network failures both go to errorEvent. Both the response path and the error path lower the
 * loading flag again.
 */
package com.milevo.toast.file.view.drive.share.setting.info;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.milevo.toast.file.common.architecture.SingleLiveEvent;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.ApiRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserInfoViewModel extends ViewModel {

    private final SingleLiveEvent<Boolean> loadingEvent;
    private final SingleLiveEvent<Throwable> errorEvent;
    private final MutableLiveData<ShareInfo> shareInfo;

    public ShareUserInfoViewModel() {
        loadingEvent = new SingleLiveEvent<>();
        errorEvent = new SingleLiveEvent<>();
        shareInfo = new MutableLiveData<>();
    }

    public SingleLiveEvent<Throwable> getErrorEvent() {
        return errorEvent;
    }

    public SingleLiveEvent<Boolean> getLoadingEvent() {
        return loadingEvent;
    }

    public MutableLiveData<ShareInfo> getShareInfo() {
        return shareInfo;
    }

    public void loadShareInfo(String shareObjectId) {
        loadingEvent.setValue(true);

        ApiRequests.modifyShareShortUrl(shareObjectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing body throws JSONException and a malformed one JsonParseException.
                    // Both end in errorEvent, and finally lowers the loading flag in every case.
                    ShareInfo shareInfo = JsonUtil.fromJsonObject(
                            response.getJSONObject("body"), ShareInfo.class);
                    ShareUserInfoViewModel.this.shareInfo.setValue(shareInfo);
                } catch (JSONException | JsonParseException e) {
                    errorEvent.setValue(e);
                } finally {
                    loadingEvent.setValue(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Loading is lowered before the error is published, so the error observer runs
                // after the loading observer has been told loading ended.
                loadingEvent.setValue(false);
                errorEvent.setValue(error);
            }
        });
    }
}
