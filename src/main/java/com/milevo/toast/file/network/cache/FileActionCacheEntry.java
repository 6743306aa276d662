/*
 * A Realm-stored record of one pending file add or delete. FileObjectCacheManager writes it during
 * a session and reads it back to patch a fetched file list. The getters and setters delegate to
 * the realmGet$/realmSet$ accessor pairs below.
 */
package com.milevo.toast.file.network.cache;

import io.realm.RealmObject;

public class FileActionCacheEntry extends RealmObject {

private String requestKey;

private String cacheKey;

/**
 * JSON form of the affected file object; stays null when the action was recorded without one.
 */
private String fileJson;

/**
 * action and category hold ordinal() values of FileObjectCacheManager.ACTION and CATEGORY, so
 * reordering those enum constants changes the meaning of rows already stored.
 */
private int action;

private int category;

public FileActionCacheEntry()
{
}

public int getAction()
{
    return realmGet$action();
}

public String getFileJson()
{
    return realmGet$fileJson();
}

public String getRequestKey()
{
    return realmGet$requestKey();
}

public void setAction(int action)
{
    realmSet$action(action);
}

public void setCategory(int category)
{
    realmSet$category(category);
}

public void setCacheKey(String value)
{
    realmSet$cacheKey(value);
}

public void setFileJson(String value)
{
    realmSet$fileJson(value);
}

public void setRequestKey(String requestKey)
{
    realmSet$requestKey(requestKey);
}

// RealmProxy

public int realmGet$category()
{
    return this.category;
}

public String realmGet$cacheKey()
{
	return this.cacheKey;
}

public void realmSet$action(int action)
{
    this.action = action;
}

public int realmGet$action()
{
	return this.action;
}

public String realmGet$fileJson()
{
    return this.fileJson;
}

public void realmSet$cacheKey(String key)
{
	this.cacheKey = key;
}

public void realmSet$requestKey(String value)
{
    this.requestKey = value;
}

public String realmGet$requestKey()
{
	return this.requestKey;
}

public void realmSet$category(int category)
{
	this.category = category;
}

public void realmSet$fileJson(String fileJson)
{
    this.fileJson = fileJson;
}

}
