/*
 * Builds share-related network requests and exposes each result as ResourceLiveData. Every fetch
 * creates a LiveDataHolder whose onInitialize builds a Volley request through ApiRequests, passing
 * the live data as both callback arguments. It then registers that request with the inherited
 * RequestTracker alongside this repository's other requests. Each call builds a new holder and
 * returns its live data.
 */
package com.milevo.toast.file.repository.share;

import com.android.volley.Request;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareToken;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;

public class ShareRepository extends RequestTracker {

  private static ShareRepository instance = null;

  /**
   * Created on first call and reused afterwards.
   */
  public static ShareRepository getInstance() {
    if (instance == null) {
      instance = new ShareRepository();
    }
    return instance;
  }

  public ResourceLiveData<GatherResponse> fetchGatherList(final String id, final boolean groupFolder,
                                                          final int size, final String orderBy) {
    return new LiveDataHolder<GatherResponse>(GatherResponse.class) {
      @Override
      protected void onInitialize(ResourceLiveData<GatherResponse> instance) {
        // The folder id, the group-folder flag, the size and the order string are forwarded
        // unchanged to ApiRequests.getFileChildren.
        Request<?> request = ApiRequests.getFileChildren(
            id, groupFolder, size, orderBy, instance, instance);
        ShareRepository.this.addRequest(request);
      }
    }.getLiveData();
  }

  public ResourceLiveData<ShareInfo> fetchShareInfo(final String id) {
    return new LiveDataHolder<ShareInfo>(ShareInfo.class) {
      @Override
      protected void onInitialize(ResourceLiveData<ShareInfo> instance) {
        // The share info comes from the modifyShareShortUrl request built for this id.
        Request<?> request = ApiRequests.modifyShareShortUrl(id, instance, instance);
        ShareRepository.this.addRequest(request);
      }
    }.getLiveData();
  }

  public ResourceLiveData<GatherResponse> fetchShareList(
      final ShareDirection type,
      final String id,
      boolean show,
      boolean seeOther,
      int pageSize) {
    return new LiveDataHolder<GatherResponse>(GatherResponse.class) {
      @Override
      protected void onInitialize(ResourceLiveData<GatherResponse> instance) {
        // All five parameters, including the share direction, pass straight through to
        // ApiRequests.getShareList.
        Request<?> request = ApiRequests.getShareList(
            type, id, show, seeOther, pageSize, instance, instance);
        ShareRepository.this.addRequest(request);
      }
    }.getLiveData();
  }

  public ResourceLiveData<ShareToken> fetchShareToken(final String id) {
    return new LiveDataHolder<ShareToken>(ShareToken.class) {
      @Override
      protected void onInitialize(ResourceLiveData<ShareToken> instance) {
        // Only the id is supplied; the second request argument is left null.
        Request<?> request = ApiRequests.getShareToken(id, null, instance, instance);
        ShareRepository.this.addRequest(request);
      }
    }.getLiveData();
  }

}
