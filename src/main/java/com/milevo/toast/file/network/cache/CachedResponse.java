/*
 * A Realm-stored record of one API response, found by its url and params strings and stamped with
 * a timestamp that orders eviction. The public setters and getResponse go through the
 * realmGet$/realmSet$ accessors rather than the fields.
 */
package com.milevo.toast.file.network.cache;

import io.realm.RealmObject;

public class CachedResponse extends RealmObject {

/**
 * The field names url, params and timestamp appear as query strings in ResponseCacheManager, so
 * renaming one breaks those queries.
 */
private String url;

private String params;

private String response;

private long timestamp;

public CachedResponse()
{
}

public String realmGet$url()
{
	return this.url;
}

public void realmSet$url(String url)
{
	this.url = url;
}

public String realmGet$params()
{
	return this.params;
}

public void realmSet$params(String params)
{
	this.params = params;
}

public String realmGet$response()
{
	return this.response;
}

public void realmSet$response(String response)
{
	this.response = response;
}

public long realmGet$timestamp()
{
	return this.timestamp;
}

public void realmSet$timestamp(long timestamp)
{
	this.timestamp = timestamp;
}

public String getResponse()
{
    return realmGet$response();
}

public void setParams(String params)
{
    realmSet$params(params);
}

public void setResponse(String response)
{
    realmSet$response(response);
}

public void setTimestamp(long timestamp)
{
    realmSet$timestamp(timestamp);
}

public void setUrl(String url)
{
    realmSet$url(url);
}

}
