package com.pridalio.android.service;

/** Options of an in-app purchase service. No option is read by the services in this app. */
public class ServiceOptions {
}
