/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.hikvision.sadp;

public class Challenge {

}
