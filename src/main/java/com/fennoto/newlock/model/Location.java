package com.fennoto.newlock.model;

import java.io.Serializable;

/**
 * A device location for upload; LocationJob persists it, so it stays Serializable.
 */
public class Location implements Serializable {
}
