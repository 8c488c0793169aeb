/*
 * Lists the six HTTP verbs HttpMethodBuilder can send; it is visible only inside this package.
 */
package com.adventnet.me.opmanager.service.tpiservice.httpclient;

enum HTTPMethodType {
	GET, POST, PUT, DELETE, PATCH, HEAD;
}
