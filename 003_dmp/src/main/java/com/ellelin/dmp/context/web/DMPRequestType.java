/*
 * Kinds of request used by code in this package; the enum is package-private, so only this package
 * can use it.
 */
package com.ellelin.dmp.context.web;

/**
 * RequestType enumeration
 */
enum DMPRequestType {
	COMPONENT_JSON,
	HEALTH,
	PUBLIC,
	ISALIVE,
    PING,
	STATS,
	ENV,
	PRE_COMMIT,
	COMMIT,
	POST_COMMIT,
	PRE_PULL,
	PULL,
	POST_PULL,
	SYNC,
	ENDPOINT,
	OTHER,
	BACKUP,
	PROMETHEUS_STATS,
	CONTAINER;
}
