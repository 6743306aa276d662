package com.milevo.toast.file.network.cache;

import io.realm.RealmObject;
import io.realm.r0;

/**
 * Realm row caching one JSON response keyed by url and params. The public setters delegate to the
 * accessor methods below.
 */
public class CachedResponse extends RealmObject implements r0
{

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

@Override
public String w0()
{
	return this.url;
}

@Override
public void I1(String url)
{
	this.url = url;
}

@Override
public String o2()
{
	return this.params;
}

@Override
public void R1(String params)
{
	this.params = params;
}

@Override
public String Y1()
{
	return this.response;
}

@Override
public void q1(String response)
{
	this.response = response;
}

@Override
public long realmGet$timestamp()
{
	return this.timestamp;
}

@Override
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
