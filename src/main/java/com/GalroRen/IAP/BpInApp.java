/*
 * Declares a public class with no fields or methods, so it holds no state.
 */
package com.GalroRen.IAP;

public class BpInApp 
{

}
