package com.milevo.toast.file.network.cache;

import io.realm.RealmObject;

/**
 * Realm row for one cached file action. The public getters and setters delegate to the accessor
 * methods below, which read and write the fields directly.
 */
public class FileActionCacheEntry extends RealmObject {

private String requestKey;

private String cacheKey;

private String fileJson;

/**
 * Holds an ordinal of FileObjectCacheManager.ACTION.
 */
private int action;

/**
 * Holds an ordinal of FileObjectCacheManager.CATEGORY.
 */
private int category;

public FileActionCacheEntry()
{
}

public int getAction()
{
    return y1();
}

public String getFileJson()
{
    return S0();
}

public String getRequestKey()
{
    return T0();
}

public void setAction(int action)
{
    Q1(action);
}

public void setCategory(int category)
{
    Z0(category);
}

public void setCacheKey(String value)
{
    J1(value);
}

public void setFileJson(String value)
{
    j1(value);
}

public void setRequestKey(String requestKey)
{
    S1(requestKey);
}

// RealmProxy

public int J0()
{
    return this.category;
}

public String b1()
{
	return this.cacheKey;
}

public void Q1(int action)
{
    this.action = action;
}

public int y1()
{
	return this.action;
}

public String S0()
{
    return this.fileJson;
}

public void J1(String key)
{
	this.cacheKey = key;
}

public void S1(String value)
{
    this.requestKey = value;
}

public String T0()
{
	return this.requestKey;
}

public void Z0(int source)
{
	this.category = source;
}

public void j1(String fileJson)
{
    this.fileJson = fileJson;
}

}
