/*
 * A Volley error that carries an app error code and an optional data payload; when built from a
 * response, the code stays -1.
 */
package com.milevo.toast.file.network.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class CustomVolleyError extends VolleyError
{

private int errorCode = -1;
private Object data;

/**
 * Returns the stored code for a CustomVolleyError and 921 for any other error, including null.
 */
public static int getErrorCodeOf(VolleyError cause)
{
    int errorCode = 0;

    if (cause instanceof CustomVolleyError) {
        errorCode = ((CustomVolleyError)(cause)).getErrorCode();
    } else {
        errorCode = 921;
    }

    return errorCode;
}

public CustomVolleyError(NetworkResponse newResponse)
{
    super(newResponse);
}

public Object getData()
{
    return this.data;
}

public int getErrorCode()
{
    return this.errorCode;
}

public void setData(Object value)
{
    this.data = value;
}

public CustomVolleyError(int errorCode)
{
    this.errorCode = errorCode;
}

}
