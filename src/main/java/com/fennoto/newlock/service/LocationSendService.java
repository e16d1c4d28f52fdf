/*
 * Adds no members, so all its behaviour comes from SendService.
 */
package com.fennoto.newlock.service;

public class LocationSendService extends SendService {

}
