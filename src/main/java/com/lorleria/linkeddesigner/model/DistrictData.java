package com.lorleria.linkeddesigner.model;

/**
 * A district of a city (assets/city3.json); only its key is read.
 */
public class DistrictData {
}
