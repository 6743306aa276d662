package com.milevo.toast.file.network.cache;

import io.realm.RealmObject;

/**
 * Realm row caching one JSON response keyed by url and params. The public setters delegate to the
 * accessor methods below.
 */
public class CachedResponse extends RealmObject {

private String url;

private String params;

private String response;

/**
 * Holds the app session start time, not the write time.
 */
private long timestamp;

public CachedResponse()
{
}

public String w0()
{
	return this.url;
}

public void I1(String url)
{
	this.url = url;
}

public String o2()
{
	return this.params;
}

public void R1(String params)
{
	this.params = params;
}

public String Y1()
{
	return this.response;
}

public void q1(String response)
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
    return Y1();
}

public void setParams(String params)
{
    R1(params);
}

public void setResponse(String response)
{
    q1(response);
}

public void setTimestamp(long timestamp)
{
    realmSet$timestamp(timestamp);
}

public void setUrl(String url)
{
    I1(url);
}

}
